/*
 * Checks the launcher start: without the intro flag the main screen finishes and starts
 * IntroActivity, and with it the main screen stays and shows its preview.
 */
package com.lansaza.shaderapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.lansaza.shaderapp.activity.IntroActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class AppStartTest extends AppTest {

    /**
     * The package's launch intent, the one a launcher uses to start the app.
     */
    private Intent launcherIntent() {
        return RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
    }

    @Test
    public void firstStartOpensTheIntro() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof ShaderApplication);
        // The intro flag is unset here, so onCreate starts the intro and finishes.
        ShaderActivity activity = start(ShaderActivity.class, launcherIntent());

        assertTrue(activity.isFinishing());
        assertEquals(IntroActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void laterStartsOpenTheMainScreen() {
        introShown();
        ShaderActivity activity = start(ShaderActivity.class, launcherIntent());

        assertFalse(activity.isFinishing());
        // isShown is true only when the view and all its parents are visible and attached.
        assertTrue(activity.findViewById(R.id.shader_preview).isShown());
    }
}
