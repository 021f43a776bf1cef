/*
 * Renders a shader into a bitmap off the main thread, installs it as the device wallpaper, then
 * reports success on the main thread. Each constructor sets just one of the two callback kinds;
 * onPostExecute calls whichever is non-null, and the shader variant also receives the rendered
 * shader.
 */
package com.lansaza.shaderapp.utils;

import android.app.WallpaperManager;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Build;

import com.lansaza.shaderapp.model.GradientShader;

import java.io.IOException;

public class WallpaperTask extends AsyncTask<Void, Void, Boolean> {
    private GradientShader shader;
    private BooleanCallback listener;
    private ShaderCallback shaderListener;
    private int width, height;
    private WallpaperManager wallpaperManager;

    public interface ShaderCallback {
        void onResult(boolean success, GradientShader shader);
    }
    public interface BooleanCallback {
        void onResult(boolean success);
    }

    public WallpaperTask(int width, int height, GradientShader shader, WallpaperManager wallpaperManager, BooleanCallback listener) {
        this.height = height;
        this.width = width;
        this.shader = shader;
        this.wallpaperManager = wallpaperManager;
        this.listener = listener;
    }

    public WallpaperTask(int width, int height, GradientShader shader, WallpaperManager wallpaperManager, ShaderCallback listener) {
        this.height = height;
        this.width = width;
        this.shader = shader;
        this.wallpaperManager = wallpaperManager;
        this.shaderListener = listener;
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        Bitmap backgroundBitmap = GradientRenderer.renderGradient(width, height, shader);

        try {
            // Before API 24, setBitmap takes no target flags. From API 24 the bitmap goes to both
            // home and lock screens, with a null crop hint meaning the whole image and backup
            // allowed; a returned id of 0 signals failure.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                wallpaperManager.setBitmap(backgroundBitmap);
            } else {
                int result = wallpaperManager.setBitmap(backgroundBitmap, null, true,
                        WallpaperManager.FLAG_SYSTEM | WallpaperManager.FLAG_LOCK);
                if (result == 0) return false;
            }
            backgroundBitmap.recycle();
            return true;
        } catch (IOException e) {
            // An IOException from setting the wallpaper is printed and reported as false.
            e.printStackTrace();
        }

        return false;
    }

    @Override
    protected void onPostExecute(Boolean result) {
        if (listener != null) listener.onResult(result);
        if (shaderListener != null) shaderListener.onResult(result, shader);
    }
}
