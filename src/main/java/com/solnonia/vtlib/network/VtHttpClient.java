/*
 * Builds and runs OkHttp calls to the server set in VtDevicePreferences, and turns failed
 * responses into typed exceptions. Most request factories share newRequestBuilder, which uses
 * buildUrl for scheme, host and port. It attaches identification headers, a Cookie header from the
 * account's stored tokens, and a vt-account header that the interceptors use to find the account.
 * PDF posts go through a derived client with longer timeouts. executeCall maps transport errors
 * and non-2xx codes to exceptions and rethrows them unchecked through sneakyThrow.
 */
package com.solnonia.vtlib.network;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.os.Build;

import com.solnonia.vtlib.R;
import com.solnonia.vtlib.adapters.ErrorResponseParser;
import com.solnonia.vtlib.app.VtApplication;
import com.solnonia.vtlib.exceptions.AccessDeniedException;
import com.solnonia.vtlib.exceptions.ErrorCode;
import com.solnonia.vtlib.exceptions.RecoverableServerException;
import com.solnonia.vtlib.exceptions.VtAccountDeactivatedException;
import com.solnonia.vtlib.exceptions.VtAuthenticationException;
import com.solnonia.vtlib.exceptions.VtDriverDeactivatedException;
import com.solnonia.vtlib.exceptions.VtInterruptedException;
import com.solnonia.vtlib.exceptions.VtIoException;
import com.solnonia.vtlib.exceptions.VtLicenseExpiredOrDeactivatedError;
import com.solnonia.vtlib.exceptions.VtNoLicenseFoundError;
import com.solnonia.vtlib.exceptions.VtRequestExecutionException;
import com.solnonia.vtlib.exceptions.VtTimeoutException;
import com.solnonia.vtlib.preferences.VtDevicePreferences;
import com.solnonia.vtlib.util.AppSettings;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.net.SocketTimeoutException;
import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import kotlin.text.StringsKt;

import okhttp3.Call;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

public final class VtHttpClient {
    private final Context appContext;
    /**
     * Shared base client; every call made here runs its configured interceptors, and the PDF
     * client is derived from it.
     */
    private final OkHttpClient okHttpClient;
    private final AccountManager accountManager;
    private final VtDevicePreferences devicePrefs;
    private final ErrorResponseParser exceptionParser;

    private static final MediaType jpegMediaType = MediaType.parse("image/jpeg");
    public static final MediaType pdfMediaType = MediaType.parse("application/pdf");

    public VtHttpClient(Context appContext, OkHttpClient okHttpClient, AccountManager accountManager,
                        VtDevicePreferences devicePrefs, ErrorResponseParser exceptionParser) {

        this.appContext = appContext;
        this.okHttpClient = okHttpClient;
        this.accountManager = accountManager;
        this.devicePrefs = devicePrefs;
        this.exceptionParser = exceptionParser;
    }

    public static final MediaType getJpegMediaType() {
        return jpegMediaType;
    }

    public static final MediaType getPdfMediaType() {
        return pdfMediaType;
    }

    /**
     * Built again for each PDF post. newBuilder shares the base client's connection pool and
     * interceptors, so only the timeouts and the connection-failure retry change.
     */
    private OkHttpClient createPdfOkHttpClient() {
        OkHttpClient pdfOkHttpClient = okHttpClient.newBuilder()
                .readTimeout(180, TimeUnit.SECONDS)
                .writeTimeout(180, TimeUnit.SECONDS)
                .retryOnConnectionFailure(true)
                .build();
        return pdfOkHttpClient;
    }

    /**
     * For absolute URLs such as a Link header's next URL. It skips buildUrl, so the server
     * preferences do not apply, but it sends the same headers as newRequestBuilder.
     */
    public final Call newPageCall(Account account, final String pageUrl) {
        Call pagedCall = okHttpClient.newCall(
                new Request.Builder()
                    .url(pageUrl)
                    .addHeader("X-Client-Identifier", Companion.getUserAgent())
                    .addHeader("X-Source", "Android App " + Build.MODEL)
                    .addHeader("X-Source-Version", AppSettings.INSTANCE.getAppVersionName(VtApplication.Companion.getInstance()))
                    .addHeader("Cookie", buildCookieHeader(account))
                    .addHeader("vt-account", account != null ? account.name : "")
                    .get()
                    .build()
        );

        return pagedCall;
    }

