/*
 * A JUnit test that can also run as a program: main runs it through JUnitCore, prints each
 * failure's trace and exits with 0 on success or 1 otherwise. The run test applies an optional
 * locale qualifier, launches the app, prints the decor view's text and renders that view to a PNG.
 * It then taps four tab icons in turn and prints each tab's fragment class and text.
 */
package com.jalnotia.learnenglish;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start command (see README): launches the app as Android would, from SplashActivity, on a
 * device set to the language given by -Dstart.locale (default English), prints what
 * MainActivity's screen shows, then each lesson tab as it is tapped, and writes a PNG of the home
 * tab to target/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class Start {

    public static void main(String[] args) {
        Result result = JUnitCore.runClasses(Start.class);
        result.getFailures().forEach(failure -> System.out.println(failure.getTrace()));
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void run() throws Exception {
        String locale = System.getProperty("start.locale");
        if (locale != null) {
            // The leading + adds the locale to the configured qualifiers instead of replacing the
            // screen size and density.
            RuntimeEnvironment.setQualifiers("+" + locale);
        }
        MainActivity main = AppDriver.launchApp();
        View root = main.getWindow().getDecorView();
        System.out.println("=== " + main.getClass().getSimpleName() + " (" + main.getTitle() + ") ===");
        System.out.print(AppDriver.texts(root));
        // The bitmap takes the laid-out view's own size; native graphics mode makes the drawn
        // pixels real.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File png = new File("target", "screen.png");
        // mkdirs creates the target folder when it is absent, so the stream can open.
        png.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screen: " + png.getAbsolutePath());
        int[] tabs = {R.id.ic_tab_home, R.id.ic_tab_phrase, R.id.ic_tab_vocab, R.id.ic_tab_basic};
        for (int tab : tabs) {
            main.findViewById(tab).performClick();
            View fragment = main.findViewById(R.id.main_fragment);
            // Waits until the new fragment shows some text, so a tab whose list loads later still
            // prints its rows.
            AppDriver.waitFor(() -> AppDriver.texts(fragment).length() > 0);
            System.out.println("=== tab " + main.getResources().getResourceEntryName(tab) + ": "
                    + main.getSupportFragmentManager().findFragmentByTag("fragment").getClass().getSimpleName() + " ===");
            System.out.print(AppDriver.texts(fragment));
        }
    }
}
