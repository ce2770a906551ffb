/*
 * Captures the generic type EnumSet<UserPermission> so Gson can parse permission sets.
 */
package com.solnonia.vtlib.api;

import com.google.gson.reflect.TypeToken;
import com.solnonia.hos.model.impl.UserPermission;

import java.util.EnumSet;

public final class PermissionSetTypeToken extends TypeToken<EnumSet<UserPermission>> {
    PermissionSetTypeToken() {
    }
}
