/*
 * Records traffic metrics for each request while the device preference for data-usage logging is
 * on, and otherwise passes requests straight through. For each logged call it sizes the request
 * body and timestamps the round trip. It then takes the compressed wire length and the decoded
 * body length of the response and inserts one RequestDataMetric tagged with the vt-account header.
 * Sizes that cannot be found are recorded as -1.
 */
package com.solnonia.vtlib.network;

import android.util.Log;

import com.solnonia.vtlib.model.impl.RequestDataMetric;
import com.solnonia.vtlib.preferences.VtDevicePreferences;
import com.solnonia.vtlib.provider.dao.RequestDataMetricMapper;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

import okio.Buffer;

import org.joda.time.DateTime;

public class DataUsageInterceptor implements Interceptor {
    private final RequestDataMetricMapper metricsStore;
    private final VtDevicePreferences preferences;

    public DataUsageInterceptor(RequestDataMetricMapper metrics, VtDevicePreferences devicePrefs) {
        this.metricsStore = metrics;
        this.preferences = devicePrefs;
    }

    @Override
    public Response intercept(Interceptor.Chain chain) throws IOException {
        Request request = chain.request();

        // Checked on every request, so a change to the preference applies to the next call.
        if (!preferences.isLogDataUsage()) {
            return chain.proceed(request);
        }

        //Request body
        long requestContentLength = getRequestBodySize(request);
        DateTime requestStartTime = new DateTime(System.currentTimeMillis());

        Response response = chain.proceed(request);
        DateTime responseEndTime = new DateTime(System.currentTimeMillis());

        long responseContentLength = getResponseContentLength(response);
        long responseSize = getResponseBodySize(response);

        String account = request.header("vt-account");
        // The two response figures differ for gzip: responseContentLength is the compressed size
        // on the wire, and responseSize is the decoded body size.
        RequestDataMetric requestDataMetric = new RequestDataMetric(request.url().toString(), account, requestStartTime, responseEndTime, -1L,
                requestContentLength, responseContentLength, responseSize);

        metricsStore.insert(requestDataMetric);

        return response;
    }

    /**
     * Returns the declared length. When the body reports -1 (unknown), it returns the byte count
     * after serializing the body into memory. Without a body it returns -1.
     */
    private long getRequestBodySize(Request request) throws IOException {
        RequestBody body = request.body();
        long length = -1;

        if (body != null) {
            length = request.body().contentLength();
            if (length == -1) {
                // Unknown length: write the body into a buffer to measure it
                Buffer buffer = new Buffer();
                request.body().writeTo(buffer);
                length = buffer.size();
            }
        }

        return length;
    }

    /**
     * OkHttp decompresses gzip transparently and drops Content-Length from the response the
     * application sees, so only the network response still holds the compressed size. Example:
     * gzip with Content-Length 1200 gives 1200; an uncompressed or cached response gives -1.
     */
    private long getResponseContentLength(Response response) {
        long contentLength = -1;

        if (response.networkResponse() != null && "gzip".equalsIgnoreCase(response.networkResponse().header("Content-Encoding"))) {
            String headerLength = response.networkResponse().header("Content-Length");
            if (headerLength != null) {
                try {
                    contentLength = Long.parseLong(headerLength);
                } catch (NumberFormatException e) {
                    Log.e(this.getClass().getSimpleName(), "Error parsing content length: " + headerLength);
                }
            }
        }

        return contentLength;
    }

    private long getResponseBodySize(Response response) throws IOException {
        ResponseBody body = response.body();

        long length = -1;

        if (body != null) {
            length = response.body().contentLength();
            // peekBody copies the body without consuming it, so the caller can still read the
            // response; Long.MAX_VALUE puts no cap on it, so the whole body is held in memory.
            length = length == -1 ? response.peekBody(Long.MAX_VALUE).bytes().length : length;
        }

        return length;
    }
}
