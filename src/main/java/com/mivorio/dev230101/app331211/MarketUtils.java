/*
 * Reads a per-build boolean resource through the application instance, so it works only after
 * MivorioApplication.onCreate.
 */
package com.mivorio.dev230101.app331211;

public final class MarketUtils {

    /**
     * True when the store that this build is for forbids setting wallpapers.
     */
    public static boolean isWallpaperDisabled() {
        return MivorioApplication.getInstance().getResources().getBoolean(R.bool.market_wallpaper_disabled);
    }
}
