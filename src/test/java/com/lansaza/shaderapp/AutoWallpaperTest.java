/*
 * Drives the auto wallpaper dialog from the main screen and checks what Done, Cancel and a restart
 * leave in JobScheduler and in the dialog. It also runs WallpaperJobService directly with
 * hand-built JobParameters. It then feeds the notification's action intents to
 * NotificationHandlerService and checks the wallpaper, the new notification and the favourites,
 * across new processes where needed.
 */
package com.lansaza.shaderapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.WallpaperManager;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import com.google.gson.Gson;
import com.lansaza.shaderapp.custom.SelectorLinearLayout;
import com.lansaza.shaderapp.dialog.AutoWallDialogFragment;
import com.lansaza.shaderapp.model.GradientShader;
import com.lansaza.shaderapp.model.GradientShaderRegistry;
import com.lansaza.shaderapp.service.NotificationHandlerService;
import com.lansaza.shaderapp.service.WallpaperJobService;
import com.lansaza.shaderapp.utils.AppPreferences;
import com.lansaza.shaderapp.utils.ColorUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Array;
import java.lang.reflect.Constructor;

public class AutoWallpaperTest extends AppTest {

    /**
     * 6 * 60 * 60000 = 21,600,000 ms, the value ShaderActivity.intervalToMillis gives for index 2.
     */
    private static final long SIX_HOURS = 6 * 60 * 60000L;
    /** The text colour AutoWallDialogFragment gives an option that is not chosen. */
    private static final int UNCHOSEN_TEXT = androidx.core.graphics.ColorUtils.setAlphaComponent(Color.BLACK, 160);

    private static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    private static JobScheduler scheduler() {
        return (JobScheduler) app().getSystemService(Context.JOB_SCHEDULER_SERVICE);
    }

    private static AppPreferences settings() {
        return ShaderApplication.getSettings();
    }

    /** The main screen, its auto wallpaper button clicked: the dialog's view. */
    private static View openDialog() {
        // The caller must have called introShown first, or the activity finishes at once and the
        // dialog never opens; freshApp keeps that flag.
        ShaderActivity activity = start(ShaderActivity.class);
        activity.findViewById(R.id.action_auto_wallpaper).performClick();
        idle();
        // The option dialogs are fragments inside dialog_container, so the view comes from the
        // fragment found there.
        return ((AutoWallDialogFragment) activity.getSupportFragmentManager()
                .findFragmentById(R.id.dialog_container)).getView();
    }

    private static int checked(View dialog, int group) {
        return ((RadioGroup) dialog.findViewById(group)).getCheckedRadioButtonId();
    }

    private static int selectorText(View dialog, int index) {
        // Each selector child is a TextView whose text colour shows whether its option is chosen.
        return ((TextView) ((SelectorLinearLayout) dialog.findViewById(R.id.selector_linearlayout))
                .getChildAt(index)).getCurrentTextColor();
    }

    /** Job parameters as the system passes them; the job reads none of them. */
    private static JobParameters jobParameters() throws Exception {
        for (Constructor<?> c : JobParameters.class.getDeclaredConstructors()) {
            Class<?>[] types = c.getParameterTypes();
            if (types.length == 1) continue; // the Parcel one
            Object[] args = new Object[types.length];
            for (int i = 0; i < types.length; i++) {
                // A primitive parameter gets its type's default, 0 or false, read from a new
                // one-element array; object parameters stay null.
                if (types[i].isPrimitive()) args[i] = Array.get(Array.newInstance(types[i], 1), 0);
            }
            // Uses the first constructor found that is not the single-argument one.
            c.setAccessible(true);
            return (JobParameters) c.newInstance(args);
        }
        // Reached only when the single-argument constructor is the only one.
        throw new AssertionError("no JobParameters constructor");
    }

    private static WallpaperJobService runJob() throws Exception {
        WallpaperJobService service = Robolectric.buildService(WallpaperJobService.class).create().get();
        // onStartJob returning true means the job's work goes on after the call and the service
        // finishes it later.
        assertTrue(service.onStartJob(jobParameters()));
        idle(); // the billing stand-in answers
        return service;
    }

    private static Notification notification() {
        // The notification posted under WallpaperJobService.notificationId, or null when none is
        // shown.
        return shadowOf((NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE))
                .getNotification(WallpaperJobService.notificationId);
    }

