/*
 * Uploads a driver daily document to the server as a multipart form and post-processes documents
 * parsed from server responses. create and createWithParams both go through sendDocument, which
 * attaches local media files, sends the JSON, then hands the parsed response and the map of
 * attached media to syncMediaIds so the local media rows record their server ids. onConverted
 * filters parsed documents and starts a download for each media item of the documents it keeps.
 * The media database helper and the downloader are the only state, both supplied by the caller.
 */
package com.solnonia.vtlib.api;

import android.accounts.Account;

import com.google.gson.Gson;
import com.solnonia.vtlib.adapters.MediaDownloader;
import com.solnonia.vtlib.network.VtHttpClient;
import com.solnonia.vtlib.media.Media;
import com.solnonia.vtlib.model.impl.DriverDailyDocument;
import com.solnonia.vtlib.provider.dvir.DvirFormTableHelper;

import java.io.File;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;

import okhttp3.Call;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class DailyDocumentApi extends BaseApi<DriverDailyDocument> {

    /**
     * Writes media rows back after an upload has given them server ids.
     */
    private final DvirFormTableHelper mediaDbHelper;
    private final MediaDownloader parserUtils;

    public DailyDocumentApi(
            @NotNull String apiPath,
            @NotNull VtHttpClient okHttpHelper,
            @NotNull Gson gson,
            @NotNull DvirFormTableHelper dailyDocumentMediaDbHelper,
            @NotNull MediaDownloader parserUtils) {
        super(okHttpHelper, apiPath, new ModelListConverter<>(DriverDailyDocument.class, gson));
        mediaDbHelper = dailyDocumentMediaDbHelper;
        this.parserUtils = parserUtils;
    }

    @Override
    public VtResponseBody<DriverDailyDocument> create(@NotNull Account account, @NotNull DriverDailyDocument model) {
        return sendDocument(account, model);
    }

    @Override
    public VtResponseBody<DriverDailyDocument> createWithParams(@NotNull Account account, @NotNull DriverDailyDocument model, @Nullable Map<String, String> queryParams) {
        return sendDocument(account, model);
    }

    /**
     * Uploads one document. A media item with serverId 0 has no server copy yet, so only those
     * are attached, and only if the file is still on disk.
     */
    @NotNull
    private VtResponseBody<DriverDailyDocument> sendDocument(Account account, DriverDailyDocument dailyDocument) {
        // The document is wrapped in a one-element list because the converter serialises lists;
        // the result becomes the form part named json.
        ModelConverter converter = getConverter();
        RequestBody body = converter.toRequestBody(Collections.singletonList(dailyDocument));
        MultipartBody.Builder bodyBuilder = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("json", null, body);

        // Keyed by file name so response media can be matched back; if two attached media share a
        // file name, only the last stays in the map, though both parts are sent.
        Map<String, Media> mediaMap = new HashMap<>();
        for (Media media : dailyDocument.getMedia()) {
            if (media.getServerId() == 0) {
                File mediaFile = new File(media.getAbsolutePath());
                if (mediaFile.exists()) {
                    bodyBuilder.addFormDataPart(media.getFileName(), media.getFileName(),
                            RequestBody.create(VtHttpClient.Companion.getJpegMediaType(), mediaFile));
                    mediaMap.put(media.getFileName(), media);
                }
            }
        }

        Map<String, String> params = new HashMap<>();
        // The request is always sent as a POST; the "_method" parameter picks create (serverId 0,
        // not yet on the server) or update.
        params.put("_method", dailyDocument.getServerId() == 0 ? "POST" : "PUT");

        Call okHttpCall = getOkHttpHelper().newPostCall(account, getApiPath(), bodyBuilder.build(), params);

        VtResponseBody<DriverDailyDocument> responseBody = parseModel(getOkHttpHelper().execute(okHttpCall), account);

        // A null body skips the id sync, so attached media keep serverId 0 and are attached again
        // on the next send.
        DriverDailyDocument document = responseBody.getBody();
        if (document != null) {
            syncMediaIds(mediaMap, document);
        }

        return responseBody;
    }

    /**
     * Copies the server id onto each media sent, matched by file name, so it is not
     * uploaded again, and gives the response media the local id before saving the local
     * row.
     */
    private void syncMediaIds(Map<String, Media> mediaMap, DriverDailyDocument dailyDocument) {
        for (Media sentMedia : dailyDocument.getMedia()) {
            Media media = mediaMap.get(sentMedia.getFileName());
            if (media != null) {
                media.setServerId(sentMedia.getServerId());
                sentMedia.setId(media.getId());
                mediaDbHelper.update(media);
            }
        }
    }

    @Override
    protected void onConverted(@NotNull List<DriverDailyDocument> driverDailyDocuments, @NotNull Account account) {
        // Removal goes through the iterator, so the list passed in must support remove; a document
        // whose driverDailyId is 0 is dropped from the list and gets no media downloads.
        for (ListIterator<DriverDailyDocument> it = driverDailyDocuments.listIterator(); it.hasNext();) {
            final DriverDailyDocument dailyDocument = it.next();
            if (dailyDocument.getDriverDailyId() == 0) {
                it.remove();
            } else {
                // Download media
                for (Media media : dailyDocument.getMedia()) {
                    // A null format is passed here, unlike the PNG used for DVIR signatures.
                    parserUtils.downloadMedia(media, account, null);
                }
            }
        }
    }
}
