/*
 * Shows a short toast through the application context, so no Activity is needed.
 */
package com.renvavel.fzsw.utils;

import android.widget.Toast;

import com.renvavel.fzsw.app.App;

/**
 * Toasts from anywhere.
 */
public class ToastUtils {

    public static void show(String msg) {
        Toast.makeText(App.getInstance(), msg, Toast.LENGTH_SHORT).show();
    }
}
