/*
 * Resolves the package's MAIN/LAUNCHER activity through the package manager, starts it by class
 * name, waits for the thumbnails and prints what it finds without asserting anything.
 */
package com.mivorio.dev230101.app331211;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app's MAIN/LAUNCHER activity in Robolectric and prints what its screen shows.
 * Run with: mvn -B test -Dtest=LaunchApp
 */
@RunWith(RobolectricTestRunner.class)
public class LaunchApp {

    @Test
    public void start() throws Exception {
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        ActivityInfo info = RuntimeEnvironment.getApplication().getPackageManager()
                .resolveActivity(launch, 0).activityInfo;
        // asSubclass throws right away if the resolved class is not an Activity.
        Activity activity = Robolectric.buildActivity(Class.forName(info.name).asSubclass(Activity.class), launch)
                .setup().get();
        RecyclerView grid = activity.findViewById(R.id.recycler);
        // Polls up to 200 times at 10 ms, about two seconds in all, idling the main looper so that
        // finished decodes post their results; no executor override is set here, so decoding runs
        // on AsyncTask's pool.
        for (int i = 0; i < 200 && !allShown(grid); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        System.out.println("Screen: " + info.name);
        System.out.println("Title: " + activity.getTitle());
        for (int i = 0; i < grid.getChildCount(); i++) {
            ImageView thumbnail = grid.getChildAt(i).findViewById(R.id.thumbnail);
            System.out.println("Thumbnail " + (i + 1) + ": " + (thumbnail.getDrawable() != null ? "shows an image" : "empty"));
        }
    }

    private static boolean allShown(RecyclerView grid) {
        for (int i = 0; i < grid.getChildCount(); i++) {
            if (((ImageView) grid.getChildAt(i).findViewById(R.id.thumbnail)).getDrawable() == null) {
                return false;
            }
        }
        // An empty grid counts as not shown, so the wait goes on until cells exist.
        return grid.getChildCount() > 0;
    }
}
