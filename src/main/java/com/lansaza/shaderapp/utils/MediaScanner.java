package com.lansaza.shaderapp.utils;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.util.Log;

import com.lansaza.shaderapp.ShaderApplication;

import java.io.File;

class MediaScanner implements MediaScannerConnection.MediaScannerConnectionClient {
    private static MediaScanner instance;
    private MediaScannerConnection connection;
    private String tag = "MediaScanner";
    private String filePath;

    private MediaScanner(Context context) {
        this(context, null);
    }

    private MediaScanner(Context context, String filePath) {
        this.filePath = filePath;
        // Binds with the application context so the singleton does not keep the caller's context
        // alive.
        connection = new MediaScannerConnection(context.getApplicationContext(), this);
    }

    public static synchronized MediaScanner getInstance(Context context) {
        if (instance == null) {
            instance = new MediaScanner(context);
        }
        return instance;
    }

    private void connect() {
        if (null != connection) {
            connection.connect();
        } else {
            Log.e(tag, "connect: failed", new Throwable("MediaScannerConnection is NULL! Cannot be connected."));
        }
    }

    /**
     * The path waits in a field until onMediaScannerConnected runs, so a second call before then
     * replaces the pending path.
     */
    void scanFile(String filePath) {
        this.filePath = filePath;
        connect();
    }

    @Override
    public void onMediaScannerConnected() {
        connection.scanFile(filePath, "image/*");
    }

    @Override
    public void onScanCompleted(String path, Uri uri) {
        connection.disconnect();
        MediaSaver.scanFile(ShaderApplication.getContext().getApplicationContext(),
                new File(path));
    }
}
