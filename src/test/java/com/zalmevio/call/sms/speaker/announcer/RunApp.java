/*
 * Boots the launcher activity on a fixed 411 by 1100 dp screen with native graphics, so the decor
 * view is laid out and drawing it gives real pixels. After setup the decor view is walked once for
 * visible texts. It is then drawn into a bitmap of its own measured size, which is written out as
 * a PNG.
 */
package com.zalmevio.call.sms.speaker.announcer;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * The app's start under Robolectric, its host here (README's run command, not part of the test
 * suite): starts the launcher activity the manifest names, as the phone's launcher does, prints
 * the texts its screen shows and saves the screen as target/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h1100dp")
public class RunApp {
    @Test
    public void start() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // The launcher class is loaded by name from the manifest's launch intent, so the run
        // follows whatever activity the manifest declares.
        Class<? extends Activity> launcher =
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
        System.out.println("Started " + launcher.getName());
        View root = activity.getWindow().getDecorView();
        printTexts(root);
        // The decor view has its size only because setup has already measured and laid it out.
        Bitmap screen = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(screen));
        // The target directory must already exist; otherwise opening the file throws and the run
        // fails.
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            screen.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen saved as target/screen.png");
    }

    private static void printTexts(View view) {
        // A hidden or gone view is skipped together with its whole subtree, even if its children
        // are marked visible.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Buttons and checkboxes are TextViews too, so they print their label under their own
        // class name.
        if (view instanceof TextView) {
            System.out.println("  " + view.getClass().getSimpleName() + ": " + ((TextView) view).getText());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