    /**
     * No method is set, so Request.Builder's default GET applies.
     */
    public final Call newApiCall(Account account, String api, Map<String, String> params) {
        Call apiCall = okHttpClient.newCall(
                newRequestBuilder(account, api, params).build()
        );
        return apiCall;
    }

    /**
     * Builds the same request as newPageCall, relying on Request.Builder's default GET instead of
     * calling get().
     */
    public final Call newPageCallWithoutCookie(Account account, final String pageUrl) {
        Call pagedCall = okHttpClient.newCall(
                new Request.Builder()
                        .url(pageUrl)
                        .addHeader("X-Client-Identifier", Companion.getUserAgent())
                        .addHeader("X-Source", "Android App " + Build.MODEL)
                        .addHeader("X-Source-Version", AppSettings.INSTANCE.getAppVersionName(VtApplication.Companion.getInstance()))
                        .addHeader("Cookie", buildCookieHeader(account))
                        .addHeader("vt-account", account != null ? account.name : "")
                        .build()
        );

        return pagedCall;
    }

    /**
     * Same request as newPostCall, but run on the client with 180-second read and write timeouts.
     */
    public final Call newPdfPostCall(Account account, String api, RequestBody requestBody, Map<String, String> params) {
        Call pdfCall = createPdfOkHttpClient().newCall(
                newRequestBuilder(account, api, params).post(requestBody).build());
        return pdfCall;
    }

    public final Call newPostCall(Account account, String api, RequestBody requestBody, Map<String, String> params) {
        Call postCall = okHttpClient.newCall(
                newRequestBuilder(account, api, params)
                        .post(requestBody)
                        .build()
        );
        return postCall;
    }

    public final Call newPutCall(Account account, String api, RequestBody requestBody, Map<String, String> params) {
        Call putCall = okHttpClient.newCall(
                newRequestBuilder(account, api, params)
                        .put(requestBody)
                        .build()
        );
        return putCall;
    }

    /**
     * Bridge for Kotlin default arguments: bit 4 of mask marks the third parameter as omitted.
     * Example: mask 4 passes null params, while mask 0 passes the given map; marker is not read.
     */
    public static Call newGetCall$default(VtHttpClient client, Account account, String api, Map map, int mask, Object marker) {
        return client.newGetCall(account, api, (mask & 4) != 0 ? (Map) null : map);
    }

    public final Call newGetCall(Account account, String api, Map<String, String> params) {
        Call getCall = okHttpClient.newCall(
                newRequestBuilder(account, api, params).get().build()
        );
        return getCall;
    }

    /**
     * Sets no HTTP method; callers add get, post or put before build.
     */
    private Request.Builder newRequestBuilder(Account account, String api, Map<String, String> params) {
        HttpUrl url = buildUrl(api, params);

        Request.Builder builder = new Request.Builder()
                .url(url)
                .addHeader("X-Client-Identifier", VtHttpClient.Companion.getUserAgent())
                .addHeader("X-Source", "Android App " + Build.MODEL)
                .addHeader("X-Source-Version", AppSettings.INSTANCE.getAppVersionName(VtApplication.Companion.getInstance()))
                .addHeader("Cookie", buildCookieHeader(account))
                .addHeader("vt-account", account != null ? account.name : "");
        return builder;
    }

