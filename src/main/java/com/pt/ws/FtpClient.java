package com.pt.ws;

import com.pt.TLog;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.SocketException;
import java.net.URL;

import org.apache.commons.net.ftp.FTPClient;

/**
 * Obtain file from FTP server.
 */
public class FtpClient {

    public static final String TAG = "PT";

    public byte[] getFile(String to, PtError acr){

        FTPClient ftpClient = null;
        acr.error = "EC_FAIL";
        acr.statusCode = -1;

        ByteArrayOutputStream os = null;
        try {
            URL url = new URL( to );
            ftpClient = new FTPClient();
            ftpClient.setConnectTimeout(10000);
            ftpClient.connect(url.getHost(), url.getPort());
            String uInfo = url.getUserInfo();
            // The user info is split at ':' into login name and password, and only the name is
            // logged.
            String[]tokens = uInfo.split(":");
            TLog.v(TAG, "UHT: FTP: " + tokens[0]);
            if(!ftpClient.login(tokens[0], tokens[1])) {
                ftpClient.disconnect();
                TLog.e(TAG, "FTP login failed");
                acr.cause = "FTP login failed";
                return null;
            }
            // This is only the initial capacity; the stream grows if the file is larger.
            os = new ByteArrayOutputStream(768000);

            // 2 selects the binary transfer type
            ftpClient.setFileType(2);
            // Retrieves the URL's path part in binary mode, writing straight into the in-memory
            // buffer.
            if(!ftpClient.retrieveFile(url.getFile(), os)) {
                ftpClient.disconnect();
                TLog.e(TAG, "FTP file retrieval failed");
                acr.cause = "FTP file retrieval failed";
                return null;
            }
            ftpClient.disconnect();
            acr.error = "EC_NONE";
            acr.statusCode = 0;

            return os.toByteArray();

        } catch(MalformedURLException e){
            TLog.e(TAG, "MalformedURL Exception", e.fillInStackTrace());
            acr.cause = e.getLocalizedMessage();
        } catch(SocketException e){
            TLog.e(TAG, "Socket Exception", e.fillInStackTrace());
            acr.cause = e.getLocalizedMessage();
        } catch(IOException e){
            TLog.e(TAG, "IO Exception", e.fillInStackTrace());
            acr.cause = e.getLocalizedMessage();
        } finally {
            // Closing is attempted on every path once the buffer exists, and close errors are
            // ignored.
            if(os != null) {
                try {
                    os.close();
                } catch(IOException ioe) {
                    //ignore
                }
            }
        }
        return null;
    }
}
