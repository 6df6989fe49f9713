/*
 * Drives one screen through the same Screens steps the tests use, but checks nothing itself. The
 * 3-second wait is passed to idleUntil as a condition on the clock, so replies keep being
 * delivered until the time is up. Only then are the texts printed and the screen drawn. Native
 * graphics mode lets draw() paint real pixels into the bitmap.
 */
package com.zalratix.jmg.employee;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.io.OutputStream;

/**
 * The README's start, not a test: the API replacement, then the launcher (or the activity named by
 * -Dactivity) under Robolectric; prints what the screen shows and saves it as target/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        Screens.startServer();
        String name = System.getProperty("activity");
        final Activity activity = name == null ? Screens.launch() : Screens.start(Class.forName(
                getClass().getPackage().getName() + "." + name).asSubclass(Activity.class), new Intent());
        final long end = System.currentTimeMillis() + 3000;
        Screens.idleUntil(() -> System.currentTimeMillis() > end);
        System.out.println("== " + activity.getLocalClassName());
        for (String text : Screens.texts(activity)) {
            System.out.println(text);
        }
        View screen = activity.getWindow().getDecorView();
        // The decor view has its size from the layout pass in setup(); a zero width or height
        // would make createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        // The path is relative to the working directory, and FileOutputStream fails if target/
        // doesn't exist there.
        try (OutputStream out = new FileOutputStream("target/screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
