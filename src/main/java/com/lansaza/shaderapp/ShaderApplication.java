/*
 * Keeps a static reference to the running Application for code without a Context, and builds
 * AppPreferences when the process starts.
 */
package com.lansaza.shaderapp;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.lansaza.shaderapp.utils.AppPreferences;

/**
 * The Application: gives the code that has no Context of its own the app context, its default
 * SharedPreferences and the AppPreferences singleton over them.
 */
public class ShaderApplication extends Application {
    /**
     * Set in onCreate; getContext returns null before that.
     */
    private static ShaderApplication instance;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        // Built once for the process, so the stored favourites are in the registry before any
        // screen or service of a restored process asks for them.
        AppPreferences.getDefaultInstance();
    }

    public static Context getContext() {
        return instance;
    }

    public static SharedPreferences getPreferences() {
        // Each call asks PreferenceManager for the default preferences file of the app context.
        return PreferenceManager.getDefaultSharedPreferences(instance);
    }

    public static AppPreferences getSettings() {
        // Nothing is cached here; every call goes to AppPreferences.getDefaultInstance.
        return AppPreferences.getDefaultInstance();
    }
}