    /** The intent of the notification's action: 0 add to favourites, 1 shuffle. */
    private static Intent action(Notification notification, int index) {
        // The intent that the action's PendingIntent was made from.
        return shadowOf(notification.actions[index].actionIntent).getSavedIntent();
    }

    private static GradientShader shaderOf(Notification notification) {
        // The add action carries the shader as JSON under the same extra key that ShaderActivity
        // reads.
        return new Gson().fromJson(action(notification, 0).getStringExtra("add_fav_notification"), GradientShader.class);
    }

    private static void startHandler(Intent intent) {
        // startCommand with flags 0 and start id 1 hands the intent to onStartCommand, as a start
        // by the system does.
        Robolectric.buildService(NotificationHandlerService.class, intent).create().startCommand(0, 1);
        idle();
    }

    private static boolean wallpaperSet() {
        // True once a bitmap has been set for the system wallpaper.
        return shadowOf(WallpaperManager.getInstance(app())).getBitmap(WallpaperManager.FLAG_SYSTEM) != null;
    }

    @Test
    public void doneStoresTheChoicesAndSchedulesTheJob() throws Exception {
        introShown();
        View dialog = openDialog();
        dialog.findViewById(R.id.auto_wall_interval_6_hours).performClick();
        dialog.findViewById(R.id.auto_wall_scheme_inverse).performClick();
        SelectorLinearLayout selectors = dialog.findViewById(R.id.selector_linearlayout);
        selectors.getChildAt(0).performClick(); // colour count: off by default, now on
        selectors.getChildAt(1).performClick(); // colours: on by default, now off
        dialog.findViewById(R.id.dialog_auto_wallpaper_done).performClick();
        idle();

        // Done calls onAutoWallpaperSaved, which schedules job 707,
        // ShaderActivity.AUTO_WALLPAPER_JOB_ID, with the chosen interval as its minimum latency.
        assertEquals(SIX_HOURS, scheduler().getPendingJob(707).getMinLatencyMillis());

        freshApp(); // a restart: the settings come back from the SharedPreferences alone
        // The intro flag is still stored, so the main screen opens again and the dialog reads the
        // settings afresh.
        dialog = openDialog();
        assertEquals(R.id.auto_wall_interval_6_hours, checked(dialog, R.id.dialog_auto_wall_interval_radiogroup));
        assertEquals(R.id.auto_wall_scheme_inverse, checked(dialog, R.id.dialog_auto_wall_scheme_radiogroup));
        // The colour count option no longer has the unchosen text colour, and the colours option
        // now has it.
        assertNotEquals(UNCHOSEN_TEXT, selectorText(dialog, 0));
        assertEquals(UNCHOSEN_TEXT, selectorText(dialog, 1));
    }

    @Test
    public void turnedOffTheJobIsCancelledAndStaysOff() throws Exception {
        introShown();
        // The switch is on by default, so Done alone schedules the job.
        openDialog().findViewById(R.id.dialog_auto_wallpaper_done).performClick();
        idle();
        assertNotNull(scheduler().getPendingJob(707));

        View dialog = openDialog();
        ((SwitchCompat) dialog.findViewById(R.id.dialog_auto_wall_switch)).setChecked(false);
        dialog.findViewById(R.id.auto_wall_source_library).performClick();
        dialog.findViewById(R.id.dialog_auto_wallpaper_done).performClick();
        idle();
        // With the switch off, onAutoWallpaperSaved cancels the pending job.
        assertNull(scheduler().getPendingJob(707));

        freshApp();
        dialog = openDialog();
        assertFalse(((SwitchCompat) dialog.findViewById(R.id.dialog_auto_wall_switch)).isChecked());
        // Both the switch and the source choice were stored, and they are read back after the
        // restart.
        assertEquals(R.id.auto_wall_source_library, checked(dialog, R.id.dialog_auto_wall_source_radiogroup));
        // only generated wallpapers have a colour scheme
        assertFalse(dialog.findViewById(R.id.dialog_auto_wall_scheme_radiogroup).isShown());
    }

