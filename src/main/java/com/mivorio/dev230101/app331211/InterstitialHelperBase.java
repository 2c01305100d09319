/*
 * Holds the shared flow for interstitial ads, while subclasses report the state, availability and
 * readiness. show stores a completion action and, depending on getState, runs it before the ad,
 * runs it at once when no ad is available or the state asks for it to run alongside the ad, or
 * leaves it for onDismissed or onFailed. Each of these paths that runs the action also calls
 * AdLoader.onInterstitialFinished. The class also holds static audio state that
 * AudioServiceReceiver updates.
 */
package com.mivorio.dev230101.app331211;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public abstract class InterstitialHelperBase
{
	protected abstract boolean canShow(Activity activity);

	protected abstract boolean isReady();

	protected abstract int getState();

	protected abstract void load();

	protected abstract boolean isDismissed();

	protected abstract boolean isAvailable();

	boolean ready = true;

	public String getPlacementName()
	{
		return "developer_forgot_about_this_one";
	}

	static Context appContext;
	static AudioServiceReceiver audioReceiver;
	static android.support.v4.content.LocalBroadcastManager localBroadcastManager;
	static boolean audioPending;
	static AudioItem lastAudioItem;
	/**
	 * Completion action waiting for the ad outcome; it is set by show and cleared once run.
	 */
	private Runnable pendingAction;

	/**
	 * Clearing the action after running it means it runs at most once, even if several outcome
	 * paths reach it.
	 */
	private void runPendingAction()
	{
		if(pendingAction != null)
		{
			pendingAction.run();
			pendingAction = null;
		}
	}

	protected final void onDismissed()
	{
		// After a dismissal the action runs for both the dismiss-only state and the
		// dismiss-or-failure state.
		if(getState() == AdConfig.ACTION_AFTER_DISMISS || getState() == AdConfig.ACTION_AFTER_DISMISS_OR_FAILURE)
		{
			runPendingAction();
		}

		AdLoader.onInterstitialFinished();
	}

	protected final void onFailed()
	{
		// After a failure the action runs only in the dismiss-or-failure state.
		if(getState() == AdConfig.ACTION_AFTER_DISMISS_OR_FAILURE)
		{
			runPendingAction();
		}

		AdLoader.onInterstitialFinished();
	}

	// Runs the completion action at once unless the state says to wait for the ad.
	public final boolean show(Runnable displayCompletionAction)
	{
		pendingAction = displayCompletionAction;

		if(getState() == AdConfig.ACTION_BEFORE_AD)
		{
			runPendingAction();
			AdLoader.onInterstitialFinished();
		}

		boolean adAvailable = isAvailable();

		if(adAvailable == false || getState() == AdConfig.ACTION_WITH_AD)
		{
			runPendingAction();
			AdLoader.onInterstitialFinished();
		}

		// The result tells the caller whether an ad was available, not whether the completion
		// action has already run.
		return adAvailable;
	}

	/**
	 * On a Paused action it stores the item carried in the intent as lastAudioItem, but only while
	 * audioPending is set, and then lowers that flag.
	 */
	public static class AudioServiceReceiver extends BroadcastReceiver
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			if(intent != null)
			{
				if("".equals(intent.getAction()))
				{
					String action = intent.getStringExtra("");

					switch(AudioPlayback.AudioAction.valueOf(action))
					{
						case Paused:
						{
							if(audioPending)
							{
								lastAudioItem = intent.getParcelableExtra("");
								audioPending = false;
							}

							break;
						}
					}
				}
			}
		}
	}
}
