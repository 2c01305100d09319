/*
 * Drives the photo screen, Gallery33953_Content, at chosen starting indexes with decoding forced
 * inline. It checks a page's image, title and caption, and that the caption flag survives
 * recreation and page changes. It also checks the menu contents, the context menu hookup and Up
 * navigation back to the gallery.
 */
package com.mivorio.dev230101.app331211;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.Menu;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PhotoScreenTest {

    @Before
    public void decodeOnTheCallingThread() {
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    static ActivityController<Gallery33953_Content> open(int index) {
        // index_position is the extra that the gallery's tap sends, as GalleryTest checks.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), Gallery33953_Content.class)
                .putExtra("index_position", index);
        ActivityController<Gallery33953_Content> controller =
                Robolectric.buildActivity(Gallery33953_Content.class, intent).setup();
        shadowOf(getMainLooper()).idle();
        return controller;
    }

    static View page(Gallery33953_Content activity, int index) {
        // Asks the activity's pager adapter for the Fragment at that index and returns its view.
        return ((Fragment) activity.pagerAdapter.instantiateItem(activity.pager, index)).getView();
    }

    @Test
    public void opensAtTheGivenIndexWithItsPhotoTitleAndCaption() {
        Gallery33953_Content activity = open(2).get();
        View page = page(activity, activity.pager.getCurrentItem());

        assertEquals(2, activity.pager.getCurrentItem());
        // The photo at index 2 is expected to decode 640 pixels high.
        assertEquals(640, ((android.graphics.drawable.BitmapDrawable) ((ImageView) page.findViewById(R.id.photo)).getDrawable()).getBitmap().getHeight());
        assertEquals("Blue", ((TextView) page.findViewById(R.id.title)).getText().toString());
        TextView caption = page.findViewById(R.id.caption);
        assertEquals("A plain blue placeholder.", caption.getText().toString());
        // Captions start hidden until the captions item is selected.
        assertEquals(View.GONE, caption.getVisibility());
    }

    @Test
    public void captionStateSurvivesARecreate() {
        ActivityController<Gallery33953_Content> controller = open(1);
        // The captions item is selected directly; it is handled even though the menu does not list
        // it, as the menu test checks.
        controller.get().onOptionsItemSelected(new RoboMenuItem(R.id.captions));
        assertEquals(View.VISIBLE, page(controller.get(), 1).findViewById(R.id.caption).getVisibility());

        // Recreation rebuilds the fragments from saved state, so the visible caption has to come
        // from the flag kept in the page's arguments.
        controller.recreate();
        shadowOf(getMainLooper()).idle();

        Gallery33953_Content activity = controller.get();
        assertEquals(1, activity.pager.getCurrentItem());
        assertEquals(View.VISIBLE, page(activity, 1).findViewById(R.id.caption).getVisibility());
    }

    @Test
    public void toggledCaptionsShowOnTheNextPageToo() {
        Gallery33953_Content activity = open(0).get();
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.captions));

        // Switching pages without animation makes page 1 current, and its caption is then expected
        // to be visible.
        activity.pager.setCurrentItem(1, false);
        shadowOf(getMainLooper()).idle();

        assertEquals(View.VISIBLE, page(activity, 1).findViewById(R.id.caption).getVisibility());
    }

    @Test
    public void optionsMenuHasWallpaperAndShareButNoCaptions() {
        Gallery33953_Content activity = open(0).get();
        Menu menu = shadowOf(activity).getOptionsMenu();

        assertNull(menu.findItem(R.id.captions));
        assertNotNull(menu.findItem(R.id.set_as_wallpaper));
        assertNotNull(menu.findItem(R.id.share).getIcon());
    }

    @Test
    public void longPressOnThePhotoOpensTheContextMenu() {
        Gallery33953_Content activity = open(0).get();
        View photo = page(activity, 0).findViewById(R.id.photo);

        // The photo's context menu listener is the activity, set by PhotoViewerFragment's
        // registerForContextMenu call.
        assertSame(activity, shadowOf(photo).getOnCreateContextMenuListener());
        assertTrue(photo.performLongClick());
    }

    @Test
    public void upReturnsToTheGalleryInThePinnedDetailStyle() {
        Gallery33953_Content activity = open(0).get();
        // This screen overrides MivorioActivity's default detail overlay with the pinned one.
        assertEquals(R.style.DetailOverrides_PinnedNoImage, activity.getDetailOverridesResId());

        activity.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));

        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(Gallery33953.class.getName(), started.getComponent().getClassName());
        // CLEAR_TOP comes from MivorioActivity's Up handling and finishes the screens above the
        // gallery in the task.
        assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
    }
}
