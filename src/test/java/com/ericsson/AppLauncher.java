/*
 * Renders one start of the app under Robolectric. Host first fixes storage, network and free
 * space, then MainActivity is built through its lifecycle and settle lets queued background work
 * and main-thread messages run out. Services requested during that start run only when Host starts
 * them, so a second settle follows them. The drawn window goes to a PNG, and the printed texts
 * give a readable record of the same screen.
 */
package com.ericsson;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The README's start: launches MainActivity on a plain device, lets the app's background work and
 * services finish, saves target/screenshot.png and prints the visible texts.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppLauncher {

    @Test
    public void start() throws Exception {
        Host.plainDevice();
        // setup() runs create, start and resume and lays the window out, so the decor view has a
        // size below.
        Activity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Host.settle();
        // Services the start asked for run only here; the settle after it lets their follow-up
        // work finish.
        Host.startServices();
        Host.settle();
        View root = activity.getWindow().getDecorView();
        // NATIVE graphics mode, set on the class, is what makes this bitmap hold real drawn
        // pixels.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // FileOutputStream needs the target directory to exist already.
        try (FileOutputStream out = new FileOutputStream(new File("target", "screenshot.png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: target/screenshot.png");
        printTexts(root);
    }

    private static void printTexts(View view) {
        // Only visible, non-empty TextViews print, and buttons are included because Button extends
        // TextView.
        if (view instanceof TextView && view.isShown() && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        // Recurses depth-first, so texts print in view-tree order.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
