/*
 * Decodes a media item's image off the UI thread, rotates it by the media's rotation, and hands
 * the bitmap to an optional listener together with the media and the target ImageView. The view is
 * held weakly and its id is captured at construction. Delivery is skipped if the view has been
 * collected or now has a different id.
 */
package com.solnonia.vtlib.util;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.widget.ImageView;

import com.solnonia.vtlib.media.Media;
import com.solnonia.vtlib.media.MediaUtils;

import java.lang.ref.WeakReference;

/**
 *  Asynchronous task to load small bitmap thumbnails for media
 */

public class ImageLoadTask extends AsyncTask<Long, Void, Bitmap> {
    private Media media;
    private int viewId;
    private OnImageLoadedListener listener;
    private WeakReference<ImageView> imageViewRef;

    public interface OnImageLoadedListener {
        void onImageLoaded(Bitmap bitmap, Media media, ImageView imageView);
    }

    public ImageLoadTask(Media media, ImageView imageView) {
        super();
        imageViewRef = new WeakReference<ImageView>(imageView);
        viewId = imageView.getId();
        this.media = media;
    }

    /**
     * The listener is read only in deliverResult, so it must be set before the task finishes for
     * the bitmap to reach it.
     */
    public void setListener(OnImageLoadedListener listener) {
        this.listener = listener;
    }

    @Override
    protected Bitmap doInBackground(Long... thumbnailIdArray) {
        return decodeThumbnail(thumbnailIdArray);
    }

    protected Bitmap decodeThumbnail(Long... thumbnailIdArray) {
        // Decode a downsampled bitmap, then apply the media's rotation.
        int rotation = MediaUtils.getRotation(media);
        return MediaUtils.rotateBitmap(MediaUtils.decodeSampledBitmap(media.getAbsolutePath(), 200), rotation);
    }

    @Override
    protected void onPostExecute(Bitmap bitMap) { deliverResult(bitMap); }

    protected void deliverResult(Bitmap bitMap) {
        super.onPostExecute(bitMap);
        // This runs on the UI thread after decoding. A view whose id changed after the task
        // started gets no callback, and neither does one that has been collected.
        if ((null != imageViewRef) && (null != imageViewRef.get()) && (viewId == imageViewRef.get().getId())) {
            if (null != listener) listener.onImageLoaded(bitMap, this.media, imageViewRef.get());
        }
    }
}
