/*
 * Runs the scheduled auto-wallpaper change and posts the notification whose actions
 * NotificationHandlerService handles. onStartJob keeps the job open and creates a BillingManager;
 * its onPurchaseHandled callback either renders a randomized shader as the wallpaper or, on
 * failure, ends the job at once. Both paths call jobFinished with the jobParams stored at start,
 * then schedule the next run with the interval picked by the stored interval index. The static
 * showWallpaperNotification is shared with NotificationHandlerService, and notificationId is the
 * ID both use to post and cancel.
 */
package com.lansaza.shaderapp.service;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.WallpaperManager;
import android.app.job.JobParameters;
import android.app.job.JobService;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.widget.Toast;

import androidx.core.app.NotificationCompat;

import com.android.billingclient.api.Purchase;
import com.google.gson.Gson;

import com.lansaza.shaderapp.R;
import com.lansaza.shaderapp.ShaderActivity;
import com.lansaza.shaderapp.ShaderApplication;
import com.lansaza.shaderapp.billing.BillingManager;
import com.lansaza.shaderapp.model.GradientShader;
import com.lansaza.shaderapp.model.GradientShaderRegistry;
import com.lansaza.shaderapp.utils.AppPreferences;
import com.lansaza.shaderapp.utils.GradientRenderer;
import com.lansaza.shaderapp.utils.PrefsAccessor;
import com.lansaza.shaderapp.utils.ScreenMetrics;
import com.lansaza.shaderapp.utils.WallpaperTask;

import java.util.List;

/**
 * Job that applies a randomly generated wallpaper. Each run ends by scheduling the next run under
 * ShaderActivity.AUTO_WALLPAPER_JOB_ID, so the chain continues only through the rescheduling calls
 * below.
 */
public class WallpaperJobService extends JobService implements BillingManager.BillingListener {
    /**
     * On API 26+ the notification is posted to the channel created under this ID in
     * showWallpaperNotification.
     */
    private static final String notificationChannelId = "com.example.shaderapp";

    private BillingManager billingHelper;
    /**
     * Kept from onStartJob because the billing and task callbacks run later and must pass it to
     * jobFinished.
     */
    private JobParameters jobParams;
    /**
     * Shared with NotificationHandlerService, which cancels this ID; notify with the same ID
     * replaces the previous notification instead of stacking a new one.
     */
    public static int notificationId = 1220;

    @Override
    public void onPurchasesLoaded(int purchaseState, List<Purchase> result) {
    }

    @Override
    public void onPurchaseHandled(Purchase purchase, boolean success) {
        // Only the success flag decides whether this run changes the wallpaper; the purchase
        // object itself is not read.
        if (success) {
            applyRandomWallpaper();
        } else {
            // false tells the scheduler this run needs no retry, because the next run is scheduled
            // explicitly on the following line.
            jobFinished(jobParams, false);
            // The interval is derived from the stored interval index.
            ShaderActivity.scheduleJob(this, ShaderActivity.AUTO_WALLPAPER_JOB_ID,
                    ShaderActivity.intervalToMillis(PrefsAccessor.from(this).prefs().getIntervalIndex()));
        }
    }

    @Override
    public void onSetupFinished(int billingResponse) {
    }

    /**
     * Read once per run in onStartJob and used by the task callback for the parallax size choice
     * and the favSetWalls check.
     */
    private AppPreferences.ScreenPrefs screenPrefs;

    @Override
    public void onDestroy() {
        // Releases the billing connection opened in onStartJob; the field is null when no job has
        // started in this instance.
        if (billingHelper != null) {
            billingHelper.endConnection();
        }
        super.onDestroy();
    }


    @Override
    public boolean onStartJob(JobParameters params) {
        screenPrefs = ShaderApplication.getSettings().getScreenPrefs();

        jobParams = params;
        // The wallpaper is changed once the billing check reports back
        billingHelper = new BillingManager(getApplicationContext(), this);
        // Returning true keeps the job open after this method returns; it stays open until
        // jobFinished runs in onPurchaseHandled or in the task callback.
        return true;
    }

