/*
 * Lists DVIR forms as rows with a name and an optional thumbnail. Each row first shows a default
 * bitmap; when thumbnails are enabled, a form with a non-negative id and attached media gets its
 * first media item loaded asynchronously through ImageLoadTask, which reports back to
 * onImageLoaded, while any other form gets a bundled image matched by name from resource arrays.
 * Both paths share one bitmap cache keyed by list position, and each thumbnail view's tag holds
 * the position it currently shows so late results can be checked against it.
 */
package com.solnonia.drivertraq.dvir;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.collection.LongSparseArray;

import com.solnonia.hvat.adapter.ArrayAdapterBase;
import com.solnonia.vtlib.R;
import com.solnonia.vtlib.media.Media;
import com.solnonia.vtlib.model.impl.DvirForm;
import com.solnonia.vtlib.util.ImageLoadTask;

import java.util.List;

public class DvirFormAdapter extends ArrayAdapterBase<DvirForm> implements ImageLoadTask.OnImageLoadedListener {

    private LayoutInflater inflater;
    /**
     * Keyed by adapter position, not by form id, and shared by the media and bundled-image paths.
     */
    private LongSparseArray<Bitmap> bitmapCache;
    /**
     * Also read when a ViewHolder is built, where it sets the thumbnail view's visibility once per
     * inflated row.
     */
    private boolean thumbnailsEnabled = false;
    private Bitmap defaultBitmap;

    @Override
    public DvirForm getItem(int position) {
        return getForm(position);
    }

    public DvirFormAdapter(Context context, List<DvirForm> forms) {
        super(context, 0, forms);
        inflater = LayoutInflater.from(context);
        bitmapCache = new LongSparseArray<Bitmap>();
        defaultBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.default_forms_default_image);
    }

    public List<DvirForm> getForms() {
        return objects;
    }

    /**
     * Returns this so it can be chained after the constructor; set it before rows are inflated,
     * since existing holders set visibility only when constructed.
     */
    public DvirFormAdapter setThumbnailsEnabled(boolean thumbnailsEnabled) {
        this.thumbnailsEnabled = thumbnailsEnabled;
        return this;
    }

    public DvirForm getForm(int position) {
        return super.getItem(position);
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return getView(position, convertView, parent);
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {

        final ViewHolder viewHolder;
        if (view == null) {
            view = inflater.inflate(R.layout.layout_form_item, parent, false);
            viewHolder = new ViewHolder(view);
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }

        DvirForm form = getForm(position);
        viewHolder.name.setText(form.getName());
        viewHolder.thumbnail.setTag(position); //This will store the current position value in the tag so we can check in onImageLoaded if this position is the same.

        // The default goes in first so a recycled view does not keep showing the previous row's
        // thumbnail while a load is pending.
        viewHolder.thumbnail.setImageBitmap(defaultBitmap);
        if (thumbnailsEnabled) {
            // Example: a form with id 5 and two media items loads media item 0; a form with id -1,
            // or with no media, falls back to a name-matched bundled image.
            if (form.getId() > -1L && form.getMedia().size() > 0) {
                loadMediaThumbnail(getForm(position).getMedia().get(0), viewHolder.thumbnail, position);
            } else {
                loadFormImage(form, viewHolder.thumbnail, position);
            }
        }
        return view;
    }

    private void loadFormImage(DvirForm form, ImageView imageView, long position) {
        Resources res = inflater.getContext().getResources();

        String[] names = res.getStringArray(R.array.appBasedDefaultInspectionForms_names);
        TypedArray images = res.obtainTypedArray(R.array.appBasedDefaultInspectionForms_images);

        Bitmap b = bitmapCache.get(position);

        if (b == null) {
            //Default image if we don't find an image for the form
            b = defaultBitmap;

            //Get the right thumbnail and set it
            for (int i = 0; i < names.length; i++) {
                // Names and images are parallel arrays, so the name at index i pairs with the
                // image at index i; names compare ignoring case, and no match keeps the default
                // bitmap.
                if (names[i].equalsIgnoreCase(form.getName())) {
                    b = BitmapFactory.decodeResource(res, images.getResourceId(i, 0));
                    break;
                }
            }

            //Save it in thumbnail cache
            bitmapCache.put(position, b);

            //Set it
            imageView.setImageBitmap(b);
        } else {
            imageView.setImageBitmap(b);
        }

        // The TypedArray is obtained on every call, cached or not, so it is recycled on both
        // branches.
        images.recycle();
    }

    @Override
    public void onImageLoaded(Bitmap b, Media media, ImageView imageView) {
        // Cache keys are positions, so a result for a recycled view is dropped when its media
        // does not belong to the position the view now shows.
        long position = Long.parseLong(imageView.getTag().toString());
        // Drops a result whose tagged position is past the end of a list that has since shrunk.
        if (position >= getCount()) {
            return;
        }
        List<Media> formMedia = getForm((int) position).getMedia();
        if (formMedia.isEmpty() || !formMedia.get(0).equals(media)) {
            return;
        }

        if (bitmapCache.get(position) == null) {
            bitmapCache.put(position, b);
        }

        imageView.setImageBitmap(bitmapCache.get(position));
    }

    private void loadMediaThumbnail(Media media, ImageView imageView, long position) {
        if (bitmapCache.get(position) == null) {
            ImageLoadTask imageLoadTask = new ImageLoadTask(media, imageView);
            // Runs asynchronously with the position as its argument; the bitmap comes back through
            // onImageLoaded.
            imageLoadTask.execute(position);
            imageLoadTask.setListener(this);
        } else {
            imageView.setImageBitmap(bitmapCache.get(position));
            imageView.setVisibility(thumbnailsEnabled ? View.VISIBLE : View.GONE);
        }
    }


    /**
     * Kept on each row's tag so a recycled row skips the findViewById lookups.
     */
    private class ViewHolder {
        TextView name;
        ImageView thumbnail;

        public ViewHolder(View view) {
            thumbnail = (ImageView) view.findViewById(R.id.ivFormThumbnail);
            name = (TextView) view.findViewById(R.id.tvFormName);
            thumbnail.setVisibility(thumbnailsEnabled ? View.VISIBLE : View.GONE);
        }
    }
}
