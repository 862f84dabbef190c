package io.vov.vitamio.utils;

/**
 * Stand-in for the video player library's logger (not served by any registry): writes to the
 * Android log.
 */
public class Log {

    public static void i(String tag, String msg) {
        android.util.Log.i(tag, msg);
    }

    public static void d(String tag, String msg) {
        android.util.Log.d(tag, msg);
    }
}
