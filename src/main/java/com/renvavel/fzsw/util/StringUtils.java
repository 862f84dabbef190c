package com.renvavel.fzsw.util;

/**
 * Text helpers.
 */
public class StringUtils {

    /** True for null, "", blanks only and the text "null". */
    public static boolean isEmpty(String str) {
        return str == null || str.trim().length() == 0 || "null".equalsIgnoreCase(str.trim());
    }
}
