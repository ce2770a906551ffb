/*
 * Turns a JSON object's numeric permissionsBitmap into the set of user permissions whose bit is
 * set. Each permission supplies its own bit index, and nothing here serializes a set back to JSON.
 */
package com.solnonia.vtlib.json.adapter;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.solnonia.hos.model.impl.UserPermission;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collection;
import java.util.EnumSet;

/**
 * Deserializes the permissions bitmap into a set of user permissions.
 */
public final class UserPermissionSetAdapter implements JsonDeserializer {
    
    @Override
    public Object deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) {
        return parseUserPermissions(json, typeOfT, context);
    }

    public EnumSet<UserPermission> parseUserPermissions(JsonElement json, Type typeOfT, JsonDeserializationContext context) {
        EnumSet<UserPermission> permissionsSet = EnumSet.noneOf(UserPermission.class);
        // The element must be an object that carries a numeric permissionsBitmap.
        long permissionsBitmap = json.getAsJsonObject().get("permissionsBitmap").getAsLong();
        
        Collection<UserPermission> grantedPermissions = new ArrayList<>();

        for (UserPermission permission : UserPermission.values()) {
            // Shifts the permission's bit to the lowest position and masks it. For example, a
            // bitmap of 5 (binary 101) grants the permissions with bit index 0 and 2 and no other.
            boolean granted = (permissionsBitmap >> permission.getBitIndex() & 1L) > 0;
            if (granted) {
                grantedPermissions.add(permission);
            }
        }

        permissionsSet.addAll(grantedPermissions);
        return permissionsSet;
    }
}
