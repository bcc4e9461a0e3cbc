/*
 * Reads and writes boolean and string settings in one private SharedPreferences file, opened again
 * from the given Context on each call. Each getter falls back to its default when the key is
 * absent, and each setter saves through apply.
 */
package com.galrefen.vault.support;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's settings, kept in its SharedPreferences.
 */
public class Util {

    /**
     * The file name is the package name plus "_preferences", the name the framework's default
     * shared preferences use, so values kept there are read here too.
     */
    private static SharedPreferences preferences(Context context) {
        return context.getSharedPreferences(context.getPackageName() + "_preferences", Context.MODE_PRIVATE);
    }

    public static boolean getPreference(Context context, String key, boolean defaultValue) {
        return preferences(context).getBoolean(key, defaultValue);
    }

    public static String getPreference(Context context, String key, String defaultValue) {
        return preferences(context).getString(key, defaultValue);
    }

    public static void setPreference(Context context, String key, boolean value) {
        // apply updates the in-memory copy at once and writes to disk later, so a getPreference
        // right after already sees the new value.
        preferences(context).edit().putBoolean(key, value).apply();
    }

    public static void setPreference(Context context, String key, String value) {
        preferences(context).edit().putString(key, value).apply();
    }
}
