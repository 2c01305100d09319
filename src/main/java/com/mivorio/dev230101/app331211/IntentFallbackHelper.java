/*
 * Asks the package manager whether the image attach action or the system wallpaper picker can be
 * resolved, and launches the picker.
 */
package com.mivorio.dev230101.app331211;

import android.app.Activity;
import android.content.Intent;

/**
 * The system's own wallpaper picker serves as the fallback when no app takes a "set as" request.
 */
public final class IntentFallbackHelper {

    /**
     * True when an activity takes ACTION_ATTACH_DATA for images.
     */
    public static boolean supportsSetAs() {
        return resolves(new Intent(Intent.ACTION_ATTACH_DATA).setType("image/*"));
    }

    public static boolean canShowFallback() {
        return resolves(new Intent(Intent.ACTION_SET_WALLPAPER));
    }

    public static void showFallback(Activity activity) {
        // startActivity throws ActivityNotFoundException when nothing handles the intent, so call
        // canShowFallback first.
        activity.startActivity(new Intent(Intent.ACTION_SET_WALLPAPER));
    }

    private static boolean resolves(Intent intent) {
        // Needs MivorioApplication.onCreate to have run, because getInstance returns null before
        // that.
        return intent.resolveActivity(MivorioApplication.getInstance().getPackageManager()) != null;
    }
}
