/*
 * Routes every screen launch through the interstitial that AdLoader holds, and falls back to a
 * plain startActivity while AdLoader has not created one yet.
 */
package com.mivorio.dev230101.app331211;

import android.app.Activity;
import android.content.Intent;

public final class ActivityLauncher {

    /**
     * Starts the intent as the interstitial's completion action, so the ad rules decide when it
     * starts; with no interstitial it starts at once.
     */
    public static void launch(final Activity activity, final Intent intent) {
        InterstitialHelperBase interstitial = AdLoader.getInterstitial();
        if (interstitial == null) {
            activity.startActivity(intent);
            return;
        }
        // The activity and intent stay referenced until the interstitial runs the action, which
        // can be after the ad is dismissed.
        interstitial.show(new Runnable() {
            @Override
            public void run() {
                activity.startActivity(intent);
            }
        });
    }
}
