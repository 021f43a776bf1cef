/*
 * Stores a bitmap as a PNG in the shared Pictures folder, through MediaStore on API 29+ and by
 * writing a file directly below that. It also offers helpers that turn a content URI into a file
 * path and that ask the media scanner to index a file. Callers such as ImageSaveTask run
 * saveBitmap off the main thread and get back a URI string, a path or null.
 */
package com.lansaza.shaderapp.utils;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;

import com.lansaza.shaderapp.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Writes a bitmap as a PNG under Pictures/<app name> and returns a content URI string (API 29+) or
 * a file path. It returns null when the image could not be stored.
 */
public class MediaSaver {
    /**
     * The name is the current time in milliseconds, an underscore and the app name, with ".png"
     * added for the title and display name.
     */
    public static String saveBitmap(Context context, Bitmap bmp) {
        // Generate a unique file name for the bitmap
        String name = System.currentTimeMillis() + "_" + context.getString(R.string.app_name);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {

            ContentResolver resolver = context.getContentResolver();
            ContentValues values = new ContentValues();
            values.put(MediaStore.Images.ImageColumns.TITLE, name + ".png");
            values.put(MediaStore.Images.ImageColumns.DISPLAY_NAME, name + ".png");
            values.put(MediaStore.Images.ImageColumns.DESCRIPTION, name);
            values.put(MediaStore.Images.Media.MIME_TYPE, "image/png");
            // IS_PENDING marks the row as still being written, so other apps do not see a partial
            // image; the update after the write clears it.
            values.put(MediaStore.Images.ImageColumns.IS_PENDING, true);
            values.put(MediaStore.Images.ImageColumns.RELATIVE_PATH, Environment.DIRECTORY_PICTURES + File.separator + context.getString(R.string.app_name));

            Uri uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            if (uri != null) {
                try {
                    OutputStream stream = resolver.openOutputStream(uri);
                    // compress reports a failed write, such as a full storage, by returning false.
                    if (!bmp.compress(Bitmap.CompressFormat.PNG, 100, stream))
                        throw new IOException("PNG not written");
                    if (stream != null)
                        stream.close();
                    values.put(MediaStore.Images.ImageColumns.IS_PENDING, false);
                    resolver.update(uri, values, null, null);
                } catch (Exception e) {
                    // Removes the half-made row so a failed save leaves no empty entry.
                    resolver.delete(uri, null, null);
                    e.printStackTrace();
                    return null;
                } finally {
                    // Runs after the update, so clearing the values does not affect the stored
                    // row.
                    values.clear();
                }
            } else {
                Log.e("AppUtils", "saveImageToExternal: failed! URI = null");
                return null;
            }
            return uri.toString();

        } else {
            File file;
            String savedImagePath;
            OutputStream outputStream = null;
            File imagesDir = new File(Environment.getExternalStoragePublicDirectory(
                    Environment.DIRECTORY_PICTURES).toString() + File.separator + context.getString(R.string.app_name));
            // Creates the app folder under Pictures on first use.
            if (!imagesDir.exists())
                imagesDir.mkdirs();

            file = new File(imagesDir.getAbsolutePath() + File.separator + name + ".png");
            try {
                outputStream = new FileOutputStream(file);
                if (!bmp.compress(Bitmap.CompressFormat.PNG, 100, outputStream))
                    throw new IOException("PNG not written");
                outputStream.flush();
                outputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
                return null;
            }
            savedImagePath = file.getAbsolutePath();

            // The path here is a plain absolute path, so resolvePath returns it unchanged; the
            // scan makes the new file visible to gallery apps.
            MediaScanner.getInstance(context).scanFile(resolvePath(context, file.getAbsolutePath()));
            return savedImagePath;
        }

    }


    /**
     * Looks up the DATA column for the URI and falls back to uri.getPath() when the query returns
     * no cursor or no row; the cursor is closed in every case.
     */
    public static String getPathFromUri(Context context, Uri uri) {
        Cursor cursor = null;
        try {
            String[] projection = {MediaStore.Files.FileColumns.DATA};
            cursor = context.getContentResolver().query(uri, projection, null, null, null);
            if (cursor == null)
                return uri.getPath();

            int columnIndex = cursor.getColumnIndexOrThrow(MediaStore.Files.FileColumns.DATA);
            if (cursor.moveToFirst())
                return cursor.getString(columnIndex);
            else
                return uri.getPath();
        } finally {
            if (cursor != null) cursor.close();
        }
    }

    /**
     * Only strings starting with "content" are treated as content URIs and looked up; anything
     * else is returned as given.
     */
    public static String resolvePath(Context context, String imagePath) {
        if (imagePath.startsWith("content")) {
            Uri uri = Uri.parse(imagePath);
            imagePath = getPathFromUri(context, uri);
        }
        return imagePath;
    }

    /**
     * Asks the system media scanner, by broadcast, to index one file; a null context does nothing.
     */
    public static void scanFile(Context context, File imageFile) {
        if (context == null) return;
        Uri fileUri = Uri.fromFile(imageFile);
        Intent scanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        scanIntent.setData(fileUri);
        context.sendBroadcast(scanIntent);
    }
}
