/*
 * Names the interstitial action timings; per AdsTest, 0 and 1 run the action at show, 2 on
 * dismissal, and 3 on dismissal or failure.
 */
package com.mivorio.dev230101.app331211;

/**
 * When the interstitial runs its completion action; the app's choice is R.integer.interstitial_action.
 */
public final class AdConfig
{
	public static final int ACTION_BEFORE_AD = 0;
	public static final int ACTION_WITH_AD = 1;
	public static final int ACTION_AFTER_DISMISS = 2;
	public static final int ACTION_AFTER_DISMISS_OR_FAILURE = 3;
}