    /**
     * Session token first, then the stored cookie string, which falls back to the load balancer
     * token when absent. peekAuthToken reads only the cached token and makes no request. Examples:
     * token "t" with stored "a=1" gives "JSESSIONID=t; a=1"; a null account gives "JSESSIONID=; ".
     */
    public final String buildCookieHeader(Account account) {
        String authToken = null;
        String gdToken = null;

        if (account != null) {
            authToken = accountManager.peekAuthToken(account, "Full access");
            gdToken = accountManager.getUserData(account, "GENERIC_COOKIES_TOKEN");

            if (gdToken == null) { // Try the load balancer token instead
                String loadBalancerToken = accountManager.getUserData(account, "LOAD_BALANCER_SESSION_TOKEN");
                if (loadBalancerToken != null) {
                    Object[] args = {loadBalancerToken};
                    gdToken = String.format("AWSELB=%s", Arrays.copyOf(args, args.length));
                }
            }
        }

        Object[] args = {authToken == null ? "" : authToken, gdToken == null ? "" : gdToken};
        String cookieHeader = String.format("JSESSIONID=%1$s; %2$s", Arrays.copyOf(args, args.length));
        return cookieHeader;
    }

    public final HttpUrl buildUrl(String api, Map<String, String> params) {
        String protocol = devicePrefs.isUseHttpsProtocol() ? "https" : "http";
        String serverAddress = devicePrefs.getServer();
        int serverPort = devicePrefs.getPort();

        HttpUrl.Builder builder = new HttpUrl.Builder()
                .scheme(protocol)
                .host(serverAddress)
                .port(serverPort)
                .addPathSegments(api);

        if (params != null) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                builder.addQueryParameter(entry.getKey(), entry.getValue());
            }
        }

        HttpUrl url = builder.build();
        return url;
    }

    public final Response execute(Request request) {
        Call call = okHttpClient.newCall(request);
        return executeCall(call);
    }

    public final Response execute(Call call) {
        return executeCall(call);
    }

    /**
     * A 2xx response is returned open for the caller to read and close; every other outcome
     * throws.
     */
    public final Response executeCall(Call call) {
        try {
            Response response = null;
            try {
                response = call.execute();
            } catch (SocketTimeoutException e) {
                throw (Throwable) new VtTimeoutException("A timeout error has occurred while executing this request.", (Exception) e);
            } catch (InterruptedIOException e) {
                throw (Throwable) new VtInterruptedException("Request interrupted", (Throwable) e);
            } catch (IOException e) {
                throw (Throwable) new VtIoException("Error reading response from server", (Exception) e, null, 4, null);
            }

            if (response.isSuccessful()) {
                return response;
            } else if (response.code() == 500) {
                // The exception comes from ErrorResponseParser's reading of the response, not from
                // the status code alone.
                throwResponseError(response);
            } else if (response.code() == 401 || response.code() == 403
                    || response.code() == ErrorCode.AccountDeactivated.getValue()
                    || response.code() == ErrorCode.DriverDeactivated.getValue()) {
                // 401, 403 and the two deactivation codes share one handler that reads the body to
                // choose the exception.
                throwAuthenticationError(response);
            } else if (response.code() == 400 || response.code() == 404 || response.code() == 408
                    || response.code() == 502 || response.code() == 503 || response.code() == 504) {
                // Closed here because the exception carries only the code, not the response.
                response.close();
                throw (Throwable) new RecoverableServerException("An unexpected server error has occurred. Code: "
                        + response.code(), null, response.code());
            } else {
                throw (Throwable) new VtRequestExecutionException(response, "Request completed with code: " + response.code(), null);
            }
            // Kept for javac, which cannot tell that both helpers always throw; each branch above
            // returns or throws first.
            return response;
        } catch (Throwable t) {
            // Rethrows the mapped exception as is, checked or not, without wrapping it.
            throw sneakyThrow(t);
        }
    }

    /**
     * Reads and so consumes the body. License messages in the body are checked first,
     * case-sensitively, and win over the status code. Example: a 403 whose body contains "No user
     * license found" becomes VtAuthenticationException with VtNoLicenseFoundError, while a plain
     * 403 becomes AccessDeniedException.
     */
    private void throwAuthenticationError(Response response) throws Throwable {
        try {
            String responseText = "";
            ResponseBody body = response.body();
            if (body != null) {
                responseText = body.string();
            }
            if (responseText == null) {
                responseText = "";
            }

            if (StringsKt.contains((CharSequence) responseText, (CharSequence) "No user license found", false)) {
                String error = appContext.getString(R.string.error_no_license_found);
               throw (Throwable) new VtAuthenticationException(response, error , new VtNoLicenseFoundError());
            } else if (StringsKt.contains((CharSequence) responseText, (CharSequence) "User license expired or deactivated", false)) {
                String error = appContext.getString(R.string.error_license_expired_or_deactivated);
                throw (Throwable) new VtAuthenticationException(response, error, new VtLicenseExpiredOrDeactivatedError());
            } else if (response.code() == 401) {
                // A 401 with no license message is taken as bad credentials.
                throw (Throwable) new VtAuthenticationException(response, "Invalid user id or password");
            } else if (response.code() == ErrorCode.AccountDeactivated.getValue()) {
                String error = appContext.getString(R.string.error_account_deactivated);
                throw (Throwable) new VtAuthenticationException(response, error, new VtAccountDeactivatedException(null, 1, null));
            } else if (response.code() == ErrorCode.DriverDeactivated.getValue()) {
                String error = appContext.getString(R.string.error_driver_deactivated);
                throw (Throwable) new VtAuthenticationException(response, error, new VtDriverDeactivatedException(null, 1, null));
            } else {
                throw (Throwable) new AccessDeniedException("Access denied", null);
            }
        } catch (IOException e) {
            throw (Throwable) new VtIoException("Error reading authentication error from server", (Exception) e, null, 4, null);
        }
    }

    private void throwResponseError(Response response) throws Throwable {
        try {
            // false is the second argument here, where AccountTokenInterceptor passes true.
            Throwable errorResponse = this.exceptionParser.parseResponseException(response, false);
            throw errorResponse;
        } catch (IOException e) {
            throw (Throwable) new VtIoException("Error reading error response from server", (Exception) e, null, 4, null);
        }
    }

    /**
     * Mirrors a Kotlin companion object so callers can write
     * VtHttpClient.Companion.getUserAgent().
     */
    public static final class Companion {
        private Companion() {}

        public final MediaType getJpegMediaType() {
            return VtHttpClient.jpegMediaType;
        }

        public final MediaType getPdfMediaType() {
            return VtHttpClient.pdfMediaType;
        }

        public final MediaType getJsonMediaType() {
            return VtHttpClient.jsonMediaType;
        }

        public final String getUserAgent() {
            // Gives "VT-Android/<package name>;<version name>", read from the application instance
            // on each call.
            return "VT-Android/" + VtApplication.Companion.getInstance().getPackageName() + ";" + AppSettings.INSTANCE.getAppVersionName(VtApplication.Companion.getInstance());
        }
    }

    public static final MediaType getJsonMediaType() {
        return jsonMediaType;
    }

    private static final  MediaType jsonMediaType;

    private static final  MediaType xmlMediaType;

    private static final MediaType xmlUtf8MediaType;

    static {
        jsonMediaType = MediaType.parse("application/json; charset=utf-8");
        xmlMediaType = MediaType.parse("text/xml");
        xmlUtf8MediaType = MediaType.parse("application/xml; charset=utf-8");
    }

    /**
     * Must come before clientIdentifier, which calls through it during class initialization. That
     * call also needs the VtApplication instance, so this class must not load before the
     * application instance exists.
     */
    public static final Companion Companion = new Companion();

    /** The X-Client-Identifier header value, as Kotlin callers read it (VtHttpClient.clientIdentifier). */
    public static final String clientIdentifier = Companion.getUserAgent();

    /**
     * T is inferred as RuntimeException at the call site, so checked exceptions pass with no
     * throws clause. The cast is erased and never fails. The return type lets callers write "throw
     * sneakyThrow(t)" so that javac treats the path as ending.
     */
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