    @Test
    public void cancelStoresNothing() {
        introShown();
        View dialog = openDialog();
        ((SwitchCompat) dialog.findViewById(R.id.dialog_auto_wall_switch)).setChecked(false);
        dialog.findViewById(R.id.auto_wall_interval_1_day).performClick();
        // Cancel closes the dialog with isCancelled true, so neither change is stored and the job
        // is not scheduled.
        dialog.findViewById(R.id.dialog_auto_wallpaper_cancel).performClick();
        idle();

        assertNull(scheduler().getPendingJob(707));
        dialog = openDialog();
        // Reopened, the dialog shows the defaults again: switch on and 15 minutes.
        assertTrue(((SwitchCompat) dialog.findViewById(R.id.dialog_auto_wall_switch)).isChecked());
        assertEquals(R.id.auto_wall_interval_15_min, checked(dialog, R.id.dialog_auto_wall_interval_radiogroup));
    }

    @Test
    public void jobForAUserWhoIsNotPremiumSetsNothingAndReschedules() throws Exception {
        // Index 3 is one day; no purchase has been reported, so the job runs for a user who is not
        // premium.
        settings().setIntervalIndex(3);
        WallpaperJobService service = runJob();

        assertFalse(wallpaperSet());
        assertNull(notification());
        assertTrue(shadowOf(service).getIsJobFinished());
        // The service scheduled its next run itself: 24 * 60 * 60000 = 86,400,000 ms under job
        // 707.
        assertEquals(24 * 60 * 60000L, scheduler().getPendingJob(707).getMinLatencyMillis());
    }

    @Test
    public void addToFavoritesActionAddsTheShaderOnce() throws Exception {
        // as in a process that the notification started: no screen is open
        newProcess();
        GradientShader shader = new GradientShader(0, new int[]{0xFF123456, 0xFF654321}, 1, 1, false);
        // Posts the notification whose add action carries this shader.
        WallpaperJobService.showWallpaperNotification(app(), shader);
        Intent add = action(notification(), 0);

        startHandler(add);
        assertEquals("Added to My Favorites", ShadowToast.getTextOfLatestToast());
        // The handler removes the notification once it has added the shader.
        assertNull(notification());
        // A new process, as Android starts for the next tap: the Application loads what is stored.
        newProcess();
        // The same intent again, after the registry has been rebuilt from the stored favourites,
        // must find the shader.
        startHandler(add);
        assertEquals("Already a favorite", ShadowToast.getTextOfLatestToast());

        // One stored favourite shows that the second tap added nothing.
        assertEquals(1, settings().getShaderPrefs().getFavShaders().size());
        assertTrue(GradientShaderRegistry.getInstance().containsShader(shader));
    }

    @Test
    public void aRestartWithoutAnIntentStopsTheService() throws Exception {
        // Android restarts a sticky service that its process lost with no intent.
        newProcess();
        NotificationHandlerService service = Robolectric.buildService(NotificationHandlerService.class).create().get();

        // A null intent with start id 2, as a sticky restart delivers it.
        service.onStartCommand(null, 0, 2);

        assertTrue(shadowOf(service).isStoppedBySelf());
    }

    @Test
    public void shuffleActionAppliesAGeneratedWallpaperInTheSchemeAndKeepsIt() {
        // With favSetWalls on, the applied wallpaper is also added to the favourites.
        settings().getScreenPrefs().setFavSetWalls(true);
        // Source 0 generates a new shader instead of taking a preset.
        settings().setSourceIndex(0);
        settings().setSchemeIndex(2); // a colour and its inverse
        WallpaperJobService.showWallpaperNotification(app(), new GradientShader(0, new int[]{1, 2}, 1, 1, false));

        // Applies a new wallpaper and posts a new notification under the same id in place of the
        // old one.
        startHandler(action(notification(), 1));

        assertTrue(wallpaperSet());
        // the new notification carries the applied shader
        GradientShader applied = shaderOf(notification());
        // With scheme 2, the second colour must equal the inverse of the first.
        assertEquals(ColorUtils.invertColor(applied.getColors()[0]), applied.getColors()[1]);
        assertEquals(1, settings().getShaderPrefs().getFavShaders().size());
        // The shader in the new notification is the one added to the favourites.
        assertTrue(GradientShaderRegistry.getInstance().containsShader(applied));
    }

    @Test
    public void shuffleFromTheLibraryAppliesAPreset() {
        // Source 1 is the library, so the shuffle picks a preset.
        settings().setSourceIndex(1);
        WallpaperJobService.showWallpaperNotification(app(), new GradientShader(0, new int[]{1, 2}, 1, 1, false));

        startHandler(action(notification(), 1));

        assertTrue(wallpaperSet());
        // The shader the new notification carries is one of the presets.
        assertTrue(GradientShaderRegistry.getInstance().isPreset(shaderOf(notification())));
    }
}
