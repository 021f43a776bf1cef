/*
 * Handles the two action buttons of the auto-wallpaper notification. Each start first cancels that
 * notification and then branches on the intent extras. The favorite action decodes the shader JSON
 * and adds it to the registry. The shuffle action never reads its JSON: it renders a freshly
 * randomized shader as the wallpaper on a background task and posts a new notification through
 * WallpaperJobService.showWallpaperNotification. The service stops itself right after the toast in
 * the favorite case, but only from the task callback in the shuffle case.
 */
package com.lansaza.shaderapp.service;

import android.app.NotificationManager;
import android.app.Service;
import android.app.WallpaperManager;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.IBinder;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import com.lansaza.shaderapp.ShaderApplication;
import com.lansaza.shaderapp.model.GradientShader;
import com.lansaza.shaderapp.model.GradientShaderRegistry;
import com.lansaza.shaderapp.utils.AppPreferences;
import com.lansaza.shaderapp.utils.GradientRenderer;
import com.lansaza.shaderapp.utils.PrefsAccessor;
import com.lansaza.shaderapp.utils.ScreenMetrics;
import com.lansaza.shaderapp.utils.WallpaperTask;

public class NotificationHandlerService extends Service {
    public NotificationHandlerService() {
        super();
    }

    /**
     * Set in the shuffle branch so the task callback, which runs later, reads the favSetWalls flag
     * from the same settings object.
     */
    private AppPreferences.ScreenPrefs screenPrefs;

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Dismisses the notification posted under the shared notificationId by
        // WallpaperJobService, so tapping either action removes it before any work runs.
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        if (notificationManager != null) {
            notificationManager.cancel(WallpaperJobService.notificationId);
        }

        if (intent == null) {
            // A sticky restart after the process was lost brings no intent, so there is no work.
            stopSelf();
        } else if (intent.hasExtra("add_fav_notification")) {
            String shaderJson = intent.getStringExtra("add_fav_notification");
            // The JSON comes from the notification's favorite action, which serializes the shader
            // with Gson; decoding yields a new object, not the shader instance that was applied.
            GradientShader gradientShader = new Gson().fromJson(shaderJson, new TypeToken<GradientShader>(){}.getType());

            String message;
            // containsShader decides duplicates, so tapping the action twice stores the shader
            // once and shows "Already a favorite" on the second tap.
            if (GradientShaderRegistry.getInstance().containsShader(gradientShader)) {
                message = "Already a favorite";
            } else {
                //save shader into favorite list
                GradientShaderRegistry.getInstance().getUserShaders().add(gradientShader);
                // Adding to the list only changes memory; saveFavorites writes the whole registry
                // list to preferences so the favorite survives a restart.
                ShaderApplication.getSettings().getShaderPrefs().saveFavorites();
                message = "Added to My Favorites";
            }
            Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
            stopSelf();
        }
        else if (intent.hasExtra("shuffle_notification")) {
            WallpaperManager wallpaperManager = WallpaperManager.getInstance(getApplicationContext());
            ScreenMetrics metrics = ScreenMetrics.getInstance(getApplicationContext());
            screenPrefs = ShaderApplication.getSettings().getScreenPrefs();

            // The size follows the parallax flag: the desired width and height when it is on, the
            // plain screen size otherwise. The shader comes from the stored source, scheme and
            // randomizer settings applied to a blank GradientShader.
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
                                // Posting again under the same notificationId replaces the
                                // cancelled notification with one whose actions carry the new
                                // shader.
                                WallpaperJobService.showWallpaperNotification(NotificationHandlerService.this, shader);
                                Toast.makeText(NotificationHandlerService.this, "[Shader] New wallpaper applied!", Toast.LENGTH_SHORT).show();
                                // The new wallpaper is saved as a favorite only when favSetWalls
                                // is set, getSourceIndex() is not 1, and the shader is not already
                                // stored. A clone is stored, so later changes to the passed shader
                                // do not alter the saved favorite.
                                if (screenPrefs.isFavSetWalls() &&
                                        PrefsAccessor.from(NotificationHandlerService.this).prefs().getSourceIndex() != 1 &&
                                        !GradientShaderRegistry.getInstance().containsShader(shader)) {
                                    try {
                                        ShaderApplication.getSettings().getShaderPrefs().getFavorites().getUserShaders().add((GradientShader) shader.clone());
                                        ShaderApplication.getSettings().getShaderPrefs().saveFavorites();
                                    } catch (CloneNotSupportedException e) {
                                        e.printStackTrace();
                                    }
                                }
                            } else {
                                Toast.makeText(NotificationHandlerService.this, "[Shader] Random wallpaper generation failed!", Toast.LENGTH_SHORT).show();
                            }
                            // Stopping here, not after execute(), keeps the service running until
                            // the task has reported back.
                            stopSelf();
                        }
                    });
            asyncTask.execute();
        }

        // Returned for every intent, including the null one and the shuffle case, whose stopSelf
        // comes later from the callback.
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
