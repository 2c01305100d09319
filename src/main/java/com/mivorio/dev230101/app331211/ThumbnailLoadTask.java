/*
 * Decodes an asset in two passes: a bounds-only pass chooses a power-of-two sample size against
 * the view size read at construction, then a full pass produces the bitmap. On the main thread the
 * result always goes into ImageLoader's cache, but it goes onto the view only while the tag still
 * names the asset, so recycled views never show another cell's image.
 */
package com.mivorio.dev230101.app331211;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;

/**
 * Decodes an asset off the main thread, caches it in ImageLoader and shows it on the view while
 * the view's tag still names that asset.
 */
public class ThumbnailLoadTask extends AsyncTask<Void, Void, BitmapDrawable> {

    private final ImageView imageView;
    private final String assetPath;
    // The view's laid-out size, 0 before its first layout.
    private final int width;
    private final int height;

    public ThumbnailLoadTask(ImageView imageView, String assetPath) {
        this.imageView = imageView;
        this.assetPath = assetPath;
        // The size is read once, at construction; a task built before the view's first layout
        // decodes at full size.
        width = imageView.getWidth();
        height = imageView.getHeight();
    }

    @Override
    protected BitmapDrawable doInBackground(Void... params) {
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            if (width > 0 && height > 0) {
                options.inJustDecodeBounds = true;
                decode(options);
                options.inJustDecodeBounds = false;
                // Halve until the image fits the view.
                options.inSampleSize = 1;
                // A 640×480 image in a 40×40 view stops at 16: 640/8 = 80 is still too wide, while
                // 640/16 = 40 and 480/16 = 30 both fit.
                while (options.outWidth / options.inSampleSize > width
                        || options.outHeight / options.inSampleSize > height) {
                    options.inSampleSize *= 2;
                }
            }
            Bitmap bitmap = decode(options);
            return bitmap == null ? null : new BitmapDrawable(imageView.getResources(), bitmap);
        } catch (IOException e) {
            return null;
        }
    }

    private Bitmap decode(BitmapFactory.Options options) throws IOException {
        // Each pass reopens the asset because the first decode consumes the stream; the finally
        // block closes it even when decoding throws.
        InputStream in = imageView.getContext().getAssets().open(assetPath);
        try {
            return BitmapFactory.decodeStream(in, null, options);
        } finally {
            in.close();
        }
    }

    @Override
    protected void onPostExecute(BitmapDrawable drawable) {
        if (drawable != null) {
            // The drawable is cached even when the view has moved on, so the next request for this
            // path is a hit.
            ImageLoader.getInstance(imageView.getContext()).put(assetPath, drawable);
            if (assetPath.equals(imageView.getTag())) {
                imageView.setImageDrawable(drawable);
            }
        }
    }
}
