/*
 * Uploads DVIR forms with the photos attached to their inspection points, and fetches forms while
 * downloading their media. create and createWithParams go through sendDvirForm, which attaches
 * unsent point media, sends the form, and passes the response to syncMediaIds so stored point
 * media get their server ids. fetchWithQuery parses the list itself and runs onConverted, which
 * downloads both form-level and point-level media.
 */
package com.solnonia.vtlib.api;

import android.accounts.Account;

import com.google.gson.Gson;
import com.solnonia.vtlib.adapters.MediaDownloader;
import com.solnonia.vtlib.network.VtHttpClient;
import com.solnonia.vtlib.media.Media;
import com.solnonia.vtlib.model.impl.DvirArea;
import com.solnonia.vtlib.model.impl.DvirForm;
import com.solnonia.vtlib.model.impl.DvirPoint;
import com.solnonia.vtlib.provider.dvir.DvirPointMediaDbHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class DvirFormApi extends BaseApi<DvirForm> {

    /**
     * Stores point media rows again after the upload has filled in their server ids.
     */
    private final DvirPointMediaDbHelper dvirPointMediaDbHelper;
    private final MediaDownloader parserUtils;

    public DvirFormApi(@NotNull String apiPath,
                       @NotNull VtHttpClient okHttpHelper,
                       @NotNull Gson gson,
                       @NotNull DvirPointMediaDbHelper dvirPointMediaDbHelper,
                       @NotNull MediaDownloader parserUtils) {
        super(okHttpHelper, apiPath, new ModelListConverter<>(DvirForm.class, gson));
        this.dvirPointMediaDbHelper = dvirPointMediaDbHelper;
        this.parserUtils = parserUtils;
    }

    @Override
    public VtResponseBody<List<DvirForm>> fetchWithQuery(@NotNull Account account, @NotNull Map<String, String> queryStringParams) {
        Call apiCall = getOkHttpHelper().newApiCall(account, getApiPath(), queryStringParams);
        Response httpResponse = getOkHttpHelper().execute(apiCall);

        // The parsed result is copied into a new ArrayList, so onConverted and the caller get a
        // list separate from the one parseResponse returned.
        List<DvirForm> parsedResult = new ArrayList<>(getConverter().parseResponse(httpResponse));
        onConverted(parsedResult, account);

        return new VtResponseBody<>(httpResponse, parsedResult);
    }

    @Override
    public VtResponseBody<DvirForm> create(@NotNull Account account, @NotNull DvirForm model) {
        return sendDvirForm(account, model);
    }

    @Override
    public VtResponseBody<DvirForm> createWithParams(@NotNull Account account, @NotNull DvirForm model, @Nullable Map<String, String> queryParams) {
        return sendDvirForm(account, model);
    }

    @NotNull
    private VtResponseBody<DvirForm> sendDvirForm(Account account, DvirForm dvirForm) {
        ModelConverter converter = getConverter();
        // One-element list, as the converter works on lists; it becomes the form part named json
        // and the photos follow as extra parts named by file name.
        RequestBody body = converter.toRequestBody(Collections.singletonList(dvirForm));
        MultipartBody.Builder bodyBuilder = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("json", null, body);

        // Collects unsent point media (serverId 0, file present), keyed by file name; form-level
        // media is not uploaded here.
        Map<String, Media> mediaMap = new HashMap<>();
        for (DvirArea area : dvirForm.getAreas()) {
            for (DvirPoint dvirPoint : area.getDvirPoints()) {
                for (Media media : dvirPoint.getMedia()) {
                    if (media.getServerId() == 0) {
                        File mediaFile = new File(media.getAbsolutePath());
                        if (mediaFile.exists()) {
                            bodyBuilder.addFormDataPart(media.getFileName(), media.getFileName(),
                                    RequestBody.create(VtHttpClient.Companion.getJpegMediaType(), mediaFile));
                            // Only files that are added as parts enter the map, so a media item
                            // whose file is missing stays unsynced.
                            mediaMap.put(media.getFileName(), media);
                        }
                    }
                }
            }
        }

        Map<String, String> params = new HashMap<>();
        // serverId 0 means the form is new, so the tunnelled method is POST; any other id sends
        // PUT.
        params.put("_method", dvirForm.getServerId() == 0 ? "POST" : "PUT");

        Call okHttpCall = getOkHttpHelper().newPostCall(account, getApiPath(), bodyBuilder.build(), params);

        VtResponseBody<DvirForm> responseBody = parseModel(getOkHttpHelper().execute(okHttpCall), account);

        // With a null body no media id is synced, and the photos stay at serverId 0 and are
        // attached again next time.
        DvirForm form = responseBody.getBody();
        if (form != null) {
            syncMediaIds(mediaMap, form);
        }

        return responseBody;
    }

    /**
     * Walks the same area/point nesting as the upload and marks each matched media as sent by
     * copying the server id.
     */
    private void syncMediaIds(Map<String, Media> mediaMap, DvirForm form) {
        for (DvirArea area : form.getAreas()) {
            for (DvirPoint dvirPoint : area.getDvirPoints()) {
                for (Media sentMedia : dvirPoint.getMedia()) {
                    // Matching is by file name alone, across all areas and points, so a point
                    // photo whose name matches an attached file from another point still gets that
                    // id.
                    Media media = mediaMap.get(sentMedia.getFileName());

                    if (media != null) {
                        media.setServerId(sentMedia.getServerId());
                        sentMedia.setId(media.getId());
                        dvirPointMediaDbHelper.update(media);
                    }
                }
            }
        }
    }

    @Override
    protected void onConverted(@NotNull List<DvirForm> dvirForms, @NotNull Account account) {
        // The size is read once, so the list must not grow or shrink while the downloads run.
        for (int i = 0, sz = dvirForms.size(); i < sz; i++) {
            final DvirForm dvirForm = dvirForms.get(i);

            // Form-level media are downloaded here even though the upload sends only point media.
            for (Media media : dvirForm.getMedia()) {
                parserUtils.downloadMedia(media, account, null);
            }

            MediaDownloader mediaDownloader = parserUtils;
            // This is the same element as dvirForm.
            DvirForm form = dvirForms.get(i);
            downloadFormMedia(mediaDownloader, form, account);
        }
    }

    private void downloadFormMedia(MediaDownloader mediaDownloader, DvirForm form, Account account) {
        for (DvirArea dvirArea : form.getAreas()) {
            for (DvirPoint dvirPoint : dvirArea.getDvirPoints()) {
                for (Media media : dvirPoint.getMedia()) {
                    // A null format is passed, as for form-level media.
                    mediaDownloader.downloadMedia(media, account, null);
                }
            }
        }
    }
}
