/*
 * Queries the fw service with the device's model, MAC, serial and version info, and parses a 200
 * response as a JSON list of Firmware. Any other status fills err and returns null. A null
 * response returns null with err untouched.
 */
package com.pt.ws;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.pt.sdk.Configuration;
import com.pt.sdk.Sdk;

import java.lang.reflect.Type;
import java.util.List;

public class FirmwareMgt {

    public static final String TAG = "WS";

    public static final String SERVICE = "fw";

    public static List<Firmware> get(String bdMAC, DeviceInfo di, PtError err){

        String apiKey = Sdk.getInstance().getApiKey();
        PtClient pc = new PtClient.ParamsBuilder(apiKey).build();

        StringBuilder sb = new StringBuilder();

        String thisMAC = "000000000000";
        // Turns, for example, "aa:bb:cc:dd:ee:ff" into "AABBCCDDEEFF". A null or empty MAC keeps
        // the twelve-zero default.
        if(!TextUtils.isEmpty(bdMAC)) thisMAC = bdMAC.toUpperCase().replace(":","");
        Boolean oVersion = Configuration.mBoolProps.get("service.override.version");
        String mviText = di.mvi.toString();
        // When the override flag is set, the configured user version is sent as mvi instead of the
        // device's own.
        if(oVersion) {
            mviText = Configuration.mStringProps.get("service.user.version");
        }
        PtResponse pr = pc.get(SERVICE, sb.append("model=").append(di.product).append("&").
                                            append("bdMAC=").append(thisMAC).append("&").
                                            append("serial=").append(di.SN).append("&").
                                            append("mvi=").append(mviText).append("&").
                                            append("bvi=").append(di.bvi.toString()).
                                             toString());

        Gson gson = new Gson();

        if(pr != null) {
            if( pr.mStatusCode == 200)  {
                Type t = new TypeToken<List<Firmware>>(){}.getType();
                // err is not updated on success.
                return gson.fromJson( pr.mJson, t);

            } else {
                err.statusCode = pr.mStatusCode;
                err.error = "EC_FAIL";
                err.cause = pr.mJson;
            }
        }

        return null;
    }

}