    private void applyRandomWallpaper() {
        WallpaperManager wallpaperManager = WallpaperManager.getInstance(getApplicationContext());
        ScreenMetrics metrics = ScreenMetrics.getInstance(getApplicationContext());

        AsyncTask<Void, Void, Boolean> asyncTask = new WallpaperTask(
                (screenPrefs.isParallax() ? metrics.getDesiredWidth() : metrics.getScreenWidth()),
                (screenPrefs.isParallax() ? metrics.getDesiredHeight() : metrics.getScreenHeight()),
                GradientRenderer.generateShaderWithMode(
                        new GradientShader(),
                        PrefsAccessor.from(this).prefs().getSourceIndex(),
                        PrefsAccessor.from(this).prefs().getSchemeIndex(),
                        PrefsAccessor.from(this).prefs().getRandomizer(),
                        ShaderApplication.getSettings().getColorPrefs(),
                        true
                ),
                wallpaperManager,
                new WallpaperTask.ShaderCallback() {
                    @Override
                    public void onResult(boolean success, GradientShader shader) {
                        if (success) {
                            showWallpaperNotification(WallpaperJobService.this, shader);
                            Toast.makeText(WallpaperJobService.this, "[Shader] New wallpaper applied!", Toast.LENGTH_SHORT).show();
                            // Same favorite rule as in NotificationHandlerService: only with
                            // favSetWalls on, a source index other than 1 and no equal shader
                            // stored, and the stored copy is a clone.
                            if (screenPrefs.isFavSetWalls() &&
                                    PrefsAccessor.from(WallpaperJobService.this).prefs().getSourceIndex() != 1 &&
                                    !GradientShaderRegistry.getInstance().containsShader(shader)) {
                                try {
                                    ShaderApplication.getSettings().getShaderPrefs().getFavorites().getUserShaders().add((GradientShader) shader.clone());
                                    ShaderApplication.getSettings().getShaderPrefs().saveFavorites();
                                } catch (CloneNotSupportedException e) {
                                    e.printStackTrace();
                                }
                            }
                        } else {
                            Toast.makeText(WallpaperJobService.this, "[Shader] Random wallpaper generation failed!", Toast.LENGTH_SHORT).show();
                        }
                        // Runs for both outcomes, so a failed render still ends the job and
                        // schedules the next change.
                        jobFinished(jobParams, false);
                        ShaderActivity.scheduleJob(WallpaperJobService.this, ShaderActivity.AUTO_WALLPAPER_JOB_ID,
                                ShaderActivity.intervalToMillis(PrefsAccessor.from(WallpaperJobService.this).prefs().getIntervalIndex()));
                    }
                });
        asyncTask.execute();
    }

    /**
     * Builds the notification for a freshly applied shader; the shader JSON rides in the extras of
     * all three pending intents, so the favorite action and the opened app receive exactly this
     * shader.
     */
    public static void showWallpaperNotification(Context context, GradientShader shader) {
        String json = new Gson().toJson(shader);

        // Intent for Add to Favorite
        Intent favoriteIntent = new Intent(context, NotificationHandlerService.class);
        favoriteIntent.putExtra("add_fav_notification", json);
        int flags = PendingIntent.FLAG_UPDATE_CURRENT;
        // Request codes 0, 1 and 2 keep the pending intents apart: the favorite and shuffle
        // intents target the same service and differ only in extras, which alone would make them
        // match one PendingIntent. FLAG_UPDATE_CURRENT swaps in the newest extras, so each
        // notification carries the latest shader.
        PendingIntent favoritePendingIntent = PendingIntent.getService(context, 0, favoriteIntent, flags);

        // Intent for Shuffle Wallpaper
        Intent shuffleIntent = new Intent(context, NotificationHandlerService.class);
        shuffleIntent.putExtra("shuffle_notification", json);
        PendingIntent shufflePendingIntent = PendingIntent.getService(context, 1, shuffleIntent, flags);

        // Intent for Content Click
        Intent openAppIntent = new Intent(context, ShaderActivity.class);
        openAppIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        openAppIntent.putExtra("add_fav_notification", json);
        PendingIntent openAppPendingIntent = PendingIntent.getActivity(context, 2, openAppIntent, flags);

        // Build Notification
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, notificationChannelId)
                .setSmallIcon(R.drawable.ic_random) // Small icon
                .setOnlyAlertOnce(true)
                .setColor(shader.getColors()[0]) // Set accent color
                .setAutoCancel(true)
                .setContentTitle("Shader Wallpaper") // Content title
                .addAction(R.drawable.ic_favorite_border, "Add to Favorites", favoritePendingIntent) // Action 1
                .addAction(R.drawable.ic_shuffle, "I don't like it", shufflePendingIntent) // Action 2
                .setContentIntent(openAppPendingIntent) // Content click action
                .setContentText("New wallpaper applied!"); // Notification text

        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (notificationManager != null) {
            // Create Notification Channel for API 26+
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // The channel is created on each call before notify, since on API 26+ a
                // notification needs its channel to exist; IMPORTANCE_MIN keeps it quiet.
                NotificationChannel channel = new NotificationChannel(
                        notificationChannelId, "Auto Wallpaper", NotificationManager.IMPORTANCE_MIN);
                notificationManager.createNotificationChannel(channel);
            }
            notificationManager.notify(notificationId, builder.build());
        }
    }



    @Override
    public boolean onStopJob(JobParameters params) {
        // false tells the scheduler not to retry a run that it stops.
        return false;
    }
}
