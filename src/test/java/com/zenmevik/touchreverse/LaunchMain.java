package com.zenmevik.touchreverse;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * The app's start as a phone makes it, with Robolectric as the host: opens the launcher activity,
 * follows the screen that it starts, and writes what the screen shows to target/screen.png.
 * Not part of the test run: `mvn test -Dtest=LaunchMain`.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LaunchMain {

    @Test
    public void launch() throws Exception {
        Activity screen = Robolectric.buildActivity(MainActivity.class).setup().get();
        // On a first launch with no nick, MainActivity finishes and starts NickActivity. That
        // screen is built instead, so the image shows what the user sees.
        Intent next = shadowOf(screen).getNextStartedActivity();
        if (next != null) {
            // The started screen's class comes from the intent's component name.
            Class<? extends Activity> started = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
            screen = Robolectric.buildActivity(started, next).setup().get();
        }
        // The main looper is idled so queued layout and posted work run before the draw.
        shadowOf(getMainLooper()).idle();

        View root = screen.getWindow().getDecorView();
        // The bitmap matches the decor view's size. NATIVE graphics mode makes the draw yield real
        // pixels.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The path is relative to the working directory, which is the project root under mvn.
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("The launcher opened " + screen.getLocalClassName() + ": target/screen.png");
    }
}
