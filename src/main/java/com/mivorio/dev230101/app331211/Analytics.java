/*
 * Joins each event's parts with colons and writes the result to the Android log at info level
 * under one tag.
 */
package com.mivorio.dev230101.app331211;

import android.util.Log;

/**
 * Stand-in for an analytics service, of which there is none here: each event is written to the
 * Android log.
 */
public final class Analytics {

    private static final String TAG = "Analytics";

    public static void logEvent(String category, String action, String label) {
        Log.i(TAG, category + ": " + action + ": " + label);
    }

    public static void logEvent(String category, String action) {
        Log.i(TAG, category + ": " + action);
    }
}
