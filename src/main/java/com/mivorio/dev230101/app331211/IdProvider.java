/*
 * Finds the calling context's screen index by matching its full class name against a string array
 * resource; if a name appears twice, the first match is used.
 */
package com.mivorio.dev230101.app331211;

import android.content.Context;

import java.util.Arrays;

public final class IdProvider {

    /**
     * The screen's position in activity_000_classes, or -1 when it is not listed.
     */
    public static int getId(Context context) {
        String[] classes = context.getResources().getStringArray(R.array.activity_000_classes);
        return Arrays.asList(classes).indexOf(context.getClass().getName());
    }
}
