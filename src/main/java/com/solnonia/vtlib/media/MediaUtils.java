/*
 * Bitmap and file helpers for captured media: timestamped image or video locations under the
 * public pictures folder, file deletion, EXIF rotation, and bitmap decoding, scaling and rotating.
 * saveRotatedImageAsync chains these on an AsyncTask: read the rotation, decode to about 100000
 * pixels, rotate upright, then overwrite the original file as a JPEG. The result reaches
 * OnImageSavedListener only when the Context passed in implements it.
 */
package com.solnonia.vtlib.media;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import com.crashlytics.android.Crashlytics;
import com.solnonia.vtlib.permission.Permission;
import com.solnonia.vtlib.permission.PermissionRequester;
import com.solnonia.vtlib.util.FileStorageUtils;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;

/**
 * Utility class for media actions such as viewing or capturing.
 */

public class MediaUtils {

    /**
     * Log tag prefix; getOutputMediaFileName appends its method name to it.
     */
    private static String logTag = "com.solnonia.vtlib.media.a";

    /**
     * Lowers a bitmaps' resolution by subsampling the given image file.
     *
     * @param imagePath of the image to decode.
     * @param factor    divisor of the larger image dimension that gives the sample size.
     * @return bitmap of the image decoded at the given subsample/reduced size.
     */
    public static Bitmap decodeSampledBitmap(String imagePath, int factor) {
        final File imgFile = new File(imagePath);

        final BitmapFactory.Options options = new BitmapFactory.Options();
        // First pass reads only the dimensions, without allocating pixels; an unreadable file
        // leaves them at -1 and the method returns null below.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(imgFile.getPath(), options);

        if (options.outWidth == -1 || options.outHeight == -1) {
            return null;
        }

        // Calculate sample size.
        final int originalSize = (options.outHeight > options.outWidth) ? options.outHeight : options.outWidth;
        final BitmapFactory.Options sampleOptions = new BitmapFactory.Options();
        // Integer division: a 4000x3000 image with factor 1000 gives 4, so the result is about
        // 1000x750; the decoder rounds a sample size down to a power of two and treats values
        // below 1 as 1, and factor must not be zero or the division throws ArithmeticException.
        sampleOptions.inSampleSize = originalSize / factor;

        // Decode again with inSampleSize set.
        return BitmapFactory.decodeFile(imgFile.getPath(), sampleOptions);
    }

    public static Uri createOutputUri(Context context, MediaType mediaType) {
        String fileLoc = getOutputMediaFileName(mediaType);
        if (fileLoc == null) {
            return null;
        }
        File file = new File(fileLoc);
        return FileStorageUtils.INSTANCE.getFileUri(context, file);
    }

    /**
     * Returns null when the pictures directory cannot be created; createOutputUri then returns
     * null.
     */
    private static String getOutputMediaFileName(MediaType mediaType) {
        File dir = new File(
                Environment.getExternalStoragePublicDirectory(
                        Environment.DIRECTORY_PICTURES), "SolnoNia");

        // Create the storage directory if it does not exist.
        if (!dir.exists()) {
            if (!dir.mkdirs()) {
                Log.e(logTag + ".getOutputMediaFileName", "failed to create directory");
                return null;
            }
        }

        // Names are unique only to the second, so two captures of the same type within one second
        // get the same path.
        String timeStamp = DateTimeFormat.forPattern("yyyy-MM-dd-HH.mm.ss").print(DateTime.now());
        String mediaFileName;
        // Every type but IMAGE, including a null type, gets the VID_ prefix and the .mp4
        // extension.
        if (mediaType == MediaType.IMAGE) {
            mediaFileName = dir.getPath() + File.separator + "IMG_" + timeStamp + ".jpg";
        } else {
            mediaFileName = dir.getPath() + File.separator + "VID_" + timeStamp + ".mp4";
        }

        return mediaFileName;
    }

    public static boolean deleteFile(String filePath) {
        if (TextUtils.isEmpty(filePath)) {
            return false;
        }
        File file = new File(filePath);
        // False for a missing file as well as for one that could not be deleted; null or empty
        // paths return false above without touching the file system.
        return file.exists() && file.delete();
    }

