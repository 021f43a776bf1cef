/*
 * Every test starts from fresh process-wide singletons, a package signature, BillingClient.reset
 * and AsyncTasks that run synchronously. The helpers then start activities through the lifecycle a
 * device uses and idle the main looper, so posted work runs before anything is checked.
 */
package com.lansaza.shaderapp;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Looper;

import com.android.billingclient.api.BillingClient;
import com.lansaza.shaderapp.ads.InterstitialAdManager;
import com.lansaza.shaderapp.model.GradientShaderRegistry;
import com.lansaza.shaderapp.utils.AppPreferences;
import com.lansaza.shaderapp.utils.ScreenMetrics;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.lang.reflect.Field;

/**
 * Base of the tests: a fresh app (the process-wide singletons are dropped, as a new process would
 * have them), AsyncTasks run in place and the main looper is idled by hand.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    @Before
    public void freshApp() throws Exception {
        // Each class listed must have a static field named instance. Setting it to null makes the
        // next getInstance build a new one from the SharedPreferences, which stay as they are.
        for (Class<?> c : new Class<?>[]{AppPreferences.class, GradientShaderRegistry.class,
                ScreenMetrics.class, InterstitialAdManager.class}) {
            Field f = c.getDeclaredField("instance");
            f.setAccessible(true);
            f.set(null, null);
        }
        // Android gives every installed app its signing certificate; Robolectric's package has none.
        PackageInfo info = shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .getInternalMutablePackageInfo(RuntimeEnvironment.getApplication().getPackageName());
        info.signatures = new Signature[]{new Signature(new byte[256])};
        BillingClient.reset();
        // doInBackground runs at once on the calling thread; results posted to the main looper
        // still need idle().
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    /** What a new process has once Android has run the Application, with the stored data as it is. */
    void newProcess() throws Exception {
        // Adds Application.onCreate to freshApp, so AppPreferences is built from what is stored,
        // as at a real start.
        freshApp();
        RuntimeEnvironment.getApplication().onCreate();
    }

    static void idle() {
        // Runs every task queued on the main looper, such as posts, fragment commits and task
        // results.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void introShown() {
        // commit writes at once, so the flag is stored before an activity reads it.
        ShaderApplication.getPreferences().edit().putBoolean("pref_intro_shown", true).commit();
    }

    /**
     * Starts the activity that the intent names, as Android does, through to resumed.
     */
    static <T extends Activity> T start(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).create();
        // An activity that finishes in onCreate goes no further, as on a device.
        if (!controller.get().isFinishing()) controller.start().postCreate(null).resume().visible();
        // Idled after the start, so posts from onCreate and onResume, such as the preview render,
        // run before the test looks.
        idle();
        return controller.get();
    }

    static <T extends Activity> T start(Class<T> type) {
        return start(type, new Intent(RuntimeEnvironment.getApplication(), type));
    }

    /**
     * The next activity the app started, started in turn.
     */
    @SuppressWarnings("unchecked")
    static <T extends Activity> T next(Class<T> type) {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // Fails unless the next started activity is of the given class.
        org.junit.Assert.assertEquals(type.getName(), intent.getComponent().getClassName());
        return start(type, intent);
    }
}
