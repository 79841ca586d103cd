package io.vov.vitamio;

import android.app.Activity;

/**
 * Stand-in for Vitamio's LibsChecker, which makes sure Vitamio's native decoders are unpacked.
 * The stand-in player is the platform's own, which has nothing to unpack, so it is always ready.
 */
public class LibsChecker {

    /**
     * Vitamio returns false here, starts its setup screen and finishes the calling activity while
     * its libraries are not yet unpacked.
     */
    public static boolean checkVitamioLibs(Activity activity) {
        return true;
    }
}
