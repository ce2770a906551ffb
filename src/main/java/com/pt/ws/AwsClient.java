/*
 * Downloads a file over HTTPS with a GET and returns its bytes, reporting the outcome through the
 * caller's PtError. The error is set to failure up front, so every early return or exception
 * leaves EC_FAIL and -1. Only a complete read switches it to EC_NONE and 0.
 */
package com.pt.ws;

import com.pt.TLog;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class AwsClient {

    private static final int BUFFER_SIZE = 4096;

    /**
     * Kept as a field so the finally block can disconnect it on every path, including exceptions.
     */
    HttpURLConnection mConnection;

    public byte[] getFile(String path, PtError acr){

        acr.error = "EC_FAIL";
        acr.statusCode = -1;

        try {
            InputStream is;
            URL url = new URL( "https://" + path );
            TLog.d("PT", "GET: " + url.toString());
            this.mConnection = (HttpURLConnection) url.openConnection();
            mConnection.setRequestMethod("GET");
            mConnection.connect();
            is = mConnection.getInputStream();
            if(is == null){
                TLog.e("PT", "No input stream");
                acr.cause = "No input stream";
                return null;
            }
            Integer cl = mConnection.getContentLength();
            TLog.d("PT", "Response: " + mConnection.getResponseCode() + ", content-length:" + cl);

            byte[] buf = new byte[BUFFER_SIZE];
            // A negative length means the server sent none, so the body is gathered into a growing
            // buffer instead of a fixed-size array.
            if(cl < 0) {
                ByteArrayOutputStream bos = new ByteArrayOutputStream();
                int r;
                while((r = is.read(buf)) != -1) bos.write(buf, 0, r);
                acr.error = "EC_NONE";
                acr.statusCode = 0;
                is.close();
                return bos.toByteArray();
            }
            byte[] bf = new byte[cl];

            int lastPos = 0;
            while(true){
                int n = is.read(buf);
                if(n == -1) break;
                // Reading more bytes than the declared length aborts. For example, with cl 10000,
                // reads of 4096, 4096 and 1808 fill bf exactly, and any further byte fails.
                if(lastPos + n > cl) {
                    TLog.e("PT", "Overflow: " + (lastPos + n) + " greater than " + cl);
                    acr.cause = "i/o error";
                    return null;
                }
                System.arraycopy(buf, 0, bf, lastPos, n);
                lastPos += n;
            }

            acr.error = "EC_NONE";
            acr.statusCode = 0;
            is.close();

            return bf;

        }catch(IOException e){
            TLog.e("PT", "IO Exception", e.fillInStackTrace());
            acr.cause = e.getLocalizedMessage();
        } finally {
            if(this.mConnection != null) this.mConnection.disconnect();
        }
        return null;
    }
}
