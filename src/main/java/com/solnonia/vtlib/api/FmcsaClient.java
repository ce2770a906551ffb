/*
 * Sends ELD data to FMCSA endpoints through the shared VtHttpClient: submitLog posts a
 * Gson-serialized submission, ping sends the ELD identifier and registration id as query
 * parameters, and sendEmail uploads a PDF file as multipart form data. Endpoint paths come from
 * string resources read through the application context. submitLog and ping parse the JSON reply
 * with Gson and close the body afterwards. Both return null when the response has no body and
 * surface malformed JSON as VtParseException.
 */
package com.solnonia.vtlib.api;

import android.accounts.Account;
import android.content.Context;

import com.google.gson.JsonSyntaxException;
import com.solnonia.hos.model.impl.FmcsaPingResponseModel;
import com.solnonia.hos.model.impl.FmcsaResponseModel;
import com.solnonia.hos.model.impl.FmcsaSubmitModel;
import com.solnonia.vtlib.exceptions.VtParseException;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Handler for FMCSA API calls.
 */
public final class FmcsaClient {

    private final Context appContext;
    private final com.google.gson.Gson gson;
    private final com.solnonia.vtlib.network.VtHttpClient okHttpHelper;

    public FmcsaClient(Context context, com.google.gson.Gson gson, com.solnonia.vtlib.network.VtHttpClient okHttpHelper) {
        this.gson = gson;
        this.okHttpHelper = okHttpHelper;
        // The application context is kept rather than the given one, so holding this client does
        // not keep a shorter-lived context alive.
        Context applicationContext = context.getApplicationContext();
        this.appContext = applicationContext;
    }

    public final FmcsaResponseModel submitLog(Account account, FmcsaSubmitModel fmcsaSubmitModel) {
        // Serializing with the explicit class uses FmcsaSubmitModel's declared fields even if a
        // subclass instance is passed.
        String json = this.gson.toJson(fmcsaSubmitModel, FmcsaSubmitModel.class);
        RequestBody requestBody = RequestBody.create(com.solnonia.vtlib.network.VtHttpClient.Companion.getJsonMediaType(), json);
        com.solnonia.vtlib.network.VtHttpClient vtHttpClient = this.okHttpHelper;
        String string = this.appContext.getString(com.solnonia.vtlib.R.string.api_fmcsa_submit);
        ResponseBody body;
        Call call = vtHttpClient.newPostCall(account, string, requestBody, null);
        Response httpResponse = this.okHttpHelper.executeCall(call);
        body = httpResponse.body();
        if (body != null) {
            try {
                // The finally block closes the body whether parsing succeeds or fails.
                return this.gson.fromJson(body.charStream(), FmcsaResponseModel.class);
            } catch (JsonSyntaxException e) {
                // The JsonSyntaxException is wrapped and thrown through rethrow, so the method
                // needs no throws clause.
                throw rethrow(new VtParseException("Error parsing JSON.", e));
            } finally {
                body.close();
            }
        }
        return null;
    }

    public final FmcsaPingResponseModel ping(Account account, String eldIdentifier, String eldRegistrationId) {
        HashMap vtHttpClient = new HashMap();
        // Both ids travel as the eld-identifier and eld-registration-id parameters of the ping
        // request.
        vtHttpClient.put("eld-identifier", eldIdentifier);
        vtHttpClient.put("eld-registration-id", eldRegistrationId);
        com.solnonia.vtlib.network.VtHttpClient vtHttpClient2 = this.okHttpHelper;
        String string = this.appContext.getString(com.solnonia.vtlib.R.string.api_fmcsa_ping);
        ResponseBody body;
        Call call = vtHttpClient2.newApiCall(account, string, (Map) vtHttpClient);
        Response httpResponse = this.okHttpHelper.executeCall(call);
        body = httpResponse.body();
        if (body != null) {
            try {
                return this.gson.fromJson(body.charStream(), FmcsaPingResponseModel.class);
            } catch (JsonSyntaxException e) {
                throw rethrow(new VtParseException("Error parsing JSON.", e));
            } finally {
                body.close();
            }
        }
        return null;
    }

    public final void sendEmail(Account account, File dataOutputFile, String eldIdentifier, String eldRegistrationId, String outputFileComment) {
        MultipartBody.Builder bodyBuilder = new MultipartBody.Builder().setType(MultipartBody.FORM);
        bodyBuilder.addFormDataPart("eld-identifier", eldIdentifier);
        bodyBuilder.addFormDataPart("eld-registration-id", eldRegistrationId);
        // The file part is typed as PDF and named after the file, and the whole multipart body is
        // sent through newPdfPostCall.
        bodyBuilder.addFormDataPart("eld-file", dataOutputFile.getName(), RequestBody.create(com.solnonia.vtlib.network.VtHttpClient.Companion.getPdfMediaType(), dataOutputFile));
        bodyBuilder.addFormDataPart("email-message", outputFileComment);
        com.solnonia.vtlib.network.VtHttpClient vtHttpClient = this.okHttpHelper;
        String string = this.appContext.getString(com.solnonia.vtlib.R.string.api_fmcsa_email);
        MultipartBody requestBody = bodyBuilder.build();
        Call call = vtHttpClient.newPdfPostCall(account, string, (RequestBody) requestBody, null);
        // The reply is not read or returned; only failures thrown by executeCall reach the caller.
        this.okHttpHelper.executeCall(call);
    }

    /**
     * Throws the given exception without declaring it.
     */
    @SuppressWarnings("unchecked")
    private static <E extends Throwable> RuntimeException rethrow(Throwable thrown) throws E {
        // The cast to E is erased at runtime, so the original throwable is thrown unchanged;
        // callers write "throw rethrow(...)" so the compiler sees that the path ends there.
        throw (E) thrown;
    }
}
