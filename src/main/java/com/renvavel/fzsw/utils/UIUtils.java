package com.renvavel.fzsw.utils;

import android.content.Context;
import android.widget.Toast;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Toasts and dates on screen.
 */
public class UIUtils {

    public static void toast(Context context, String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }

    /** Reads "yyyy-MM-dd HH:mm:ss", or a date alone; null when it is neither. */
    public static Date StringToDate(String str) {
        for (String pattern : new String[]{"yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd"}) {
            try {
                return new SimpleDateFormat(pattern).parse(str);
            } catch (ParseException ignored) {
            }
        }
        return null;
    }

    public static String DateToString(Date date, String pattern) {
        return date == null ? null : new SimpleDateFormat(pattern).format(date);
    }

    /** Today as yyyy-MM-dd. */
    public static String getStringDateShort() {
        return DateToString(new Date(), "yyyy-MM-dd");
    }
}
