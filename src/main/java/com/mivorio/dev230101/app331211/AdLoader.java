/*
 * Starts the ad network on demand and keeps one static interstitial for the process. A banner
 * request made while the network is down only starts it and leaves the retry to the activity's
 * onDelayedAdLoad. Later requests create the interstitial once, from the application context, and
 * then load the banner. onInterstitialFinished reloads that same interstitial after every show.
 */
package com.mivorio.dev230101.app331211;

import android.app.Activity;
import android.content.Context;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.LinearLayout;

/**
 * Hands banner requests to the ad network and holds the app's one interstitial.
 */
public final class AdLoader
{
	private static InterstitialHelperBase interstitial;

	public static void loadAd(Activity activity, LinearLayout adLayout)
	{
		loadBanner(activity, adLayout, AdSettings.BannerPosition.CONTENT);
	}

	public static void loadBanner(final Activity activity, LinearLayout adLayout, AdSettings.BannerPosition position)
	{
		// The start callback casts the activity to MivorioActivity, so callers must pass one.
		if(!AdNetwork.isStarted())
		{
			// The activity asks again from onDelayedAdLoad once the network has started.
			AdNetwork.start(new Runnable()
				{
					@Override
					public void run()
					{
						((MivorioActivity)activity).onDelayedAdLoad();
					}
				});
			return;
		}

		// Created on the first request after the network has started, so getInterstitial returns
		// null before that.
		if(interstitial == null)
		{
			createInterstitial(activity.getApplicationContext());
		}

		AdNetwork.loadBanner(activity, adLayout, position);
	}

	static InterstitialHelperBase getInterstitial()
	{
		return interstitial;
	}

	// Each shown interstitial ends here, and the next ad is asked for.
	static void onInterstitialFinished()
	{
		if(interstitial != null)
		{
			interstitial.load();
		}
	}

	private static void createInterstitial(Context context)
	{
		// These statics are shared by all InterstitialHelperBase instances; AdsTest reaches the
		// audio receiver through this same manager.
		InterstitialHelperBase.appContext = context;
		InterstitialHelperBase.localBroadcastManager = LocalBroadcastManager.getInstance(context);
		InterstitialHelperBase.audioReceiver = new InterstitialHelperBase.AudioServiceReceiver();
		InterstitialHelperBase.localBroadcastManager.registerReceiver(InterstitialHelperBase.audioReceiver, new IntentFilter(""));
		// The action timing is read from the app's integer resource and is one of AdConfig's
		// values.
		interstitial = new AdNetwork.Interstitial(context.getResources().getInteger(R.integer.interstitial_action));
		interstitial.load();
	}
}
