/*
 * Sends driver daily logs to the API and keeps the certified-log PDF on the server in step with
 * each daily. After a create, the daily returned by the server gets the caller's local id, and if
 * it is certified with a PDF on disk, the PDF is uploaded. createWithParams instead deletes the
 * remote PDF asynchronously when the daily is not certified. A failed upload is recorded as a
 * FailedResourceSync entry, and retryFailedUpload later resends it, keeping, counting or
 * discarding that entry according to the kind of failure.
 */
package com.solnonia.vtlib.api;

import android.accounts.Account;
import android.annotation.SuppressLint;
import android.content.Context;
import android.util.Log;

import com.google.gson.Gson;
import com.solnonia.hos.model.IDriverDaily;
import com.solnonia.vtlib.R;
import com.solnonia.vtlib.exceptions.RecoverableServerException;
import com.solnonia.vtlib.exceptions.VtReportErrorException;
import com.solnonia.vtlib.network.VtHttpClient;
import com.solnonia.vtlib.log.ErrorLogger;
import com.solnonia.vtlib.model.impl.DriverDaily;
import com.solnonia.vtlib.model.impl.FailedResourceSync;
import com.solnonia.vtlib.provider.dao.FailedResourceSyncDao;
import com.solnonia.vtlib.util.FileStorageUtils;

import io.reactivex.Observable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

import kotlin.Unit;
import kotlin.collections.MapsKt;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;

public final class DriverDailyRequest extends BaseApi<IDriverDaily> {
    private final Context appContext;
    private final FailedResourceSyncDao failedResourceSyncDbHelper;
    private final String logTag = DriverDailyRequest.class.getSimpleName();

    public DriverDailyRequest(Context context, String apiPath, VtHttpClient okHttpHelper, Gson gson, FailedResourceSyncDao failedResourceSyncDbHelper) {
        super(okHttpHelper, apiPath, new ModelListConverter(DriverDaily.class, gson));
        this.failedResourceSyncDbHelper = failedResourceSyncDbHelper;
        // Only the application context is kept; it is used later for resource strings and file
        // lookup, including on the io scheduler thread.
        this.appContext = context.getApplicationContext();
    }

    @Override
    public VtResponseBody<IDriverDaily> create(Account account, IDriverDaily model) {
        VtResponseBody result = super.create(account, model);
        IDriverDaily daily = (IDriverDaily) result.getBody();
        if (daily != null) {
            // Copies the local id from the sent model onto the parsed response; a null body skips
            // both this and the PDF step.
            daily.setId(model.getId());
            uploadDailyPdf(account, daily);
        }
        return result;
    }

    @Override
    public VtResponseBody<IDriverDaily> createWithParams(Account account, IDriverDaily model, Map<String, String> params) {
        VtResponseBody result = super.createWithParams(account, model, params);
        IDriverDaily daily = (IDriverDaily) result.getBody();
        if (daily != null) {
            daily.setId(model.getId());
            // Certification decides the PDF step: upload the local PDF, or remove the server copy
            // for this log date.
            if (daily.isCertified()) {
                uploadDailyPdf(account, daily);
            } else {
                deleteDailyPdf(account, daily);
            }
        }
        return result;
    }

