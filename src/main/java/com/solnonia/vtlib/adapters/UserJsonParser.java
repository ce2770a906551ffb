/*
 * Parses a User's permissions and enabledFeatures arrays from JSON into enum values on the User
 * object. The constructor passes these two keys to the base factory's exclude, and
 * parseCustomFields routes the parsed map to parseUserFields. That method turns names into enums
 * and drops any it cannot map.
 */
package com.solnonia.vtlib.adapters;

import android.util.Log;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.solnonia.hos.model.impl.UserPermission;
import com.solnonia.vtlib.json.SelectiveTypeAdapterFactory;
import com.solnonia.vtlib.model.impl.User;
import com.solnonia.vtlib.model.impl.VtFeature;
import com.solnonia.vtlib.util.EnumUtils;

import java.util.Map;

/**
 * Type adapter factory that implements custom parsing of the user's
 * permissions and enabled features.
 */
public final class UserJsonParser extends SelectiveTypeAdapterFactory {

    public UserJsonParser() {
        super(User.class);
        exclude("permissions", "enabledFeatures");
    }

    protected User parseUserFields(User newUser, Map<String, ? extends JsonElement> map) {
        for (Map.Entry<String, ? extends JsonElement> entry : map.entrySet()) {
            String key = entry.getKey();
            JsonElement value = entry.getValue();

            UserPermission permissionType;

            switch (key) {
                case "permissions":
                    // Each permission is an object whose name string must match a UserPermission
                    // constant exactly; toUserPermission logs unknown names and they are skipped
                    // instead of failing the parse.
                    JsonArray permissionsArray = value.getAsJsonArray();
                    for (JsonElement jsonElement : permissionsArray) {
                        JsonObject permissionObject = jsonElement.getAsJsonObject();
                        String permissionName = permissionObject.get("name").getAsString();
                        permissionType = toUserPermission(permissionName);

                        if (null != permissionType) newUser.addPermission(permissionType);
                    }
                    break;
                case "enabledFeatures":
                    JsonArray enabledFeaturesArray = value.getAsJsonArray();
                    for (JsonElement jsonElement : enabledFeaturesArray) {
                        // Features are plain strings, and safeValueOf is given null as its
                        // fallback, so a feature that yields null is left out.
                        VtFeature enabledFeature = (VtFeature) EnumUtils.safeValueOf(VtFeature.class, jsonElement.getAsString(), null);
                        if (enabledFeature != null)
                            newUser.getEnabledFeatures().add(enabledFeature);
                    }
                    break;
                default:
                    break;
            }
        }

        return newUser;
    }

    /**
     * Returns null after a warning log, instead of throwing, when input matches no constant;
     * valueOf compares names case-sensitively.
     */
    private UserPermission toUserPermission(String input) {
        UserPermission permission = null;
        try {
            permission = UserPermission.valueOf(input);
        } catch (IllegalArgumentException e) {
            Log.w(getClass().getSimpleName(), "Invalid UserPermission :" + input, e);
        }
        return permission;
    }

    @Override
    public Object parseCustomFields(Object obj, Map map) {
        return parseUserFields((User) obj, map);
    }
}
