package com.lansaza.shaderapp.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;

import com.lansaza.shaderapp.model.GradientShader;

/**
 * ImageSaveTask is an AsyncTask used to save a gradient image as a bitmap in the background.
 * Once the task completes, the location of the saved image is returned via a callback.
 */
public class ImageSaveTask extends AsyncTask<Context, Void, String> {

    /**
     * The Context is not stored. It must be passed as the first execute() argument, and only that
     * one is used.
     */
    private int width;
    private int height;
    private GradientShader shader;

    private PathCallback callback;

    /**
     * Constructor for ImageSaveTask.
     *
     * @param width    The desired width of the image to be saved.
     * @param height   The desired height of the image to be saved.
     * @param shader   The GradientShader object containing the gradient details.
     * @param callback The callback to notify when the image has been saved.
     */
    public ImageSaveTask(int width, int height, GradientShader shader, PathCallback callback) {
        // No validation is done; width and height reach the renderer unchanged.
        this.height = height;
        this.width = width;
        this.shader = shader;
        this.callback = callback;
    }

    /**
     * Interface to handle the result of the image saving operation.
     */
    public interface PathCallback {
        /**
         * path is null if the image could not be stored.
         */
        void onImageSaved(String path);
    }

    /**
     * Executes the image rendering and saving operation in the background.
     *
     * @param contexts Context needed for saving the image.
     * @return The file path or content URI of the saved image, or null if it could not be stored.
     */
    @Override
    protected String doInBackground(Context... contexts) {
        // Render the gradient as a bitmap using the GradientRenderer utility.
        Bitmap bmp = GradientRenderer.renderGradient(width, height, shader);

        // Save the rendered bitmap and return its file path or content URI.
        return MediaSaver.saveBitmap(contexts[0], bmp);
    }

    /**
     * Called when the image saving operation is complete. Executes the callback with the saved location.
     *
     * @param path The file path or content URI of the saved image.
     */
    @Override
    protected void onPostExecute(String path) {
        // If the callback is set, pass the location of the saved image to the listener
        if (callback != null) {
            // Runs on the main thread after rendering and saving have finished in the background.
            callback.onImageSaved(path);
        }
    }
}
