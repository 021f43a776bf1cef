package com.lansaza.shaderapp.utils;

import android.graphics.Bitmap;
import android.os.AsyncTask;

import com.lansaza.shaderapp.model.GradientShader;

/**
 * GradientBitmapTask is an AsyncTask that renders a gradient bitmap based on a GradientShader.
 * It generates a Bitmap in the background and notifies the registered listener when the rendering is complete.
 */
public class GradientBitmapTask extends AsyncTask<Void, Void, Bitmap> {
    /**
     * Set once in the constructor and read on the background thread.
     */
    private int width;
    private int height;
    private GradientShader shader;

    private BitmapCallback callback;

    /**
     * Constructor for GradientBitmapTask.
     * @param width  The desired width of the bitmap for rendering.
     * @param height The desired height of the bitmap for rendering.
     * @param shader The GradientShader object containing the gradient details.
     * @param callback The callback to be executed when the bitmap is ready.
     */
    public GradientBitmapTask(int width, int height, GradientShader shader, BitmapCallback callback) {
        // No validation is done here; width and height reach the renderer unchanged.
        this.height = height;
        this.width = width;
        this.shader = shader;
        this.callback = callback;
    }

    /**
     * Interface to handle the result of the bitmap rendering.
     */
    public interface BitmapCallback {
        /**
         * Called when the bitmap rendering is complete.
         * @param bitmap The rendered bitmap.
         */
        void onBitmapReady(Bitmap bitmap);
    }

    /**
     * Executes the bitmap rendering task in the background.
     * @param params No parameters required for this function.
     * @return The generated Bitmap object.
     */
    @Override
    protected Bitmap doInBackground(Void... params) {
        // Call the GradientRenderer's renderGradient method to generate the bitmap
        return GradientRenderer.renderGradient(width, height, shader);
    }

    /**
     * Called when the background task finishes execution. Executes the callback with the generated bitmap.
     * @param bitmap The rendered bitmap object.
     */
    @Override
    protected void onPostExecute(Bitmap bitmap) {
        // If the callback is set, pass the generated bitmap to the listener
        if (callback != null) {
            // onPostExecute runs on the main thread, so the callback can touch views. It is not
            // called if the task is cancelled.
            callback.onBitmapReady(bitmap);
        }
    }
}
