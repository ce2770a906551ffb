package com.solnonia.vtlib.form.dailylog;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.Base64;
import android.view.View;

import com.solnonia.vtlib.exceptions.ErrorCode;
import com.solnonia.vtlib.exceptions.SolnoNiaException;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;

public final class PdfUtil {

    public static final class BitmapHelper {

        /**
         * Renders the view through its drawing cache, so the view should already be measured and
         * laid out. A null cache raises SolnoNiaException without any throws clause.
         */
        public final Bitmap toBitmap(View v) {
            v.setDrawingCacheEnabled(true);
            Bitmap bitmapView = v.getDrawingCache();
            if (bitmapView == null) {
                // Thrown without being declared
                throw sneakyThrow(new SolnoNiaException(ErrorCode.IoError,
                        "Error creating bitmap from view. Likely caused by an out of memory error."));
            }

            Bitmap bmp = Bitmap.createBitmap((Bitmap) bitmapView);
            ByteArrayOutputStream arr = new ByteArrayOutputStream();
            bmp.compress(Bitmap.CompressFormat.PNG, 100, (OutputStream) arr);
            v.destroyDrawingCache();
            return bmp;
        }

        public final String toBase64(Bitmap bitmap, boolean useScaledBitmap) {
            String encoded;
            // A null bitmap yields an empty string instead of an exception.
            if (bitmap != null) {
                ByteArrayOutputStream arr = new ByteArrayOutputStream();
                Bitmap targetBitmap = useScaledBitmap ? scaleBitmap(bitmap, 250, 250) : bitmap;

                // PNG is lossless, so the quality value of 100 does not change the output.
                targetBitmap.compress(Bitmap.CompressFormat.PNG, 100, (OutputStream) arr);
                encoded = Base64.encodeToString(arr.toByteArray(), Base64.DEFAULT);
            } else {
                encoded = "";
            }

            return encoded;
        }

        private final Bitmap scaleBitmap(Bitmap bitmapPhoto, int widthInPixel, int heightInPixel) {
            // The source rectangle is first cropped to the target's aspect ratio, so drawing it
            // into the square destination scales it without stretching; the filter flag smooths
            // the resampling.
            Rect sourceRect = this.centerCropRect(bitmapPhoto.getWidth(), bitmapPhoto.getHeight(), widthInPixel, heightInPixel);
            Rect destRect = new Rect(0, 0, widthInPixel, heightInPixel);
            Bitmap scaledBitmap = Bitmap.createBitmap(destRect.width(), destRect.height(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(scaledBitmap);
            canvas.drawBitmap(bitmapPhoto, sourceRect, destRect, new Paint(Paint.FILTER_BITMAP_FLAG));
            return scaledBitmap;
        }

        private final Rect centerCropRect(int sourceWidth, int sourceHeight, int targetWidth, int targetHeight) {
            float width = sourceWidth;
            float height = sourceHeight;
            float targetRatio = (float) targetWidth / targetHeight;
            Rect rect;
            // A source wider than the target ratio loses its sides; otherwise it loses its top and
            // bottom. Example with a 250 by 250 target (ratio 1.0): a 400x300 source gives
            // cropWidth 300 and left 50, so Rect(50,0,350,300); a 300x400 source gives cropHeight
            // 300 and top 50, so Rect(0,50,300,350).
            if (width / height > targetRatio) {
                int cropWidth = (int) (height * targetRatio);
                int left = (sourceWidth - cropWidth) / 2;
                rect = new Rect(left, 0, cropWidth + left, sourceHeight);
            } else {
                int cropHeight = (int) (width / targetRatio);
                int top = (sourceHeight - cropHeight) / 2;
                rect = new Rect(0, top, sourceWidth, cropHeight + top);
            }

            return rect;
        }

        private BitmapHelper() {
        }

        /**
         * Casting to the type parameter lets a checked exception pass through unchanged from a
         * method that declares none.
         */
        private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
            throw (T) thrown;
        }
    }

    private final String copyright;

    public static final BitmapHelper Companion = new BitmapHelper();

    private static final String TAG = PdfUtil.class.getSimpleName();


    public PdfUtil(String copyright) {
        this.copyright = copyright;
    }
}
