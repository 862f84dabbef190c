/*
 * Static helpers with no shared state: toasts, checks of storage and network, full-width
 * conversion of text, and formatting of millisecond strings as dates.
 */
package com.renvavel.fzsw.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.widget.Toast;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Device, text and time helpers.
 */
public class AppUtils {

    public static void showToast(Context context, String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }

    public static boolean IsCanUseSdCard() {
        // True only when the external storage state is exactly mounted, i.e. readable and
        // writable.
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    public static boolean isNetConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no ConnectivityManager or no active network the answer is false.
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /** Makes the half-width characters full-width, so that a paragraph breaks its lines evenly. */
    public static String ToDBC(String input) {
        char[] c = input.toCharArray();
        for (int i = 0; i < c.length; i++) {
            if (c[i] == ' ') {
                // A space becomes the ideographic space U+3000.
                c[i] = '\u3000';
            } else if (c[i] > ' ' && c[i] < 127) {
                // Printable ASCII from 33 to 126 moves by 65248 into the full-width block, so 'A'
                // (65) becomes 65313; other characters are left as they are.
                c[i] = (char) (c[i] + 65248);
            }
        }
        return new String(c);
    }

    /** Milliseconds since 1970 as date and time. */
    public static String strToDate(String millis) {
        // A non-numeric string throws NumberFormatException; the time is formatted in the device's
        // default time zone.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(Long.parseLong(millis)));
    }

    /** Milliseconds since 1970 as a date. */
    public static String strToDateY(String millis) {
        return new SimpleDateFormat("yyyy-MM-dd").format(new Date(Long.parseLong(millis)));
    }
}
