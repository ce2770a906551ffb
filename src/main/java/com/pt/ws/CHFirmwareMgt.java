/*
 * Sends a JSON POST to an update service asking whether a newer device application exists, and
 * maps the reply into a list of Firmware entries. The response JSON is checked for an Error or
 * Info member first. Otherwise Gson deserializes it into CHFirmware, which turns FTP connection
 * details into one downloadable URL. The outcome is reported through the caller's PtError.
 */
package com.pt.ws;

import android.net.Uri;

import com.google.gson.Gson;
import com.google.gson.JsonIOException;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.pt.sdk.Sdk;

import java.lang.reflect.Type;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class CHFirmwareMgt {

    public static final String TAG = "WS";

    /**
     * Field names must match the response's JSON keys, because Gson fills them by name.
     */
    class CHFirmware {
        String ftpServerURL;
        String ftpServerPort;
        String userName;
        String password;
        String file;

        List<Firmware> toFirmware() {
            List<Firmware> lfw = new ArrayList<>();
            Firmware fw = new Firmware();
            // Credentials are embedded in the URL as user:password@host:port/file, the form that
            // FtpClient splits back apart.
            fw.url = "ftp://" + userName + ":" + password + "@" + ftpServerURL + ":" + ftpServerPort + "/" + file;
            fw.model = "atlas";
            fw.type = 0L;
            lfw.add(fw);
            return lfw;
        }
    }

    public static List<Firmware> get(DeviceInfo di, PtError err) {

        String apiKey = Sdk.getInstance().getApiKey();
        PtClient pc = new PtClient.ParamsBuilder(apiKey).build();

        Uri uri = null;
        try {
            URL u = new URL("https://updates.example:8443/service/UpdateDeviceAppServlet");
            uri = Uri.parse(u.toString());
        }catch(MalformedURLException e){
            err.error = "EC_FAIL";
            err.statusCode = -1;
            err.cause = e.getMessage();
            return null;
        }
        JSONObject jsonBody = new JSONObject();

        try {
            jsonBody.put("deviceModel", "atlas").
                    put("deviceAppVersion", di.mvi.text).
                    put("accountID", "<ACCOUNT_ID>").
                    put("accountPassword", "<ACCOUNT_PASSWORD>");
        }catch(JSONException e){
            // A failure while building the JSON body returns null without touching err.
            return null;
        }

        PtResponse pr = pc.post(uri, jsonBody.toString());

        err.error = "EC_FAIL";

        if(pr != null){
            err.statusCode = pr.mStatusCode;
            if(pr.mStatusCode == 200) {
                try {
                    JSONObject jr = new JSONObject(pr.mJson);
                    if(!jr.isNull("Error")){
                        err.cause = pr.mJson;
                        // An Error reply mentioning "No update" is treated as success, giving
                        // EC_NONE and an empty list, so callers can tell it apart from a null
                        // failure.
                        if(err.cause.contains("No update")){
                            err.error = "EC_NONE";
                            return new ArrayList<>();
                        } else {
                            return null;
                        }
                    } else if(!jr.isNull("Info")){
                        err.cause = pr.mJson;
                        return null;
                    } else {
                        err.error = "EC_NONE";
                        Gson gson = new Gson();
                        Type t = new TypeToken<CHFirmware>() {
                        }.getType();
                        CHFirmware fw = gson.fromJson(pr.mJson, t);
                        return fw.toFirmware();
                    }
                } catch (JSONException jse) {
                    err.cause = jse.getMessage();
                } catch (JsonSyntaxException jss) {
                    err.cause = jss.getMessage();
                } catch (JsonIOException jio) {
                    err.cause = jio.getMessage();
                }
            } else {
                err.statusCode = pr.mStatusCode;
                err.error = "EC_FAIL";
                err.cause = pr.mJson;
            }
        }
        // Reached when the POST gives no response, a non-200 status or a parse exception. Each
        // such path ends with status -1 and cause "POST Failed", replacing any values set above.
        err.statusCode = -1;
        err.error = "EC_FAIL";
        err.cause = "POST Failed";

        return null;
    }
}