    public static int getRotation(Media mediaDailyDoc) {
        int rotation = 0;
        try {
            ExifInterface ei = new ExifInterface(mediaDailyDoc.getAbsolutePath());
            // Missing or unreadable tags fall back to ORIENTATION_NORMAL; that and any flipped or
            // transposed orientation leave rotation at 0, as does an IOException below.
            int orientation = ei.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    rotation = 90;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    rotation = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    rotation = 270;
                    break;
            }
        } catch (IOException e) {
            Log.e(MediaUtils.class.getSimpleName(), "Error getting rotation", e);
        }
        return rotation;
    }

    /**
     * Decodes the media image scaled down to about IMAGE_MAX_SIZE pixels.
     *
     * @return scaled bitmap
     */
    public static Bitmap decodeScaledBitmap(Media media) {
        Bitmap b = null;

        //Decode image size
        BitmapFactory.Options o = new BitmapFactory.Options();
        o.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(media.getAbsolutePath(), o);

        int IMAGE_MAX_SIZE = 100000;

        //Find the correct scale value.
        int scale = 1;
        // Finds the smallest scale whose sampled area is at most IMAGE_MAX_SIZE: for 2000x1500
        // (3,000,000 pixels) the loop stops at 6, since 3,000,000 / 36 is about 83,333.
        while ((o.outWidth * o.outHeight) * (1 / Math.pow(scale, 2)) > IMAGE_MAX_SIZE) {
            scale++;
        }

        if (scale > 1) {
            // Steps back one so the sampled bitmap stays larger than the target and the exact
            // resize below only shrinks it; 6 becomes 5, which the decoder rounds down to 4,
            // giving 500x375.
            scale--;

            //Decode with inSampleSize
            BitmapFactory.Options o2 = new BitmapFactory.Options();
            o2.inSampleSize = scale;
            b = BitmapFactory.decodeFile(media.getAbsolutePath(), o2);

            int height = b.getHeight();
            int width = b.getWidth();
            // Solves width * height = IMAGE_MAX_SIZE at the same aspect ratio: for 500x375, y =
            // sqrt(100000 / 1.333) is about 273.9 and x about 365.1, so the result is 365x273.
            double y = Math.sqrt(IMAGE_MAX_SIZE / (((double) width) / height));
            double x = (y / height) * width;

            Bitmap scaledBitmap = Bitmap.createScaledBitmap(b, (int) x, (int) y, true);
            b.recycle();
            b = scaledBitmap;

            System.gc();
        } else {
            // Just use the unscaled file.
            try {
                // Images already within IMAGE_MAX_SIZE, and files whose bounds could not be read
                // (width and height -1, area 1), are decoded at full size here; a failure is
                // reported to Crashlytics and yields null.
                b = BitmapFactory.decodeFile(media.getAbsolutePath());
            } catch (Exception e) {
                Crashlytics.logException(e);
                b = null;
            }
        }
        return b;
    }

    public static Bitmap scaleBitmap(Bitmap bitmap, int newMaxSize) {
        int newWidth, newHeight;
        final int width = bitmap.getWidth();
        final int height = bitmap.getHeight();
        final float aspectRatio = (float) width / height;

        // The longer side becomes newMaxSize: 1600x900 with 800 gives 800x450; square images take
        // the else branch and become newMaxSize on both sides.
        if (aspectRatio > 1) {
            newWidth = newMaxSize;
            newHeight = (int) (newMaxSize / aspectRatio);
        } else {
            newHeight = newMaxSize;
            newWidth = (int) (newMaxSize * aspectRatio);
        }
        return Bitmap.createScaledBitmap(bitmap, newWidth, newHeight, true);
    }

    /**
     * Rotate a bitmap image by the given number of degrees.
     *
     *
     * @param bitmap to rotate.
     * @param degrees to rotate it by.
     * @return the modified bitmap.
     */
    public static Bitmap rotateBitmap(Bitmap bitmap, int degrees) {
        if (degrees != 0 && bitmap != null) {
            Matrix m = new Matrix();
            // Rotates about the centre; createBitmap then sizes the output to the rotated bounds,
            // so 90 or 270 degrees swaps width and height.
            m.setRotate(degrees, (float) bitmap.getWidth() / 2, (float) bitmap.getHeight() / 2);

            try {
                Bitmap bitmap2 = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(),
                        m, true);
                // The input is recycled only when a new bitmap was produced, so callers must use
                // the returned bitmap and not the one passed in.
                if (bitmap != bitmap2) {
                    bitmap.recycle();
                    bitmap = bitmap2;
                }
            } catch (OutOfMemoryError ex) {
                throw ex;
            }
        }
        return bitmap;
    }

    public static void saveRotatedImageAsync(Media media, Context context) {
        // Ensure we've got the right permissions.
        if (PermissionRequester.hasPermission(context, Permission.Storage)) {
            SaveRotatedImageTask saveTask = new SaveRotatedImageTask();
            // Argument order matters: saveRotatedImage casts the first to Media and the second to
            // Context.
            saveTask.execute(media, context);
        }
    }

    public interface OnImageSavedListener {
        void onImageSaved(int result);
    }

    /**
     * Subclass of AsyncTask to handle decoding, rotating, and saving a Media image asynchronously
     */
    private static class SaveRotatedImageTask extends AsyncTask<Object, Void, Integer> {

        private Exception exception;
        private Context context;

        @Override
        protected Integer doInBackground(Object... args) {
            return saveRotatedImage(args);
        }

        @Override
        protected void onPostExecute(Integer result) {
            // AsyncTask runs this on the main thread after doInBackground, so the listener is
            // called there.
            notifyResult(result);
        }

        protected Integer saveRotatedImage(Object... args) {
            // Get the media item and the context.
            final Media media = (Media) args[0];
            context = (Context) args[1];
            // Decode the bitmap and rotate it upright.
            final int rotation;
            if (isCancelled()) {
                // 0 marks that nothing was written, here on cancellation and below when no bitmap
                // could be decoded; only -1 reaches the listener.
                return 0;
            }
            rotation = getRotation(media);
            // The saved image is this scaled-down version of about 100000 pixels, not the original
            // resolution.
            final Bitmap bitmap = decodeScaledBitmap(media);
            Bitmap rotatedBitmap = rotateBitmap(bitmap, rotation);
            if (rotatedBitmap == null) {
                return 0;
            }
            try {
                Uri uri = Uri.fromFile(new File(media.getAbsolutePath()));
                // Overwrite original image.
                OutputStream outputStream = context.getContentResolver().openOutputStream(uri);
                rotatedBitmap.compress(Bitmap.CompressFormat.JPEG, 50, outputStream);
                outputStream.close();
            } catch (IOException e) {
                // A write failure is only stored in exception; the method still returns -1.
                exception = e;
            }
            return -1;
        }

        protected void notifyResult(Integer result) {
            // Needs both the -1 result and a Context implementing OnImageSavedListener; otherwise
            // the outcome is dropped silently.
            if (result == -1 && context != null && context instanceof OnImageSavedListener) {
                ((OnImageSavedListener) context).onImageSaved(-1);
            }
        }
    }

    public enum MediaType {
        IMAGE, VIDEO
    }
}
