/*
 * Computes display and wallpaper sizes once, from the first Context passed to getInstance, and
 * serves them from a process-wide singleton; later contexts are ignored.
 */
package com.lansaza.shaderapp.utils;

import android.app.WallpaperManager;
import android.content.Context;
import android.graphics.Point;
import android.view.WindowManager;

public class ScreenMetrics {
    private static ScreenMetrics instance;
    private final int screenWidth;
    private final int screenHeight;
    private final float density;
    private final WallpaperManager wallpaperManager;
    private final int desiredWidth;
    private final int desiredHeight;
    private final int panelHeight;
    private final int scaledHeight;

    private ScreenMetrics(Context c) {
        wallpaperManager = WallpaperManager.getInstance(c);

        Point p = new Point();
        WindowManager manager = (WindowManager) c.getSystemService(Context.WINDOW_SERVICE);
        if (manager != null) manager.getDefaultDisplay().getRealSize(p);
        screenWidth = p.x;
        screenHeight = p.y;

        int skipRatio = screenHeight / screenWidth;

        density = c.getResources().getDisplayMetrics().density;

        // Desired width is at least twice the screen width unless the screen is taller than that,
        // and grows to the wallpaper manager's minimum if that is larger; for example, 1080 by
        // 1920 gives a base of 2160.
        final int base = screenHeight < screenWidth * 2 ? screenWidth * 2 : screenHeight;
        desiredWidth = (wallpaperManager.getDesiredMinimumWidth() >
                base) ? wallpaperManager.getDesiredMinimumWidth() : base;
        // A minimum height of zero or less falls back to the screen height.
        desiredHeight = (wallpaperManager.getDesiredMinimumHeight() <=
                0) ? screenHeight : wallpaperManager.getDesiredMinimumHeight();

        // Integer math gives 1920 / 4 * 3 = 1440, so the + 0.5f never rounds. scaledHeight keeps
        // the desired aspect ratio: a desired size of 2160 by 1920 gives 1440 / 1.125 = 1280.
        panelHeight = (int) (((screenHeight / 4 * 3) + 0.5f));
        scaledHeight = (int) ((panelHeight / ((float) desiredWidth / (float) desiredHeight)) + 0.5f);
    }

    public static ScreenMetrics getInstance(Context c) {
        if (instance == null) {
            synchronized (ScreenMetrics.class) {
                if (instance == null) instance = new ScreenMetrics(c);
            }
        }
        return instance;
    }

    public int getScreenHeight() {
        return screenHeight;
    }

    /**
     * Rounds to the nearest pixel; for example, 10 dp at density 2.625 gives 26.25 + 0.5,
     * truncated to 26.
     */
    public int toPixels(int dp) {
        return (int) (dp * density + 0.5f);
    }

    public int getScreenWidth() {
        return screenWidth;
    }

    public int getDesiredHeight() {
        return desiredHeight;
    }

    public int getDesiredWidth() {
        return desiredWidth;
    }

    public int getScaledHeight() {
        return scaledHeight;
    }

    public int getPanelHeight() {
        return panelHeight;
    }
}
