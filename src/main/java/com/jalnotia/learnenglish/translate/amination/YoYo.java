package com.jalnotia.learnenglish.translate.amination;

import android.animation.ObjectAnimator;
import android.view.View;

/**
 * Plays a {@link Techniques} animation on a view, e.g.
 * {@code YoYo.with(Techniques.FadeIn).duration(300).playOn(view)}.
 */
public class YoYo {
    private long duration;

    public static YoYo with(Techniques technique) {
        // FadeIn is the only technique.
        return new YoYo();
    }

    public YoYo duration(long duration) {
        this.duration = duration;
        return this;
    }

    public void playOn(View target) {
        ObjectAnimator animator = ObjectAnimator.ofFloat(target, "alpha", 0f, 1f);
        animator.setDuration(duration);
        animator.start();
    }
}
