package com.jalnotia.learnenglish.object;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

/**
 * The microphone control of the practice screen. It draws itself into the given empty frame: a
 * circle in the default colour with a white microphone. While voicing, the circle grows and
 * darkens with the sound level. The frame itself stays the click target.
 */
public class Speaker {
    private static final int SIZE_DP = 64;
    /**
     * Room around the circle, so that at its largest (1.4 times) it is not clipped by the frame.
     */
    private static final int MARGIN_DP = 14;
    private static final int MOVE_UP_DP = 96;
    /**
     * Range of the smoothed level SearchDetailActivity passes to update: it starts at -2.5 and
     * speech reaches about 10.
     */
    private static final double LEVEL_MIN = -2.5;
    private static final double LEVEL_MAX = 10;

    Activity activity;
    View view;
    ImageView imgMic;
    GradientDrawable circle;
    int colorDefault = 0xfff44336;
    boolean isVoicing = false;

    public Speaker(Activity activity, View view) {
        this.activity = activity;
        this.view = view;
        float density = activity.getResources().getDisplayMetrics().density;
        circle = new GradientDrawable();
        circle.setShape(GradientDrawable.OVAL);
        circle.setColor(colorDefault);
        imgMic = new ImageView(activity);
        imgMic.setBackground(circle);
        imgMic.setImageResource(android.R.drawable.ic_btn_speak_now);
        imgMic.setColorFilter(Color.WHITE);
        imgMic.setScaleType(ImageView.ScaleType.CENTER);
        int size = (int) (SIZE_DP * density);
        int margin = (int) (MARGIN_DP * density);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(size, size, Gravity.CENTER);
        params.setMargins(margin, margin, margin, margin);
        ((ViewGroup) view).addView(imgMic, params);
        // moveUp lifts the control above the bar that holds it, so no container on the way up
        // may clip it.
        for (android.view.ViewParent parent = view.getParent(); parent instanceof ViewGroup;
             parent = parent.getParent()) {
            ((ViewGroup) parent).setClipChildren(false);
            ((ViewGroup) parent).setClipToPadding(false);
        }
        view.setVisibility(View.INVISIBLE);
    }

    public void setColorDefault(int color) {
        colorDefault = color;
        circle.setColor(color);
    }

    public void show() {
        view.setVisibility(View.VISIBLE);
    }

    /**
     * Slides the control up over the given time while listening.
     */
    public void moveUp(int duration) {
        float density = activity.getResources().getDisplayMetrics().density;
        view.animate().translationY(-MOVE_UP_DP * density).setDuration(duration).start();
    }

    /**
     * Slides the control back to its place in the layout.
     */
    public void moveDown(int duration) {
        view.animate().translationY(0).setDuration(duration).start();
    }

    /**
     * Shows the sound level: at LEVEL_MIN or below the circle has its normal size and colour, at
     * LEVEL_MAX it is 40% larger and its colour 40% darker. Ignored when not voicing.
     */
    public void update(double level) {
        if (!isVoicing)
            return;
        float part = (float) ((level - LEVEL_MIN) / (LEVEL_MAX - LEVEL_MIN));
        part = Math.max(0, Math.min(1, part));
        float scale = 1 + 0.4f * part;
        imgMic.setScaleX(scale);
        imgMic.setScaleY(scale);
        circle.setColor(darken(colorDefault, 0.4f * part));
    }

    public void setVoicing(boolean voicing) {
        isVoicing = voicing;
    }

    public boolean isVoicing() {
        return isVoicing;
    }

    /**
     * Ends voicing and puts the circle back to its normal size and colour.
     */
    public void stop() {
        isVoicing = false;
        imgMic.setScaleX(1);
        imgMic.setScaleY(1);
        circle.setColor(colorDefault);
    }

    private static int darken(int color, float amount) {
        float keep = 1 - amount;
        return Color.argb(Color.alpha(color), (int) (Color.red(color) * keep),
                (int) (Color.green(color) * keep), (int) (Color.blue(color) * keep));
    }
}
