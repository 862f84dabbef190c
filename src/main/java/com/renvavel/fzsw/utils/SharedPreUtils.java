/*
 * Lazily creates a single wrapper around the app's "app_settings" preferences and reads booleans
 * from it.
 */
package com.renvavel.fzsw.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.renvavel.fzsw.app.App;

/**
 * The app's own settings file.
 */
public class SharedPreUtils {
    private static SharedPreUtils instance;
    private final SharedPreferences sp;

    private SharedPreUtils() {
        // Needs App.getInstance() to be set before the first getInstance() call.
        sp = App.getInstance().getSharedPreferences("app_settings", Context.MODE_PRIVATE);
    }

    /**
     * Synchronized so concurrent first calls share one instance.
     */
    public static synchronized SharedPreUtils getInstance() {
        if (instance == null) {
            instance = new SharedPreUtils();
        }
        return instance;
    }

    public boolean getBoolean(String key, boolean defValue) {
        return sp.getBoolean(key, defValue);
    }
}
