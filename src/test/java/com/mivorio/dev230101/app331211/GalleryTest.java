/*
 * Drives the gallery screen in Robolectric with AsyncTask work redirected by executor overrides:
 * run inline for most tests, or held in the queued list when a test must delay decoding. Results
 * still reach the views only after the main looper is idled, because onPostExecute is posted
 * there. AdsTest reuses open.
 */
package com.mivorio.dev230101.app331211;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.ArrayList;
import java.util.List;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class GalleryTest {

    /**
     * A real asset path; tests tag views with it so that ThumbnailLoadTask shows its result.
     */
    private static final String THUMB = "Gallery33953/gallery_0/thumb_2.jpg";

    /**
     * Collects the tasks handed to the executor; JUnit creates a new test instance for each test,
     * so the list starts empty every time.
     */
    private final List<Runnable> queued = new ArrayList<>();

    @Before
    public void decodeOnTheCallingThread() {
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    static Gallery33953 open() {
        Gallery33953 activity = Robolectric.buildActivity(Gallery33953.class).setup().get();
        // Lets posted work, including the thumbnails' onPostExecute calls, run before the activity
        // is returned.
        shadowOf(getMainLooper()).idle();
        return activity;
    }

    @Test
    public void gridShowsEveryThumbnailWithItsImage() {
        Gallery33953 activity = open();
        RecyclerView grid = activity.findViewById(R.id.recycler);

        assertEquals("Yin Yang Wallpapers", activity.getTitle().toString());
        assertTrue((activity.getSupportActionBar().getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) != 0);
        assertTrue(grid.getLayoutManager() instanceof GridLayoutManager);
        assertEquals(3, grid.getChildCount());
        for (int i = 0; i < 3; i++) {
            ImageView thumbnail = grid.getChildAt(i).findViewById(R.id.thumbnail);
            assertEquals(96, ((BitmapDrawable) thumbnail.getDrawable()).getBitmap().getWidth());
        }
        // The ad network stand-in serves no banner.
        assertEquals(0, ((LinearLayout) activity.findViewById(R.id.contentAdLayout)).getChildCount());
    }

    @Test
    public void tapOpensThePhotoScreenAtThatIndex() {
        Gallery33953 activity = open();
        RecyclerView grid = activity.findViewById(R.id.recycler);

        grid.getChildAt(2).performClick();

        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(Gallery33953_Content.class.getName(), started.getComponent().getClassName());
        // The tapped cell's adapter position is passed as the index_position extra.
        assertEquals(2, started.getIntExtra("index_position", -1));
    }

    @Test
    public void taskShowsItsImageOnlyWhileTheTagNamesItsAsset() {
        ImageView stale = new ImageView(RuntimeEnvironment.getApplication());
        ImageView current = new ImageView(RuntimeEnvironment.getApplication());
        stale.setTag("Gallery33953/gallery_0/thumb_1.jpg");
        current.setTag(THUMB);

        // Both tasks decode the same asset; only the view whose tag still names it may show the
        // result.
        new ThumbnailLoadTask(stale, THUMB).execute();
        new ThumbnailLoadTask(current, THUMB).execute();
        shadowOf(getMainLooper()).idle();

        assertNull(stale.getDrawable());
        assertNotNull(current.getDrawable());
    }

    @Test
    public void cachedImageIsReturnedAtOnceWithoutDecodingAgain() {
        ImageLoader loader = ImageLoader.getInstance(RuntimeEnvironment.getApplication());
        ImageView view = new ImageView(RuntimeEnvironment.getApplication());
        view.setTag(THUMB);
        loader.loadDrawable(THUMB, new ThumbnailLoadTask(view, THUMB));
        // Idling runs onPostExecute, which puts the drawable into the shared cache.
        shadowOf(getMainLooper()).idle();

        // From here on, any execution would land in queued instead of running.
        ShadowPausedAsyncTask.overrideExecutor(queued::add);
        BitmapDrawable cached = loader.loadDrawable(THUMB, new ThumbnailLoadTask(view, THUMB));

        assertNotNull(cached);
        assertTrue(queued.isEmpty());
    }

    @Test
    public void decodingWaitsForTheExecutorAndFitsTheLaidOutView() {
        String photo = "Gallery33953/gallery_0/photo_3.jpg";
        ImageView view = new ImageView(RuntimeEnvironment.getApplication());
        // The view is laid out before the task is built, because the task reads the size in its
        // constructor.
        view.layout(0, 0, 40, 40);
        view.setTag(photo);
        ShadowPausedAsyncTask.overrideExecutor(queued::add);

        // The test expects the override to capture the task here, so nothing decodes until the
        // task is run by hand.
        new ThumbnailLoadTask(view, photo).executeOnExecutor(null);
        assertNull(view.getDrawable());

        // Running the captured work decodes on this thread; idling then delivers onPostExecute.
        queued.get(0).run();
        shadowOf(getMainLooper()).idle();
        BitmapDrawable shown = (BitmapDrawable) view.getDrawable();
        // A 40×40 view forces a sample size that keeps both sides at or under 40.
        assertTrue(shown.getBitmap().getWidth() <= 40 && shown.getBitmap().getHeight() <= 40);
    }
}
