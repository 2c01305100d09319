/*
 * Checks the interstitial timing rules through a subclass with an always-ready ad and a settable
 * state. It then checks the app-level wiring on a real Gallery33953: the empty banner, the reload
 * after each dismissal, the audio receiver, the Glide manifest module and the grid's behaviour
 * when detached.
 */
package com.mivorio.dev230101.app331211;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.bumptech.glide.module.GlideModule;
import com.bumptech.glide.module.ManifestParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class AdsTest {

    /** An interstitial that has an ad, in the given state. */
    static final class AdInterstitial extends InterstitialHelperBase {
        final int state;
        /**
         * Set to false to model having no ad; withNoAdTheActionRunsAtOnceWhateverTheState expects
         * the action to run at once even under ACTION_AFTER_DISMISS.
         */
        boolean available = true;
        int actions;

        AdInterstitial(int state) {
            this.state = state;
        }

        /**
         * Returns the count right after show returns, so 1 means the action ran synchronously and
         * 0 means it was deferred.
         */
        int show() {
            show(() -> actions++);
            return actions;
        }

        @Override protected boolean canShow(Activity activity) { return true; }
        @Override protected boolean isReady() { return true; }
        @Override protected int getState() { return state; }
        @Override protected void load() { }
        @Override protected boolean isDismissed() { return false; }
        @Override protected boolean isAvailable() { return available; }
    }

    @Test
    public void beforeAdAndWithAdRunTheActionAtShowOnce() {
        for (int state : new int[]{AdConfig.ACTION_BEFORE_AD, AdConfig.ACTION_WITH_AD}) {
            AdInterstitial ad = new AdInterstitial(state);
            assertEquals(1, ad.show());
            // Later dismissal and failure callbacks must not run again an action that already ran
            // at show.
            ad.onDismissed();
            ad.onFailed();
            assertEquals(1, ad.actions);
        }
    }

    @Test
    public void afterDismissRunsTheActionOnDismissalOnly() {
        AdInterstitial ad = new AdInterstitial(AdConfig.ACTION_AFTER_DISMISS);
        assertEquals(0, ad.show());
        ad.onFailed();
        assertEquals(0, ad.actions);
        ad.onDismissed();
        // The second dismissal shows that the action runs at most once.
        ad.onDismissed();
        assertEquals(1, ad.actions);
    }

    @Test
    public void afterDismissOrFailureRunsTheActionOnFailureToo() {
        AdInterstitial ad = new AdInterstitial(AdConfig.ACTION_AFTER_DISMISS_OR_FAILURE);
        assertEquals(0, ad.show());
        ad.onFailed();
        ad.onDismissed();
        assertEquals(1, ad.actions);
    }

    @Test
    public void withNoAdTheActionRunsAtOnceWhateverTheState() {
        AdInterstitial ad = new AdInterstitial(AdConfig.ACTION_AFTER_DISMISS);
        ad.available = false;
        assertEquals(1, ad.show());
    }

    @Test
    public void bannerStaysEmptyAndEachEndAsksTheAppInterstitialForTheNextAd() {
        Gallery33953 activity = GalleryTest.open();
        assertEquals(0, ((ViewGroup) activity.findViewById(R.id.contentAdLayout)).getChildCount());
        AdNetwork.Interstitial appInterstitial = (AdNetwork.Interstitial) AdLoader.getInterstitial();
        // The app's interstitial was created while the gallery loaded its banner; its load count
        // serves as the baseline.
        int loads = appInterstitial.loads;

        // Dismissing any other interstitial is expected to make the app's interstitial load once
        // more.
        new AdInterstitial(AdConfig.ACTION_AFTER_DISMISS).onDismissed();

        assertEquals(loads + 1, appInterstitial.loads);
    }

    @Test
    public void audioReceiverTakesAPausedBroadcastWhileAudioIsPending() {
        GalleryTest.open();
        InterstitialHelperBase.audioPending = true;

        // The broadcast is delivered synchronously through the manager AdLoader registered the
        // receiver with, so the flag can be checked right after.
        InterstitialHelperBase.localBroadcastManager.sendBroadcastSync(new Intent("").putExtra("", "Paused"));

        assertFalse(InterstitialHelperBase.audioPending);
    }

    @Test
    public void glideFindsTheModuleInTheManifest() {
        // Parses the application manifest's meta-data for Glide modules and expects exactly one,
        // GlideConfiguration.
        List<GlideModule> modules = new ManifestParser(RuntimeEnvironment.getApplication()).parse();
        assertEquals(1, modules.size());
        assertTrue(modules.get(0) instanceof GlideConfiguration);
    }

    @Test
    public void gridDropsItsAdapterWhenDetached() {
        RecyclerView grid = GalleryTest.open().findViewById(R.id.recycler);
        assertNotNull(grid.getAdapter());

        ((ViewGroup) grid.getParent()).removeView(grid);

        // Removing the grid from its parent detached it, which is expected to clear its adapter.
        assertNull(grid.getAdapter());
    }
}
