/*
 * Uploads DVIR inspections with their signature image, then uploads a PDF report for certified
 * ones, and keeps failed PDF uploads for later retries. create and createWithParams call sendDvir,
 * copy the local id onto the response model and pass it to uploadPdf. A failed PDF send is stored
 * through the failed-resource DAO by handleUploadError, and retryUpload later resends it or drops
 * the record. onConverted downloads the signature of each parsed DVIR as PNG. sendPdfFile is
 * shared by the first attempt and the retries.
 */
package com.solnonia.vtlib.api;

import android.accounts.Account;
import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;

import com.crashlytics.android.Crashlytics;
import com.google.gson.Gson;
import com.solnonia.vtlib.R;
import com.solnonia.vtlib.adapters.MediaDownloader;
import com.solnonia.vtlib.exceptions.RecoverableServerException;
import com.solnonia.vtlib.exceptions.VtReportErrorException;
import com.solnonia.vtlib.network.VtHttpClient;
import com.solnonia.vtlib.log.ErrorLogger;
import com.solnonia.vtlib.media.Media;
import com.solnonia.vtlib.model.impl.Dvir;
import com.solnonia.vtlib.model.impl.FailedResourceSync;
import com.solnonia.vtlib.provider.dao.FailedResourceSyncDao;
import com.solnonia.vtlib.provider.dvir.DvirAreaMediaDbHelper;
import com.solnonia.vtlib.util.DateTimeParser;
import com.solnonia.vtlib.util.FileStorageUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class DvirApi extends BaseApi<Dvir> {

    private final DvirAreaMediaDbHelper dvirSignatureMediaDbHelper;
    private final MediaDownloader parserUtils;
    private final FailedResourceSyncDao failedResourceSyncDbHelper;
    /**
     * Simple class name, used as the prefix of reported error messages and as the Android log tag.
     */
    private final String tag;
    private final Context appContext;

    public DvirApi(
            @NotNull Context context,
            @NotNull String apiPath,
            @NotNull VtHttpClient okHttpHelper,
            @NotNull Gson gson,
            @NotNull DvirAreaMediaDbHelper dvirSignatureMediaDbHelper,
            @NotNull MediaDownloader parserUtils,
            @NotNull FailedResourceSyncDao failedResourceSyncDbHelper) {
        super(okHttpHelper, apiPath, new ModelListConverter<>(Dvir.class, gson));
        this.dvirSignatureMediaDbHelper = dvirSignatureMediaDbHelper;
        this.parserUtils = parserUtils;
        this.failedResourceSyncDbHelper = failedResourceSyncDbHelper;

        tag = DvirApi.class.getSimpleName();

        // The application context is held rather than the one passed in, so this long-lived client
        // does not keep an Activity alive; it resolves the report file and the report path
        // resource.
        appContext = context.getApplicationContext();
    }

    /**
     * id is copied from the local model because the server response does not carry the
     * local row id, and the PDF upload depends on it.
     */
    @Override
    public VtResponseBody<Dvir> create(@NotNull Account account, @NotNull Dvir model) {
        VtResponseBody<Dvir> responseBody = sendDvir(account, model);
        Dvir dvir = responseBody.getBody();
        if (dvir != null) {
            dvir.setId(model.getId());
            uploadPdf(account, dvir);
        }
        return responseBody;
    }

    @Override
    public VtResponseBody<Dvir> createWithParams(@NotNull Account account, @NotNull Dvir model, @Nullable Map<String, String> queryParams) {
        // Same flow as create; the PDF upload runs only after the DVIR itself has been sent and a
        // body parsed.
        VtResponseBody<Dvir> responseBody = sendDvir(account, model);
        Dvir dvir = responseBody.getBody();
        if (dvir != null) {
            dvir.setId(model.getId());
            uploadPdf(account, dvir);
        }
        return responseBody;
    }

    /**
     * Only a signature not yet on the server (serverId 0) whose file exists is attached;
     * signature stays null otherwise, so syncSignature skips it.
     */
    @NotNull
    private VtResponseBody<Dvir> sendDvir(Account account, Dvir dvir) {
        ModelConverter converter = getConverter();
        RequestBody body = converter.toRequestBody(Collections.singletonList(dvir));
        MultipartBody.Builder bodyBuilder = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("json", null, body);

        Media signature = null;
        Media media = dvir.getSignature();
        if (media != null && media.getServerId() == 0) {
            File mediaFile = new File(media.getAbsolutePath());
            if (mediaFile.exists()) {
                bodyBuilder.addFormDataPart(media.getFileName(), media.getFileName(),
                        RequestBody.create(VtHttpClient.Companion.getJpegMediaType(), mediaFile));
                signature = media;
            }
        }

        Map<String, String> params = new HashMap<>();
        // Same POST tunnelling as the other clients: a DVIR with serverId 0 is created, any other
        // is updated.
        params.put("_method", dvir.getServerId() == 0 ? "POST" : "PUT");

        Call okHttpCall = getOkHttpHelper().newPostCall(account, getApiPath(), bodyBuilder.build(), params);

        VtResponseBody<Dvir> responseBody = parseModel(getOkHttpHelper().execute(okHttpCall), account);

        // A null body leaves the signature at serverId 0, so it is attached again on the next
        // send.
        Dvir responseDvir = responseBody.getBody();
        if (responseDvir != null) syncSignature(signature, responseDvir);

        return responseBody;
    }

    /**
     * Copies the server id onto the sent signature so it is not sent again, and carries
     * the local id over to the response copy.
     */
    private void syncSignature(Media signature, Dvir responseDvir) {
        if (signature != null) {
            Media sentSignature = responseDvir.getSignature();
            if (sentSignature != null) {
                signature.setServerId(sentSignature.getServerId());
                sentSignature.setId(signature.getId());
                dvirSignatureMediaDbHelper.update(signature);
            }
        }
    }

    @Override
    protected void onConverted(@NotNull List<Dvir> dvirs, @NotNull Account account) {
        FileStorageUtils.INSTANCE.getDvirSignatureDir();

        // Only DVIRs carrying a signature are downloaded; the list is built first and then each
        // signature is fetched as a PNG.
        List<Dvir> dvirsWithSignatures = new ArrayList<>();
        for (Dvir dvir : dvirs) {
            if (dvir.getSignature() != null)
                dvirsWithSignatures.add(dvir);
        }

        for (Dvir dvir : dvirsWithSignatures) {
            parserUtils.downloadMedia(dvir.getSignature(), account, Bitmap.CompressFormat.PNG);
        }
    }

    @SuppressLint("CheckResult")
    private void uploadPdf(Account account, final Dvir dvir) {
        // Send the PDF only if the DVIR is certified and its report file exists
        if (!dvir.isCertified()) return;

        // The report file is located from the app context, the DVIR and the account name; a
        // missing file means there is nothing to send.
        File pdfFile = FileStorageUtils.INSTANCE.getDvirReportFile(appContext, dvir, account.name);

        if (!pdfFile.exists()) {
            return;
        }

        // Any Exception is caught here, so a failed PDF upload does not reach the caller of
        // create, which still gets the response from sendDvir.
        try {
            sendPdfFile(dvir, pdfFile, account);
        } catch (Exception e) {
            handleUploadError(dvir, pdfFile, e);
        }
    }

    private void sendPdfFile(Dvir dvir, File pdfFile, Account account) {
        // The DVIR start time is sent as a formatted timestamp next to the inspection type's enum
        // name, with the PDF as the part named file.
        String timestamp = DateTimeParser.DateParser.format(dvir.getStartTime());

        RequestBody body = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("file", pdfFile.getName(),
                        RequestBody.create(VtHttpClient.Companion.getPdfMediaType(), pdfFile))
                .addFormDataPart("dvir-timestamp", timestamp)
                .addFormDataPart("dvir-type", dvir.getInspectionType().name())
                .build();

        VtHttpClient client = getOkHttpHelper();
        String path = appContext.getString(R.string.api_dvir_reports);
        Map<String, String> map = new HashMap<>();
        // The report goes to the path from the api_dvir_reports string resource, not the DVIR api
        // path, with an empty parameter map.
        Call call = client.newPdfPostCall(account, path, body, map);
        // The response is closed straight away since only the success of execute matters;
        // exceptions it throws reach uploadPdf or retryUpload.
        getOkHttpHelper().execute(call).close();
    }

    private void handleUploadError(Dvir dvir, File pdfFile, Exception exception) {
        // The stored record is what retryUpload later reads for the file path and the DVIR's
        // last-changed date.
        FailedResourceSync failedResourceSync = FailedResourceSync.Companion.createForDvir(dvir, pdfFile);
        failedResourceSyncDbHelper.insertSync(failedResourceSync);
        VtReportErrorException reportErrorException = new VtReportErrorException(tag + ".DVIR PDF upload error", exception);
        ErrorLogger.INSTANCE.logException(reportErrorException);
    }

    public final void retryUpload(
            @NotNull Account account,
            @NotNull FailedResourceSync failedResourceSync,
            @NotNull Dvir dvir) {
        // A retry is only attempted for a certified DVIR whose last-changed date still equals the
        // one stored in the record; a DVIR edited since the failure drops the record instead of
        // sending an outdated PDF.
        boolean isUploadable = dvir.isCertified()
                && failedResourceSync.getObjectLastChangedDate().isEqual(dvir.getLastChangedDate());

        File file = new File(failedResourceSync.getAbsolutePath());

        if (isUploadable && file.exists()) {
            try {
                sendPdfFile(dvir, file, account);
                // The record is removed only after sendPdfFile returns without throwing.
                failedResourceSyncDbHelper.deleteById(failedResourceSync.getId());
            } catch (Exception e) {
                // Network-type failures, an IOException directly or as the cause, or a
                // RecoverableServerException, leave the record and its counter untouched, so they
                // can be retried without limit.
                if (e instanceof IOException
                        || e.getCause() instanceof IOException
                        || e instanceof RecoverableServerException) {
                    // Expected on network errors.
                } else if (failedResourceSync.getNumNonIoFailures() >= 5) {
                    failedResourceSyncDbHelper.deleteById(failedResourceSync.getId());
                    VtReportErrorException reportError = new VtReportErrorException("Failed to upload DVIR report with" +
                            " server id " + dvir.getServerId() + " after 5 attempts", e);
                    ErrorLogger.INSTANCE.logException(reportError);
                    Crashlytics.logException(reportError);
                    Log.e(tag, "Error uploading DVIR report", e);
                } else {
                    failedResourceSync.setNumNonIoFailures(failedResourceSync.getNumNonIoFailures() + 1);
                    failedResourceSyncDbHelper.update(failedResourceSync);
                }
            }
        } else {
            // No longer uploadable. Delete the failed resource sync record
            failedResourceSyncDbHelper.deleteById(failedResourceSync.getId());
        }
    }
}