    @SuppressLint({"CheckResult"})
    private final void deleteDailyPdf(final Account targetAccount, final IDriverDaily daily) {
        // Runs asynchronously; a failure is only reported and never reaches the caller of createWithParams.
        Observable.fromCallable(new Callable<Unit>() {
            public Unit call() {
                deleteRemote();
                return Unit.INSTANCE;
            }

            private final void deleteRemote() {
                // The server identifies the PDF by the daily's local date, sent as "log-date".
                Map params = MapsKt.mapOf(kotlin.TuplesKt.to("log-date", daily.getLocalDate().toString()), kotlin.TuplesKt.to("_method", "DELETE"));
                VtHttpClient httpClient = getOkHttpHelper();
                Account account = targetAccount;
                String certifiedLogsPath = appContext.getString(R.string.api_certified_logs);
                // A POST tunnelling "_method=DELETE", as BaseApi.delete sends; the response is closed at once, since
                // only the side effect of the call matters.
                RequestBody emptyBody = RequestBody.create(VtHttpClient.Companion.getJsonMediaType(), "");
                getOkHttpHelper().executeCall(httpClient.newPostCall(account, certifiedLogsPath, emptyBody, params)).close();
            }
        }).subscribeOn(Schedulers.io()).subscribe(unit -> { }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable t) {
                reportError(t);
            }

            // Reports one wrapped exception to Logcat, Crashlytics and ErrorLogger.
            private final void reportError(Throwable it) {
                VtReportErrorException vtReportErrorException = new VtReportErrorException(logTag + ".Failed to sent delete DriverDaily PDF request", it);
                Log.e(logTag, vtReportErrorException.getMessage(), it);
                com.crashlytics.android.Crashlytics.logException(vtReportErrorException);
                ErrorLogger.INSTANCE.logException(vtReportErrorException);
            }
        });
    }

    @SuppressLint({"CheckResult"})
    private final void uploadDailyPdf(Account account, IDriverDaily daily) {
        // Uncertified dailies and missing files are skipped silently, and nothing is recorded for
        // retry in that case.
        if (daily.isCertified()) {
            File file = FileStorageUtils.getDailyLogFile$default(FileStorageUtils.INSTANCE, this.appContext, daily, null, 4, null);
            if (file.exists()) {
                try {
                    // The upload runs on the caller's thread; any exception becomes a retry entry
                    // instead of failing the create.
                    sendDailyPdf(daily, file, account);
                } catch (Exception e) {
                    reportUploadError(daily, file, e);
                }
            }
        }
    }

    private final void sendDailyPdf(IDriverDaily daily, File file, Account account) {
        // Two form parts are sent: the PDF under "file" and the log date under "log-date",
        // formatted with the pattern YYYY-MM-dd.
        MultipartBody body = new MultipartBody.Builder().setType(MultipartBody.FORM).addFormDataPart("file", file.getName(), RequestBody.create(VtHttpClient.Companion.getPdfMediaType(), file)).addFormDataPart("log-date", daily.getLocalDate().toString("YYYY-MM-dd")).build();
        VtHttpClient httpClient = getOkHttpHelper();
        String certifiedLogsPath = this.appContext.getString(R.string.api_certified_logs);
        // The response is closed without being read; callers rely on exceptions thrown here to
        // detect a failed upload.
        getOkHttpHelper().executeCall(httpClient.newPdfPostCall(account, certifiedLogsPath, body, new HashMap())).close();
    }

    // I/O and recoverable server errors keep the entry for a later retry; other errors count towards a limit of 5.
    public final void retryFailedUpload(Account account, FailedResourceSync failedResourceSync, IDriverDaily daily) {
        // The retry goes ahead only if the daily is still certified and its last-changed date
        // equals the one stored with the entry. Otherwise, or when the file is gone, the entry is
        // deleted at the end without an upload.
        boolean shouldUpload = daily.isCertified() && failedResourceSync.getObjectLastChangedDate().isEqual(daily.getLastChangedDate());
        File file = new File(failedResourceSync.getAbsolutePath());
        if (shouldUpload && file.exists()) {
            try {
                sendDailyPdf(daily, file, account);
                this.failedResourceSyncDbHelper.deleteById(failedResourceSync.getId());
            } catch (Exception e) {
                // An IOException, whether thrown directly or as the cause, or a
                // RecoverableServerException, leaves the entry unchanged, with no count added.
                if (!(e instanceof IOException)) {
                    if (!(e.getCause() instanceof IOException)) {
                        if (!(e instanceof RecoverableServerException)) {
                            // Counter trace: failures seen at counts 0 to 4 raise the count to 1
                            // to 5 and save it; the next failure, with the count at 5, deletes the
                            // entry and reports it.
                            if (failedResourceSync.getNumNonIoFailures() < 5) {
                                failedResourceSync.setNumNonIoFailures(failedResourceSync.getNumNonIoFailures() + 1);
                                this.failedResourceSyncDbHelper.update2(failedResourceSync);
                            } else {
                                this.failedResourceSyncDbHelper.deleteById(failedResourceSync.getId());
                                VtReportErrorException vtReportErrorException = new VtReportErrorException("Failed to upload certified log after 5 attempts for " + daily.getLocalDate() + ". Server id = " + daily.getServerId(), e);
                                ErrorLogger.INSTANCE.logException(vtReportErrorException);
                                com.crashlytics.android.Crashlytics.logException(vtReportErrorException);
                                Log.e(this.logTag, "Error uploading certified log", e);
                            }
                        } else {
                            return;
                        }
                    } else {
                        return;
                    }
                }
                return;
            }
            return;
        }
        // Reached when the daily no longer qualifies or the file is missing.
        this.failedResourceSyncDbHelper.deleteById(failedResourceSync.getId());
    }

    private final void reportUploadError(IDriverDaily daily, File file, Exception e) {
        // The entry is built from the daily and its file, so retryFailedUpload can resend it; this
        // error is logged only to ErrorLogger, not to Crashlytics.
        FailedResourceSync failedResourceSync = FailedResourceSync.Companion.createForDriverDaily(daily, file);
        this.failedResourceSyncDbHelper.insertSync(failedResourceSync);
        ErrorLogger.INSTANCE.logException((Throwable) new VtReportErrorException(this.logTag + ".Driver Daily PDF upload error " + daily.getLocalDate(), e));
    }
}
