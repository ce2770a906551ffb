/*
 * Reads the nested features object of account JSON into four boolean flags on AccountDetails. The
 * constructor passes features to exclude, and the untyped applyFields override casts its arguments
 * and hands them to applyFeatures, which looks only at that key. Each flag present in the object
 * calls its setter, and an absent flag leaves the account's current value untouched.
 */
package com.solnonia.vtlib.adapters;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.solnonia.vtlib.json.SelectiveTypeAdapterFactory;
import com.solnonia.vtlib.model.impl.AccountDetails;

import java.util.Map;

public final class AccountDetailsMapper extends SelectiveTypeAdapterFactory {

    public AccountDetailsMapper() {
        super(AccountDetails.class);
        exclude("features");
    }

    @Override
    public Object applyFields(Object o, Map map) {
        return applyFeatures((AccountDetails) o, (Map<String, ? extends JsonElement>) map);
    }

    protected AccountDetails applyFeatures(AccountDetails accountDetails, Map<String, ? extends JsonElement> map) {
        for (Map.Entry<String, ? extends JsonElement> entry : map.entrySet()) {
            String k = entry.getKey();
            JsonElement fields = entry.getValue();
            // The hash comparison is a cheap pre-filter and equals confirms the key, so every
            // other entry in the map is ignored.
            if (k.hashCode() == -290659267 && k.equals("features")) {
                // Gson's getAsJsonObject throws if features is not a JSON object, so the value
                // must be an object.
                JsonObject featuresObject = fields.getAsJsonObject();
                JsonElement dvir = featuresObject.get("dvir");
                if (dvir != null) {
                    accountDetails.setDvirEnabled(dvir.getAsBoolean());
                }

                JsonElement eld = featuresObject.get("eld");
                if (eld != null) {
                    accountDetails.setEldEnabled(eld.getAsBoolean());
                }

                JsonElement ifta = featuresObject.get("ifta");
                if (ifta != null) {
                    accountDetails.setIftaEnabled(ifta.getAsBoolean());
                }

                JsonElement workOrder = featuresObject.get("workOrder");
                if (workOrder != null) {
                    accountDetails.setWorkOrderEnabled(workOrder.getAsBoolean());
                }
            }
        }

        return accountDetails;
    }
}
