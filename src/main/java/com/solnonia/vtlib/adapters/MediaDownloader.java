/*
 * Builds Media records that point at a local file for a server media item, and downloads that
 * item's image when the file is not yet on disk. The two create methods differ only in the target
 * directory, and both go through buildMedia, which reuses the id of any local row that already
 * holds the same server id. Callers create the record first, because downloadMedia reads its
 * absolute path and server id to decide what to fetch and where to write it.
 */
package com.solnonia.vtlib.adapters;

import android.accounts.Account;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.util.Log;

import com.solnonia.vtlib.media.Media;
import com.solnonia.vtlib.network.VtHttpClient;
import com.solnonia.vtlib.provider.dvir.MediaDbHelper;
import com.solnonia.vtlib.util.FileStorageUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.OutputStream;

import okhttp3.Call;
import okhttp3.Response;

public final class MediaDownloader {

    private final String mediaApiPath;
    private final VtHttpClient okHttpHelper;
    private final String tag;

    public MediaDownloader(String mediaApiPath, VtHttpClient okHttpHelper) {
        this.mediaApiPath = mediaApiPath;
        this.okHttpHelper = okHttpHelper;

        tag = MediaDownloader.class.getSimpleName();
    }

    public final Media createMediaInPictures(MediaDbHelper mediaDbHelper, long updatedAt, String fileName) {
        // Files land in a SolnoNia folder under the shared public Pictures directory; no directory
        // is created here.
        File destinationDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "SolnoNia");

        return buildMedia(destinationDir, mediaDbHelper, updatedAt, fileName);
    }

    public final Media createMediaInAppDir(MediaDbHelper mediaDbHelper, long updatedAt, String fileName) {
        File destinationDir = FileStorageUtils.INSTANCE.getDvirSignatureDir();

        return buildMedia(destinationDir, mediaDbHelper, updatedAt, fileName);
    }

    private Media buildMedia(File outputDirectory, MediaDbHelper mediaDbHelper, long updatedAt, String fileName) {

        Media vtMedia = new Media();
        vtMedia.setServerId(updatedAt);

        // baseName drops any directory part, so a fileName of a/b/photo.jpg gives the output
        // directory plus /photo.jpg; nothing is written to disk until downloadMedia runs.
        vtMedia.setAbsolutePath(outputDirectory.getPath() + File.separator + baseName(fileName));

        // The server id lookup uses serverId, which holds the server id here; an existing local
        // row keeps its id, so the record matches that row instead of looking new.
        Media currentMedia = mediaDbHelper.findByServerId(vtMedia.getServerId());
        if (null != currentMedia) vtMedia.setId(currentMedia.getId());

        return vtMedia;
    }

    private static String baseName(String fileName) {
        if (null == fileName) return null;
        return new File(fileName).getName();
    }

    public final void downloadMedia(Media media, Account account, Bitmap.CompressFormat compressFormat) {
        String outputPath = media == null ? null : media.getAbsolutePath();
        if (null == outputPath) return;

        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPreferredConfig = Bitmap.Config.ALPHA_8;

        File fileToSaveTo = new File(media.getAbsolutePath());

        // A file already at the path skips the request entirely; when decoding fails no file is
        // written, so a later call fetches again.
        if (!fileToSaveTo.exists()) {
            // Get full media url
            String point = mediaApiPath + "/" + media.getServerId();

            Call call = okHttpHelper.newApiCall(account, point, null);
            Response res = null;

            try {
                res = okHttpHelper.executeCall(call);
                Bitmap bm = BitmapFactory.decodeStream(res.body().byteStream());
                saveBitmap(bm, fileToSaveTo, compressFormat);
            } catch (FileNotFoundException e) {
                Log.e(tag, "Media file not found.", e);
            } finally {
                FileStorageUtils.INSTANCE.closeQuietly(res);
            }
        }
    }

    private void saveBitmap(Bitmap input, File outputFile, Bitmap.CompressFormat compressFormat) throws FileNotFoundException {

        if (null == input) return;

        OutputStream out = null;

        try {
            out = new FileOutputStream(outputFile);
            // Quality 100 asks for the best lossy output, and PNG ignores the value. The bitmap is
            // recycled right after writing, so the caller must not use it again.
            input.compress(compressFormat, 100, out);
            input.recycle();
        } finally {
            FileStorageUtils.INSTANCE.closeQuietly(out);
        }
    }
}
