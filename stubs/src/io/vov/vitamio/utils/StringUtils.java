// Stand-in for Vitamio's io.vov.vitamio.utils.StringUtils (the library is not served by any registry).
package io.vov.vitamio.utils;

import java.util.Locale;

public class StringUtils {
    /** A time in milliseconds as "mm:ss", or "h:mm:ss" from one hour on. */
    public static String generateTime(long time) {
        long total = Math.max(0, time) / 1000;
        long s = total % 60, m = (total / 60) % 60, h = total / 3600;
        return h > 0 ? String.format(Locale.US, "%d:%02d:%02d", h, m, s) : String.format(Locale.US, "%02d:%02d", m, s);
    }
}
