// Stand-in for Vitamio's io.vov.vitamio.Vitamio (the library is not served by any registry).
// The stand-in player plays through android.media.MediaPlayer, so there is no native library to set up.
package io.vov.vitamio;

import android.content.Context;

public class Vitamio {
    public static boolean isInitialized(Context context) {
        return true;
    }
}
