package com.renvavel.fzsw.utils;

import java.util.regex.Pattern;

/**
 * Checks what the user types.
 */
public class ValidUtils {
    private static final Pattern MOBILE = Pattern.compile("1[3-9]\\d{9}");

    /** A mainland mobile number: 11 digits starting with 13 to 19. */
    public static boolean isMobileNO(String mobile) {
        return mobile != null && MOBILE.matcher(mobile).matches();
    }
}
