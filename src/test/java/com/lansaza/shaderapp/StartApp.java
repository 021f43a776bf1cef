/*
 * Drives the app's start-up under Robolectric and saves an image of the screen it settles on. The
 * package signature and the AsyncTask executor are set before any activity exists, so they already
 * hold when start-up code runs. Activities are then built one after another for as long as each
 * finishes and starts the next. The last one built is drawn.
 */
package com.lansaza.shaderapp;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.Signature;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The README's start, not a test: Robolectric as the host starts ShaderApplication and the
 * launcher activity from the manifest, follows the activities the app starts on its way to its
 * first screen, and draws that screen's window to target/first-screen.png.
 * -DintroShown=true starts it as a user who has seen the intro.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // A single signature of 256 bytes is placed in the package info, so code reading the app's
        // signatures gets exactly one entry.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures =
                new Signature[]{new Signature(new byte[256])};
        // AsyncTask work runs at once on the calling thread, so its results are posted to the main
        // looper and run when that looper is idled below.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // Boolean.getBoolean reads a system property; when the property is absent or not "true",
        // the stored intro flag is left unchanged.
        if (Boolean.getBoolean("introShown"))
            ShaderApplication.getSettings().setIntroShown(true);

        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity activity = null;
        // Each pass builds the activity the intent names; the loop ends when that activity stays
        // open, or finishes without starting another.
        while (intent != null) {
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(
                    Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).create();
            // An activity that finishes in onCreate goes no further through its lifecycle, but it
            // is still checked for the activity it started.
            if (!controller.get().isFinishing()) controller.start().postCreate(null).resume().visible();
            shadowOf(Looper.getMainLooper()).idle();
            activity = controller.get();
            // getNextStartedActivity takes the oldest started intent not yet taken, so the starts
            // are followed in order.
            intent = activity.isFinishing() ? shadowOf(app).getNextStartedActivity() : null;
        }

        View window = activity.getWindow().getDecorView();
        // The screen qualifiers give 360 by 640 dp at xhdpi, which is 2x, so a full-screen decor
        // view gives a bitmap of 720 by 1280 pixels.
        Bitmap bitmap = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(bitmap));
        // The path is relative to the working directory; if the target folder does not exist,
        // FileOutputStream throws.
        File png = new File("target/first-screen.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println(activity.getClass().getSimpleName() + " drawn to " + png.getAbsolutePath());
    }
}
