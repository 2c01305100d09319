/*
 * Shows a grid of photo thumbnails from the app's assets and lets the user open a photo, set it as
 * wallpaper, or share it from a long-press menu. onCreate sizes the thumbnails from the display
 * and attaches PhotoAdapter. Its view holders report taps through onPosition, which opens the
 * content activity, and they build the context menu whose group ids (1 for wallpaper, 3 for share)
 * onContextItemSelected dispatches on. The wallpaper path first asks for WRITE_EXTERNAL_STORAGE
 * and keeps the chosen index in pendingItemId, so onRequestPermissionsResult can resume it.
 * setAsWallpaper then either streams the asset straight into WallpaperManager or copies it to
 * public Pictures storage and offers it through an ACTION_ATTACH_DATA chooser. wallpaperPending is
 * shared with WallpaperReceiver, which is registered in onCreate and unregistered in onDestroy, so
 * the success toast follows only a wallpaper change this activity started.
 */
package com.mivorio.dev230101.app331211;

import android.Manifest;
import android.app.WallpaperManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.ContextMenu;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class Gallery33953 extends MivorioActivity implements PositionListener {

    /**
     * Static so the static nested PhotoViewHolder can read it; it is computed once when the class
     * loads and gates both the wallpaper menu item and every wallpaper action.
     */
    private static boolean wallpaperEnabled = !MarketUtils.isWallpaperDisabled();
    /**
     * Always true here; it gates the share menu item in onCreateContextMenu and the share branch
     * of onContextItemSelected.
     */
    private static boolean shareEnabled = true;
    /**
     * Shared by all instances and used only by isParentReachable to check for the material theme.
     */
    private static MivorioActivity.ThemeHelper themeHelper = new MivorioActivity.ThemeHelper();

    /**
     * -1 means not yet assigned; onCreate fills it from IdProvider only while it still holds -1.
     */
    int categoryId = -1;
    PhotoAdapter adapter;
    protected RecyclerView recyclerView;
    protected RecyclerView.LayoutManager layoutManager;
    private int lastIndex = -1;

    /**
     * Holds request code 2 from the moment the wallpaper item is picked, so the code sent with
     * requestPermissions matches the case that onRequestPermissionsResult handles.
     */
    int pendingPermissionRequest;
    /**
     * Photo index chosen from the context menu, kept here because the permission prompt returns
     * asynchronously and setAsWallpaper must run later with the same index.
     */
    private int pendingItemId;
    /**
     * Set true just before a direct WallpaperManager.setStream and reset on IOException, or by
     * WallpaperReceiver after it shows the success toast.
     */
    private boolean wallpaperPending = false;

    /**
     * Kept in a final field so the same instance registered in onCreate is the one unregistered in
     * onDestroy.
     */
    private final BroadcastReceiver wallpaperReceiver =
        new WallpaperReceiver();

    // The size of each of the thumbnail images.
    private int thumbnailSize = 0;
    private int columnCount = 0;

    /**
     * 0 selects a single-column list, 1 a grid with spacing decoration, and any other value falls
     * back to the list; it is fixed at 1 here.
     */
    private int layoutMode = 1;

    private Uri copyAssetToPictures(int photoIndex, boolean isWallpaper) {
        Uri uri = null;
        String photoPath = getPhotoPath(photoIndex);
        if (photoPath != "") {
            Uri assetUri = Uri.parse(photoPath);
            if (assetUri != null) {
                String filename = assetUri.getLastPathSegment();
                String extension = filename.substring(filename.lastIndexOf("."));
                String savedName;

                if (isWallpaper) {
                    if ((filename == null) || ("".equals(filename))) {
                        filename = "wallpaper";
                        extension = ".jpg";
                        savedName = "wallpaper";
                    } else {
                        extension = filename.substring(filename.lastIndexOf("."));
                        savedName = "wallpaper";
                    }
                } else {
                    if ((filename == null) || ("".equals(filename))) {
                        filename = "image";
                        extension = ".jpg";
                        savedName = "image";
                    } else {
                        savedName = filename;
                    }
                }
                File picturesDir;

                // Below API 8 getExternalStoragePublicDirectory is not available, so the Pictures
                // path is assembled by hand under the external storage root.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
                    picturesDir = new File(Environment.getExternalStoragePublicDirectory(
                            Environment.DIRECTORY_PICTURES),
                            File.separator + "Yin Yang Wallpapers");
                } else {
                    picturesDir = new File(Environment.getExternalStorageDirectory() +
                            File.separator + "Pictures" + File.separator + "Yin Yang Wallpapers");
                }
                // The folder is created on first use so that uniqueFileName and FileOutputStream
                // have a directory to work in.
                if (!picturesDir.exists()) {
                    picturesDir.mkdirs();
                }
                String path = picturesDir.getAbsolutePath();
                if (path != null) {
                    path = uniqueFileName(path, savedName, extension);
                }
                File file = null;

                if (path != null) {
                    uri = Uri.parse(path);
                    if (uri != null) {
                        file = new File(uri.getPath());
                    }
                }
                if (file != null) {
                    AssetFileDescriptor fd;
                    try {
                        // openFd works only for assets stored uncompressed in the package; for
                        // others it throws an IOException, which lands in the catch below.
                        fd = getResources().getAssets().openFd(photoPath);
                        copyAsset(fd, file);
                        // The scan broadcast lets MediaStore index the new file, which
                        // findOrInsertMediaUri then looks up by its path.
                        Intent scanIntent =
                                new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri);
                        sendBroadcast(scanIntent);

                    }catch (IOException e) {
                        e.printStackTrace();
                        // Removes whatever part of the copy was written before the failure.
                        file.delete();
                    }
                }
            }
        }
        return uri;
    }

    /**
     * Looks up the MediaStore image row whose DATA column equals the file's absolute path and
     * builds a content Uri from its _ID; for example, id 42 gives EXTERNAL_CONTENT_URI/42. If no
     * row matches and the file exists, it inserts a row holding only DATA and returns the new Uri.
     * Otherwise it returns null.
     */
    private static Uri findOrInsertMediaUri(Context context, File file) {
        Uri fileUri = null;

        String filePath = file.getAbsolutePath();
        ContentResolver resolver = context.getContentResolver();
        Cursor cursor = resolver.query(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[]{
                        MediaStore.Images.ImageColumns._ID
                },
                MediaStore.Images.ImageColumns.DATA+"=? ",
                new String[]{
                        filePath
                },
                null);
        // The query may return null when the provider is unavailable; a non-null cursor is closed
        // whether or not a row matched.
        if (cursor != null) {
            if(cursor.moveToFirst()) {
                int imageId = cursor.getInt(cursor.getColumnIndex(MediaStore.Images.ImageColumns._ID));
                fileUri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                        String.valueOf(imageId));
            }
            cursor.close();
        }
        // A row is inserted only for a file that exists, so a missing file yields null and
        // setPictureAs then skips the chooser.
        if (fileUri == null) {
            if (file.exists()) {
                ContentValues values = new ContentValues();
                values.put(MediaStore.Images.Media.DATA, filePath);
                fileUri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            }
        }
        return fileUri;
    }

    private static String uniqueFileName(String directory, String filename, String extension) {
        String newFilename = filename + extension;
        File file = new File(directory, newFilename);
        int counter = 0;

        while (file.exists()) {
            counter++;
            newFilename = filename + counter + extension;
            file = new File(directory, newFilename);
        }
        return "file://" + directory + File.separator + newFilename;
    }

    /**
     * Streams the asset into the file in 8 KB chunks and rethrows any IOException, so
     * copyAssetToPictures can delete the partial file.
     */
    private static void copyAsset(AssetFileDescriptor fd, File file) throws IOException {
        InputStream in = null;
        OutputStream out = null;

        try {
            byte[] buf = new byte[8192];
            in = new BufferedInputStream(fd.createInputStream());
            out = new BufferedOutputStream(new FileOutputStream(file));
            int len;

            // read returns -1 at end of stream, and the last chunk is usually shorter than the
            // buffer, so only len bytes are written each time.
            while ((len = in.read(buf)) != -1) {
                out.write(buf, 0, len);
            }
        } catch (IOException e) {
            e.printStackTrace();
            throw e;
        } finally {
            // Both streams are closed whether the copy succeeded or not; a failure while closing
            // is also rethrown to the caller.
            try {
                if (in != null) {
                    in.close();
                }
                if (out != null) {
                    out.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
                throw e;
            }
        }
    }

    /**
     * Maps a grid index into R.array.Gallery33953_photo_files; entry "a.jpg" gives
     * "Gallery33953/gallery_0/a.jpg", and an empty entry gives "", which callers treat as no
     * photo. The adapter builds its thumbnails from a different array by the same position, so
     * both arrays must list the photos in the same order.
     */
    private String getPhotoPath(int photoIndex) {
        String[] photoFiles = getResources().getStringArray(R.array.Gallery33953_photo_files);

        String photoPath = "";
        if (!"".equals(photoFiles[photoIndex])) {
            photoPath = "Gallery33953/gallery_0/" + photoFiles[photoIndex];
        }
        return photoPath;
    }

    /**
     * Below API 9, when IntentFallbackHelper reports no set-as support, the asset is streamed
     * straight into WallpaperManager. Every other case goes through setPictureAs, which lets the
     * user pick a handler.
     */
    private void setAsWallpaper(int photoIndex) {
        if (wallpaperEnabled) {
            if ((Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD) && (!IntentFallbackHelper.supportsSetAs())) {
                String photoPath = getPhotoPath(photoIndex);

                if (photoPath != "") {
                    try {
                        // Raised before setStream because the WALLPAPER_CHANGED broadcast can
                        // arrive at any time afterwards, and WallpaperReceiver only toasts while
                        // this is true.
                        wallpaperPending = true;
                        InputStream ims = getResources().getAssets().open(photoPath);
                        WallpaperManager.getInstance(this).setStream(ims);
                        ims.close();
                        getActivityTitleForAnalytics();
                        Analytics.logEvent("Photo", "Set as wallpaper", photoPath);
                        Analytics.logEvent("Photo", "Set as wallpaper");
                 } catch (IOException e) {
                        // Cleared so that an unrelated wallpaper change later on does not show the
                        // success toast.
                        wallpaperPending = false;
                        Toast.makeText(this,
                            R.string.failed_to_set_wallpaper,
                            Toast.LENGTH_LONG).show();
                    }
                }
            } else {
                setPictureAs(photoIndex);
            }
        }
    }

    /**
     * Copies the asset to Pictures, resolves the copy to a MediaStore content Uri, and sends
     * ACTION_ATTACH_DATA through a chooser so the user can pick a handler such as a wallpaper or
     * contact-photo setter. Nothing is started when no content Uri can be found or inserted.
     */
    private void setPictureAs(int photoIndex) {
        if (wallpaperEnabled) {
            String photoPath = getPhotoPath(photoIndex);

            if (photoPath != "") {
                Uri uri = copyAssetToPictures(photoIndex, wallpaperEnabled);
                Uri fileUri = findOrInsertMediaUri(this, new File(uri.getPath()));
                if (fileUri != null) {
                    Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
                    intent.setDataAndType(fileUri, "image/*");
                    intent.putExtra("mimeType", "image/*");
                    // The grant flags let the chosen app open the MediaStore Uri, which it could
                    // not otherwise read.
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

                    Intent chooser = Intent.createChooser(intent, getString(R.string.set_as_chooser_title));
                    chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    getActivityTitleForAnalytics();
                    Analytics.logEvent("Photo", "Set picture as", photoPath);
                    Analytics.logEvent("Photo", "Set picture as");
                    try {
                        startActivity(chooser);
                    } catch (ActivityNotFoundException e) {
                        // With no app to handle the chooser, the helper's fallback UI is shown if
                        // available; otherwise it drops to the same direct WallpaperManager path
                        // as setAsWallpaper.
                        if (IntentFallbackHelper.canShowFallback()) {
                            IntentFallbackHelper.showFallback(this);
                        } else {
                            try {
                                if (photoPath != "") {
                                    try {
                                        wallpaperPending = true;
                                        InputStream ims = getResources().getAssets().open(photoPath);
                                        WallpaperManager.getInstance(this).setStream(ims);
                                        ims.close();
                                        getActivityTitleForAnalytics();
                                        Analytics.logEvent("Photo", "Set as wallpaper", photoPath);
                                        Analytics.logEvent("Photo", "Set as wallpaper");
                                    } catch (IOException ex) {
                                        wallpaperPending = false;
                                        Toast.makeText(this,
                                                R.string.failed_to_set_wallpaper,
                                                Toast.LENGTH_LONG).show();
                                    }
                                }
                            } catch (NullPointerException f) {
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Called from PhotoViewHolder.onClick with the tapped adapter position, which is -1
     * (RecyclerView.NO_POSITION) if the holder is no longer bound; that value is passed on
     * unchanged. The target class is looked up by name, so a missing class quietly does nothing.
     */
    @Override
    public final void onPosition(int position) {
        try {
            final Intent newIntent = new Intent(this,
                Class.forName("com.mivorio.dev230101.app331211.Gallery33953_Content"));
            /* FLAG_ACTIVITY_CLEAR_TOP clears any previous activities above the next activity. */
            newIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // The content activity receives the tapped position under the "index_position" extra.
            newIntent.putExtra("index_position", position);

            ActivityLauncher.launch(this, newIntent);
        } catch (ClassNotFoundException e) {
            // Content activity class not found; do nothing.
        }
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Gallery33953_activity_title);
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        return "Photo Index";
    }

    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    @Override
    public String[] getParentClassNamesArray() {
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected boolean isDetailActivity() {
        return false;
    }

    /**
     * The up/parent navigation is offered only when the material theme is in use.
     */
    @Override
    protected boolean isParentReachable() {
        return themeHelper.hasTheme(this, "material");
    }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * The item id carries the photo index and the group id selects the action, both set by
     * PhotoViewHolder.onCreateContextMenu. Group 1 runs the wallpaper flow, group 3 shares, and
     * group 2 is consumed with no action. An index of -1, or any other group, goes to the
     * superclass.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        int index = item.getItemId();

        if (index != -1) {
            switch (item.getGroupId()) {
                case 1: {
                    if (wallpaperEnabled) {
                        // The request code and index are stored before any branch, so whichever
                        // path grants the permission can resume with them.
                        pendingPermissionRequest = 2;
                        pendingItemId = index;
                        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) !=
                                PackageManager.PERMISSION_GRANTED) {

                            // Should we show an explanation?
                            if (!ActivityCompat.shouldShowRequestPermissionRationale(this,
                                    Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                                ActivityCompat.requestPermissions(this,
                                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                        pendingPermissionRequest);
                            } else {
                                String message = getString(R.string.file_save_permission_request);

                                DialogInterface.OnClickListener listener =
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                switch (which) {
                                                    case DialogInterface.BUTTON_POSITIVE: {
                                                        // Yes Button tapped
                                                        ActivityCompat.requestPermissions(Gallery33953.this,
                                                                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                                                pendingPermissionRequest);
                                                        break;
                                                    }
                                                }
                                            }
                                        };
                                new android.support.v7.app.AlertDialog.Builder(this).setMessage(message).setPositiveButton(android.R.string.ok, listener)
                                        .setNegativeButton(android.R.string.cancel, listener).create().show();
                            }
                        } else {
                            // Permission is already held, so the wallpaper is set at once without
                            // a callback.
                            setAsWallpaper(pendingItemId);
                        }
                    }
                    return true;
                }
                case 2: {
                    return true;
                }
                // Shares the asset through the app's asset content provider: the Uri is the
                // provider authority followed by the asset path, for example
                // ".../FileAssetProvider/Gallery33953/gallery_0/a.jpg". The type is fixed to
                // image/jpeg, and an empty photo path starts no chooser.
                case 3: {
                    if (shareEnabled) {
                        Intent sendIntent = null;

                        if (shareEnabled) {
                            Intent intent = new Intent(Intent.ACTION_SEND);
                            intent.setType("image/jpeg");
                            String photoPath = getPhotoPath(index);
                            if (photoPath != "") {
                                intent.putExtra(
                                    Intent.EXTRA_STREAM,
                                    Uri.parse("content://com.mivorio.dev230101.app331211.provider.FileAssetProvider/"
                                            .concat(photoPath)));
                                sendIntent = Intent.createChooser(intent, getString(R.string.share_using));
                            }
                        }
                        if (sendIntent != null) {
                            startActivity(sendIntent);
                        }
                    }
                    return true;
                }
            }
        }
        return super.onContextItemSelected(item);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Listens for WALLPAPER_CHANGED so WallpaperReceiver can confirm a wallpaper this activity
        // set; the registration is paired with unregisterReceiver in onDestroy.
        IntentFilter filter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
        registerReceiver(wallpaperReceiver, filter);

        if (categoryId == -1) {
            categoryId = IdProvider.getId(this);
        }
        setToolbarTitle(R.string.Gallery33953_activity_title);

        recyclerView = findViewById(R.id.recycler);

        if (recyclerView != null) {

            // Thumbnails start at a third of the shorter side, and the column count is rounded up
            // to fill the width. At 1000x1920: min(333, 640)=333, 1000/333=3, and 3 < 3.003 gives
            // 4 columns, then 1000/4=250 px. At 1080x1920: 360 px, exactly 3 columns, and the size
            // stays 360.
            Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();

            /* Image size is based on min of width and height, while column count is based on width. */
            thumbnailSize =  Math.min(display.getWidth() /3, display.getHeight() /3);
            columnCount =  display.getWidth() / thumbnailSize;

            if (columnCount < ((double) display.getWidth() / (double) thumbnailSize)) {
                columnCount = columnCount + 1;
            }

            thumbnailSize = display.getWidth() / columnCount;

            // Fixed size is allowed because the item count comes from a resource array and never
            // changes while the screen is shown.
            recyclerView.setHasFixedSize(true);

            switch (layoutMode) {
                case 0 : {
                    layoutManager = new LinearLayoutManager(this);
                    break;
                }
                case 1 : {
                    layoutManager = new GridLayoutManager(this, columnCount);
                    break;
                }
                default : {
                    layoutManager = new LinearLayoutManager(this);
                    break;
                }
            }
            recyclerView.setLayoutManager(layoutManager);

            adapter = new PhotoAdapter(this, thumbnailSize, this);
            // Spacing decoration is added only in grid mode, where the cells sit side by side.
            if (layoutMode == 1) {
                RecyclerView.ItemDecoration grid = new GridSpacingDecoration(this, 4.0F);
                recyclerView.addItemDecoration(grid);
            }
            recyclerView.setAdapter(adapter);
        }

        // The ad layout is looked up independently of the recycler, so the ad still loads when the
        // recycler is absent.
        final LinearLayout topAdLayout = findViewById(R.id.contentAdLayout);
        AdLoader.loadAd(this, topAdLayout);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Repeats the ad load into the same layout once the superclass signals that delayed loading
     * may proceed.
     */
    @Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();
        final LinearLayout topAdLayout = findViewById(R.id.contentAdLayout);
        AdLoader.loadAd(this, topAdLayout);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregisters the receiver from onCreate; Android throws IllegalArgumentException if a
        // receiver that is not registered is unregistered.
        unregisterReceiver(wallpaperReceiver);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    /*** called when activity moves to the background */
    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Only request code 2 is handled here. It proceeds when the first result is a grant; an empty
     * result array, as when the prompt is dismissed, does nothing. Other codes go to the
     * superclass.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            case 2:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setAsWallpaper(pendingItemId);
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /***  called when activity moves to the foreground */
    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    protected void setContentView() {
        // The layout must provide R.id.recycler and R.id.contentAdLayout for onCreate; a missing
        // recycler is tolerated and simply leaves the grid unbuilt.
        setContentView(R.layout.photo_index_main);
    }

    /**
     * An inner, non-static class so it can read and clear the activity's wallpaperPending. Each
     * pending request produces at most one success toast, and changes made while the flag is false
     * show nothing.
     */
    final class WallpaperReceiver extends BroadcastReceiver {

        @Override
        public final void onReceive(Context context, Intent intent) {
            if (wallpaperPending) {
                Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
                wallpaperPending = false;
            }
        }
    }

    /**
     * Binds one square cell per entry in R.array.Gallery33953_photo_index_files. It is static, so
     * it reaches the activity only through the PositionListener passed in.
     */
    public static final class PhotoAdapter extends RecyclerView.Adapter {

        private ImageLoader thumbnailCache = null;
        int photoArrayId =  R.array.Gallery33953_photo_index_files;
        private final LayoutInflater inflater;
        Resources resources;
        String[] photoFiles;
        private int thumbnailSize;
        private PositionListener clickListener;

        /**
         * Constructs a new photo adapter.
         *
         * @param context The calling activity.
         */
        public PhotoAdapter(Context context, int imageSize, PositionListener listener) {
            inflater = LayoutInflater.from(context);
            // Thumbnails come from the shared ImageLoader instance, which is returned for the
            // given context.
            thumbnailCache = ImageLoader.getInstance(context);
            resources = context.getResources();
            photoFiles = resources.getStringArray(photoArrayId);
            this.thumbnailSize = imageSize;
            clickListener = listener;
        }

        @Override
        public final int getItemCount() {
            return photoFiles.length;
        }

        @Override
        public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            PhotoViewHolder photoHolder = (PhotoViewHolder) holder;
            if (photoHolder != null) {
                if (photoHolder.thumbnail != null) {
                    ImageView thumbnail = photoHolder.thumbnail;

                    // Uses the same asset folder prefix as getPhotoPath, but takes the name from
                    // the thumbnail array at the same position.
                    String filename = "Gallery33953/gallery_0/" + photoFiles[position];

                    ThumbnailLoadTask task = new ThumbnailLoadTask(thumbnail, filename);
                    // The tag records which file this recycled view is currently bound to; it is
                    // cleared when the cache hands back a drawable straight away.
                    thumbnail.setTag(filename);

                    BitmapDrawable drawable = this.thumbnailCache.loadDrawable(filename, task);
                    if (drawable != null) {
                        thumbnail.setImageDrawable(drawable);
                        thumbnail.setTag(null);
                    }
                }
            }
        }

        @Override
        public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.index_grid_entry, parent, false);

            // Each holder receives the cell size computed in onCreate and the listener that opens
            // the tapped photo.
            return new PhotoViewHolder(v, thumbnailSize, clickListener);
        }

        /**
         * Forwards taps to the listener and builds the long-press menu. The menu listener is
         * registered only when wallpaper or share is enabled, so with both off a long press shows
         * nothing.
         */
        public static final class PhotoViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnCreateContextMenuListener {
            ImageView thumbnail = null;
            private PositionListener listener;

            public PhotoViewHolder(View itemView, int imageSize, PositionListener listener) {
                super(itemView);
                this.listener = listener;

                itemView.setOnClickListener(this);
                if ((wallpaperEnabled) || (shareEnabled)) {
                    itemView.setOnCreateContextMenuListener(this);
                }
                thumbnail = itemView.findViewById(R.id.thumbnail);
                if (thumbnail != null) {
                    // The thumbnail is forced to a square of imageSize pixels, so the cells fill
                    // the row width computed in onCreate.
                    thumbnail.setLayoutParams(new LinearLayout.LayoutParams(imageSize, imageSize));
                }
            }

            @Override
            public final void onClick(View view) {
                if (listener != null) {
                    listener.onPosition(getAdapterPosition());
                }
            }

            /**
             * Each item's id is the holder's adapter position and its group is the action (1 for
             * wallpaper, 3 for share), which is exactly what onContextItemSelected decodes. Only
             * the enabled actions are added.
             */
            @Override
            public final void onCreateContextMenu(ContextMenu menu, View view,
                                                  ContextMenu.ContextMenuInfo menuInfo) {
                int index = getAdapterPosition();

                menu.setHeaderTitle(R.string.photo_context_menu_title);
                if (wallpaperEnabled) {
                    menu.add(1, index, 0,
                        R.string.photo_context_menu_wallpaper);
                }
                if (shareEnabled) {
                    menu.add(3, index, 0,
                        R.string.photo_context_menu_share);
                }
            }
        }
    }
}
