/*
 * Wraps the AppPreferences instance over the app's default SharedPreferences, so it can be reached
 * from any Context.
 */
package com.lansaza.shaderapp.utils;

import android.content.Context;
import android.preference.PreferenceManager;

/**
 * Gives the AppPreferences instance to code that holds only a Context, such as the services.
 */
public class PrefsAccessor {
    private final AppPreferences prefs;

    private PrefsAccessor(AppPreferences prefs) {
        this.prefs = prefs;
    }

    public static PrefsAccessor from(Context context) {
        // Uses the application context, so every caller gets the same default preferences file
        // whatever Context it passes.
        return new PrefsAccessor(AppPreferences.getInstance(
                PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext())));
    }

    public AppPreferences prefs() {
        return prefs;
    }
}
