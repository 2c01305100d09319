/*
 * Robolectric tests for the wallpaper and share actions of the gallery and photo screens. Each
 * test opens a screen through the GalleryTest or PhotoScreenTest helpers and fires a context or
 * options menu item. It then checks the chooser the activity started, the copies written under the
 * public Pictures folder, the resolver's recorded inserts, or the bytes streamed back through a
 * content URI. Tests that want the copy to happen grant storage up front; the rest drive the
 * permission request, denial and rationale paths.
 */
package com.mivorio.dev230101.app331211;

import android.Manifest;
import android.app.Activity;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.OpenableColumns;
import android.support.v7.app.AlertDialog;
import android.view.MenuItem;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WallpaperAndShareTest {

    /**
     * Asset that the gallery's context actions are expected to act on, compared byte for byte with
     * what is written or streamed.
     */
    private static final String PHOTO = "Gallery33953/gallery_0/photo_1.jpg";

    /**
     * The shadow of this resolver records insert statements, which the gallery test counts as
     * MediaStore registrations.
     */
    private final ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();

    @Before
    public void decodeOnTheCallingThread() {
        // Runs paused AsyncTask background work on the calling thread, so a copy is already on
        // disk when the menu call returns and the assertions can read it at once.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    private static void grantStorage() {
        // With the permission already held, the activities copy straight away instead of
        // requesting it.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /**
     * Only the group id is set, and the activities route on it: in these tests group 1 leads to
     * "set as" and group 3 to share.
     */
    private static MenuItem contextItem(int group) {
        RoboMenuItem item = new RoboMenuItem(0);
        item.setGroupId(group);
        return item;
    }

    private static byte[] read(InputStream in) throws IOException {
        // try-with-resources closes the stream even if reading fails.
        try (InputStream stream = in) {
            return stream.readAllBytes();
        }
    }

    private static byte[] asset(String path) throws IOException {
        return read(RuntimeEnvironment.getApplication().getAssets().open(path));
    }

    private static File wallpaperFile(String name) {
        // Copies are expected under Pictures/Yin Yang Wallpapers in public external storage.
        return new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                "Yin Yang Wallpapers/" + name);
    }

    // The "set as" request inside a started chooser, after the copy was registered with the MediaStore.
    private static Intent setAsRequest(Activity activity) {
        // getNextStartedActivity pops the intent, so each call checks a fresh start and fails on
        // null if nothing was started.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent setAs = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_ATTACH_DATA, setAs.getAction());
        assertEquals("image/*", setAs.getType());
        // Both grant flags are required, so the receiving app can read and write the copy.
        assertTrue((setAs.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        assertTrue((setAs.getFlags() & Intent.FLAG_GRANT_WRITE_URI_PERMISSION) != 0);
        return setAs;
    }

    @Test
    public void galleryCopiesThePhotoUnderAUniqueNameAndOffersSetAs() throws IOException {
        grantStorage();
        Gallery33953 activity = GalleryTest.open();

        // Selecting twice must not overwrite: the first copy is wallpaper.jpg and the second
        // wallpaper1.jpg. The two inserts show that each copy was registered once.
        activity.onContextItemSelected(contextItem(1));
        setAsRequest(activity);
        activity.onContextItemSelected(contextItem(1));
        setAsRequest(activity);

        assertArrayEquals(asset(PHOTO), read(new java.io.FileInputStream(wallpaperFile("wallpaper.jpg"))));
        assertTrue(wallpaperFile("wallpaper1.jpg").exists());
        assertEquals(2, shadowOf(resolver).getInsertStatements().size());
    }

    @Test
    public void photoScreenSetsTheCurrentPhotoAsWallpaper() throws IOException {
        grantStorage();
        // Index 2 expects the bytes of photo_3.jpg, so the screen's index is zero-based.
        Gallery33953_Content activity = PhotoScreenTest.open(2).get();

        activity.onOptionsItemSelected(new RoboMenuItem(R.id.set_as_wallpaper));

        setAsRequest(activity);
        assertArrayEquals(asset("Gallery33953/gallery_0/photo_3.jpg"),
                read(new java.io.FileInputStream(wallpaperFile("wallpaper.jpg"))));
    }

    @Test
    public void wallpaperAsksForStorageAndGoesOnOnlyOnAGrant() {
        Gallery33953 activity = GalleryTest.open();

        activity.onContextItemSelected(contextItem(1));
        // Without a grant, the activity asks for storage with request code 2 and does not copy
        // yet.
        assertEquals(2, shadowOf(activity).getLastRequestedPermission().requestCode);
        // Drains whatever was started so far, so the later null check sees only what the denial
        // itself started.
        shadowOf(activity).getNextStartedActivity();

        activity.onRequestPermissionsResult(2, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_DENIED});
        // A denied result must start nothing.
        assertNull(shadowOf(activity).getNextStartedActivity());

        // Granted before the callback in case the activity checks the permission again before
        // copying.
        grantStorage();
        activity.onRequestPermissionsResult(2, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_GRANTED});
        setAsRequest(activity);
    }

    @Test
    public void rationaleDialogAsksForStorageOnOk() {
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .setShouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE, true);
        Gallery33953_Content activity = PhotoScreenTest.open(0).get();

        activity.onContextItemSelected(contextItem(1));
        // With the rationale flag set, a dialog is shown first and no request is made until the
        // user confirms.
        assertNull(shadowOf(activity).getLastRequestedPermission());

        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The OK handler's work reaches the activity only after the main looper runs its queued
        // messages.
        shadowOf(getMainLooper()).idle();
        assertEquals(2, shadowOf(activity).getLastRequestedPermission().requestCode);
    }

    @Test
    public void withNoSetAsAppTheSystemPickerOrElseTheWallpaperIsSetDirectly() {
        grantStorage();
        // With checkActivities on, starting an intent that no activity resolves throws instead of
        // being recorded. So a missing "set as" handler is visible to the activity.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        Gallery33953 activity = GalleryTest.open();

        activity.onContextItemSelected(contextItem(1));
        // With no handler and no picker, nothing is started and the wallpaper is set directly. The
        // success toast appears only once the change broadcast arrives and the looper is idled.
        assertNull(shadowOf(activity).getNextStartedActivity());
        activity.sendBroadcast(new Intent(Intent.ACTION_WALLPAPER_CHANGED));
        shadowOf(getMainLooper()).idle();
        assertEquals("Wallpaper set successfully", ShadowToast.getTextOfLatestToast());

        ComponentName picker = new ComponentName("android", "WallpaperPicker");
        // A picker that handles ACTION_SET_WALLPAPER with the default category makes that intent
        // resolvable, so the activity uses it as its fallback.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(picker);
        IntentFilter filter = new IntentFilter(Intent.ACTION_SET_WALLPAPER);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(picker, filter);
        activity.onContextItemSelected(contextItem(1));
        assertEquals(Intent.ACTION_SET_WALLPAPER, shadowOf(activity).getNextStartedActivity().getAction());
    }

    @Test
    public void gallerySharesTheAssetThroughFileAssetProvider() throws IOException {
        Gallery33953 activity = GalleryTest.open();

        activity.onContextItemSelected(contextItem(3));

        // The share intent arrives wrapped in the chooser's EXTRA_INTENT.
        Intent send = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/jpeg", send.getType());
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // The asset path is appended unchanged to the FileAssetProvider authority. Reading it back
        // through the resolver must give the asset's own bytes.
        assertEquals("content://com.mivorio.dev230101.app331211.provider.FileAssetProvider/" + PHOTO, stream.toString());
        assertArrayEquals(asset(PHOTO), read(resolver.openInputStream(stream)));
    }

    @Test
    public void photoScreenSharesACopyThroughTheFileProvider() throws IOException {
        Gallery33953_Content activity = PhotoScreenTest.open(1).get();

        activity.onOptionsItemSelected(new RoboMenuItem(R.id.share));

        Intent send = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("com.mivorio.dev230101.app331211.provider", stream.getAuthority());
        // The copy is named by a number plus .jpg, for example 1712.jpg.
        assertTrue(stream.getLastPathSegment().matches("\\d+\\.jpg"));
        assertTrue((send.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        assertArrayEquals(asset("Gallery33953/gallery_0/photo_2.jpg"), read(resolver.openInputStream(stream)));

        // When the copy cannot be written, nothing is shared and the screen stays up.
        File files = activity.getFilesDir();
        // The directory is emptied first because File.delete fails on a non-empty directory. A
        // plain file is then created at its path, so the next copy cannot be written.
        for (File copy : files.listFiles()) {
            copy.delete();
        }
        files.delete();
        files.createNewFile();
        // The menu item still counts as handled (true) even though sharing failed.
        assertTrue(activity.onOptionsItemSelected(new RoboMenuItem(R.id.share)));
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void assetProviderDescribesAnAssetAndRefusesAMissingOne() throws IOException {
        Uri uri = Uri.parse("content://com.mivorio.dev230101.app331211.provider.FileAssetProvider/" + PHOTO);

        assertEquals("image/jpeg", resolver.getType(uri));
        try (Cursor cursor = resolver.query(uri, null, null, null, null)) {
            assertTrue(cursor.moveToFirst());
            // The display name is the last path segment, and the size equals the asset's length in
            // bytes.
            assertEquals("photo_1.jpg", cursor.getString(cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME)));
            assertEquals(asset(PHOTO).length, cursor.getLong(cursor.getColumnIndex(OpenableColumns.SIZE)));
        }

        Uri missing = Uri.parse("content://com.mivorio.dev230101.app331211.provider.FileAssetProvider/none.jpg");
        try {
            resolver.openAssetFileDescriptor(missing, "r");
            fail();
        } catch (FileNotFoundException e) {
            // A missing asset fails with exactly this message, built from the requested URI.
            assertEquals("Unable to open " + missing, e.getMessage());
        }
    }
}
