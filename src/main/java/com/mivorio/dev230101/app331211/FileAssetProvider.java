/*
 * Serves files bundled in the app's assets to other components by content URI, read-only. Each
 * URI's path, minus its first character, names the asset, and the AssetManager fetched in onCreate
 * is shared by the open and query methods. The two open methods return a descriptor for that asset
 * and turn any IOException into a FileNotFoundException, while query describes it in a one-row
 * cursor. Every asset is reported as image/jpeg whatever its contents, and insert, update and
 * delete change nothing.
 */
package com.mivorio.dev230101.app331211;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.provider.OpenableColumns;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * Provides access to files in the assets folder through content URIs.
 */
public class FileAssetProvider extends ContentProvider {

    private AssetManager assetManager;

    /**
     * Formats a string resource with the URI as its argument, through the application singleton
     * rather than this provider's context.
     */
    private static String getOpenErrorMessage(Uri uri) {
        return MivorioApplication.getInstance().getString(R.string.unable_to_open_file, uri);
    }

    @Override
    public String getType(Uri uri) {
        return "image/jpeg";
    }

    @Override
    public boolean onCreate() {
        assetManager = getContext().getAssets();
        return true;
    }

    /**
     * For example, path "/img/a.jpg" opens asset "img/a.jpg"; the mode is not consulted.
     */
    @Override
    public AssetFileDescriptor openAssetFile(Uri uri, String mode) throws FileNotFoundException {
        // Decode the assets path
        String assetName = uri.getPath().substring(1); // strip leading /
        if (assetName == null)
            throw new FileNotFoundException(getOpenErrorMessage(uri));

        try {
            return assetManager.openFd(assetName);
        } catch (IOException e) {
            throw new FileNotFoundException(getOpenErrorMessage(uri));
        }
    }

    /**
     * Returns no descriptor, so reads must go through openAssetFile.
     */
    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) {
        return null;
    }

    /**
     * Opens the same asset as openAssetFile; the MIME filter and options do not narrow the result.
     */
    @Override
    public AssetFileDescriptor openTypedAssetFile(Uri uri, String mimeTypeFilter, Bundle opts)
            throws FileNotFoundException {

        // Decode the assets path
        String assetName = uri.getPath().substring(1); // strip leading /
        if (assetName == null)
            throw new FileNotFoundException(getOpenErrorMessage(uri));

        try {
            return assetManager.openFd(assetName);
        } catch (IOException e) {
            throw new FileNotFoundException(getOpenErrorMessage(uri));
        }
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {

        // Decode the assets path
        String assetName = uri.getPath().substring(1); // strip leading /

        // Stays zero when the asset cannot be opened, so zero means an unknown size as well as an
        // empty asset.
        long length = 0;
        if (assetName != null) {
            AssetFileDescriptor fd;
            try {
                fd = assetManager.openFd(assetName);
                if (fd != null) {
                    length = fd.getLength();
                    try {
                        // Only the length is needed, so the descriptor is closed at once, and a
                        // failed close is ignored.
                        fd.close(); // No need to reopen the asset so close immediately
                    } catch (IOException e) {
                    }
                }
            } catch (IOException e) {
                // don't report size
            }
        }
        // SIZE is included only for a nonzero length, so a cursor for an unopenable asset has
        // three columns instead of four.
        String columns[] = length == 0 ? new String[]{
                OpenableColumns.DISPLAY_NAME,
                MediaStore.MediaColumns.MIME_TYPE,
                MediaStore.MediaColumns.DATA} : new String[]{
                OpenableColumns.DISPLAY_NAME,
                OpenableColumns.SIZE,
                MediaStore.MediaColumns.MIME_TYPE,
                MediaStore.MediaColumns.DATA};
        MatrixCursor cursor = new MatrixCursor(columns);
        // The URI's last segment serves as both display name and DATA; for "/img/a.jpg" that is
        // "a.jpg", not the full asset path.
        cursor.addRow(length == 0 ? new Object[]{uri.getLastPathSegment(), "image/jpeg", uri.getLastPathSegment()} : new Object[]{
                uri.getLastPathSegment(),
                length,
                "image/jpeg",
                uri.getLastPathSegment()});
        return cursor;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }
}
