/*
 * Lets ad-dependent code run in tests: start sets the shared started flag from the main looper,
 * and Interstitial only counts load calls.
 */
package com.mivorio.dev230101.app331211;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.widget.LinearLayout;

/**
 * Stand-in for the ad network, which is not rebuilt here: it starts at once, serves no banner and
 * never has an interstitial ad to show.
 */
final class AdNetwork
{
	private static boolean started;

	static boolean isStarted()
	{
		return started;
	}

	// Reports ready at once, posted to the main thread as a network's callback would be.
	static void start(final Runnable onReady)
	{
		new Handler(Looper.getMainLooper()).post(new Runnable()
			{
				@Override
				public void run()
				{
					started = true;
					onReady.run();
				}
			});
	}

	static void loadBanner(Activity activity, LinearLayout adLayout, AdSettings.BannerPosition position)
	{
		// No ad is served, so the layout stays empty.
	}

	static final class Interstitial extends InterstitialHelperBase
	{
		private final int state;
		int loads;

		Interstitial(int state)
		{
			this.state = state;
		}

		@Override
		protected boolean canShow(Activity activity)
		{
			return false;
		}

		@Override
		protected boolean isReady()
		{
			return false;
		}

		@Override
		protected int getState()
		{
			return state;
		}

		@Override
		protected void load()
		{
			loads++;
		}

		@Override
		protected boolean isDismissed()
		{
			return false;
		}

		@Override
		protected boolean isAvailable()
		{
			return false;
		}
	}
}
