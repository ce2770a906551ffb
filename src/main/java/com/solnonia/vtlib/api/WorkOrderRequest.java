/*
 * Fetches and saves work orders. On fetch, onConverted swaps each order's server job-site id for a
 * local one, fetching unknown job sites from the server. It drops orders whose job site stays
 * unknown and starts media downloads for the rest. On update, saveWorkOrder posts the order as
 * multipart form data with its not-yet-uploaded images, and restoreMediaIds then links the media
 * in the server's reply back to the local media rows by file name.
 */
package com.solnonia.vtlib.api;

import android.accounts.Account;

import com.google.gson.Gson;
import com.solnonia.hos.model.impl.ModelChanges;
import com.solnonia.vtlib.adapters.MediaDownloader;
import com.solnonia.vtlib.network.VtHttpClient;
import com.solnonia.vtlib.media.Media;
import com.solnonia.vtlib.model.impl.JobSite;
import com.solnonia.vtlib.model.impl.WorkOrder;
import com.solnonia.vtlib.provider.dao.JobSiteMapper;
import com.solnonia.vtlib.provider.dao.ModelContentDao;
import com.solnonia.vtlib.provider.dao.WorkOrderMediaDbHelperProvider;
import com.solnonia.vtlib.sync.JobSiteSync;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import okhttp3.Call;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.joda.time.DateTime;

public final class WorkOrderRequest extends BaseApi<WorkOrder> {
    private final JobSiteMapper jobSiteDbHelper;
    private final JobSiteSync jobSiteSync;
    private final WorkOrderMediaDbHelperProvider workOrderMediaDbHelper;
    private final MediaDownloader parserUtils;

    public WorkOrderRequest(String apiPath, VtHttpClient okHttpHelper, Gson gson, JobSiteMapper jobSiteDbHelper, JobSiteSync jobSiteSync, WorkOrderMediaDbHelperProvider workOrderMediaDbHelper, MediaDownloader parserUtils) {
        super(okHttpHelper, apiPath, new ModelListConverter(WorkOrder.class, gson));
        this.jobSiteDbHelper = jobSiteDbHelper;
        this.jobSiteSync = jobSiteSync;
        this.workOrderMediaDbHelper = workOrderMediaDbHelper;
        this.parserUtils = parserUtils;
    }

    @Override
    public VtResponseBody<List<WorkOrder>> fetchWithQuery(Account account, Map<String, String> queryStringParams) {
        // onConverted runs before the response is wrapped, so callers see only orders with local
        // job-site ids.
        Response response = getOkHttpHelper().executeCall(getOkHttpHelper().newApiCall(account, getApiPath(), queryStringParams));
        List list = (List) getConverter().parseResponse(response);
        onConverted(list, account);
        return new VtResponseBody(response, list);
    }

    @Override
    public VtResponseBody<WorkOrder> update(Account account, WorkOrder model, Map<String, String> params) {
        // The params argument is not used; every update goes through the multipart save.
        return saveWorkOrder(account, model);
    }

    // Sends the work order as multipart form data, attaching media files not yet on the server.
    private final VtResponseBody<WorkOrder> saveWorkOrder(Account account, WorkOrder order) {
        // The shared converter serializes the order as a one-element list, which is sent as the
        // "json" form part.
        RequestBody requestBody = getConverter().toRequestBody(kotlin.collections.CollectionsKt.mutableListOf(new WorkOrder[]{order}));
        MultipartBody.Builder bodyBuilder = new MultipartBody.Builder().setType(MultipartBody.FORM).addFormDataPart("json", null, requestBody);
        Map mediaByName = new HashMap();
        for (Media media : order.getMedia()) {
            // A serverId of zero marks media never saved on the server; only those files are
            // uploaded.
            if (media.getServerId() == 0) {
                File file = new File(media.getAbsolutePath());
                if (file.exists()) {
                    bodyBuilder.addFormDataPart(media.getFileName(), media.getFileName(), RequestBody.create(VtHttpClient.Companion.getJpegMediaType(), file));
                    // Keyed by file name so the server's reply can be matched back; of two media
                    // with the same name, only the later one is kept.
                    mediaByName.put(media.getFileName(), media);
                }
            }
        }
        Map requestParams = new HashMap();
        // The method is tunnelled as a parameter: a serverId of zero means the order is new and
        // gets POST, otherwise PUT.
        requestParams.put("_method", order.getServerId() == 0 ? "POST" : "PUT");
        // Integer division truncates toward zero to whole hours: an offset of -18000000 ms gives
        // "-5", while +5:30 (19800000 ms) gives "5".
        String timezoneOffsetHours = Integer.toString(TimeZone.getDefault().getOffset(new DateTime().getMillis()) / 3600000);
        requestParams.put("timezone", timezoneOffsetHours);
        VtHttpClient httpClient = getOkHttpHelper();
        String apiPath = getApiPath();
        MultipartBody body = bodyBuilder.build();
        Call call = httpClient.newPostCall(account, apiPath, (RequestBody) body, requestParams);
        // parseModel reads the server's version of the order; a null body skips the media step.
        VtResponseBody result = parseModel(getOkHttpHelper().executeCall(call), account);
        WorkOrder savedOrder = (WorkOrder) result.getBody();
        if (savedOrder != null) {
            restoreMediaIds(mediaByName, savedOrder);
        }
        return result;
    }

    private final void restoreMediaIds(Map<String, Media> mediaByName, WorkOrder order) {
        for (Media media : order.getMedia()) {
            Media savedMedia = (Media) mediaByName.get(media.getFileName());
            if (savedMedia != null) {
                // The server id flows to the local media and the local id to the returned media,
                // then the local row is saved.
                savedMedia.setServerId(media.getServerId());
                media.setId(savedMedia.getId());
                this.workOrderMediaDbHelper.update2(savedMedia);
            }
        }
    }

    // Work orders whose job site can be found neither locally nor on the server are dropped.
    @Override
    protected void onConverted(List<WorkOrder> workOrders, Account account) {
        JobSite byServerId;
        List badWorkOrders = new ArrayList();
        for (WorkOrder order : workOrders) {
            // Resolution order: the local database by server job-site id first, then a server
            // fetch through the job-site sync.
            byServerId = (JobSite) this.jobSiteDbHelper.findByServerId(Long.valueOf(order.getJobSiteId()));
            if (byServerId == null) {
                JobSiteSync jobSiteSync = this.jobSiteSync;
                ModelContentDao jobSiteDbHelper = this.jobSiteDbHelper;
                long serverId = order.getJobSiteId();
                ModelChanges.Builder changesBuilder = new ModelChanges.Builder();
                byServerId = (JobSite) fetchAndFind(account, jobSiteSync, jobSiteDbHelper, serverId, changesBuilder);
            }
            if (byServerId == null) {
                badWorkOrders.add(order);
            } else {
                order.setJobSiteId(byServerId.getId());
                for (Media media : order.getMedia()) {
                    // Media downloads start only for orders that are kept.
                    this.parserUtils.downloadMedia(media, account, null);
                }
            }
        }
        // Removal happens after the loop, since removing inside the for-each would throw
        // ConcurrentModificationException.
        workOrders.removeAll(badWorkOrders);
    }
}
