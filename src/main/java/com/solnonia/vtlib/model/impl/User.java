/*
 * Holds one user's profile: names, email, active and deleted state, enabled features, permissions,
 * home terminal and visibility set ids. Permissions live in an EnumSet that can be changed in
 * place through addPermission or replaced with a copy through setPermissions. getPermissionString
 * joins them into comma text, and the static parsePermissions, which hands off to Companion, reads
 * comma text back by constant name and drops blank or unknown entries. getDisplayName builds first
 * name, last name and an optional suffix. getEmail throws until setEmail has been called.
 */
package com.solnonia.vtlib.model.impl;

import android.text.TextUtils;
import android.util.Log;

import com.solnonia.hos.model.IUser;
import com.solnonia.hos.model.impl.UserPermission;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;

import kotlin.collections.ArraysKt;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.Regex;
import kotlin.text.StringsKt;

import org.joda.time.DateTime;

public final class User extends Model implements IUser, Serializable {

    public static final String PERMISSIONS_DELIMITER = ",";
    public static final String VISIBILITY_SET_ID_DELIMITER = ",";
    /**
     * Single holder of parsePermissions; the static User.parsePermissions calls straight into it.
     */
    public static final Companion Companion = new Companion(null);
    private static final String TAG = User.class.getSimpleName();
    /**
     * Users start active, so a new user counts as deleted only after setActive(false) or
     * setDeletedAt with a non-null time.
     */
    private boolean active = true;
    private String firstName = "";
    private String lastName = "";
    /**
     * Starts null; getEmail throws on it until setEmail is called.
     */
    public String email;
    private EnumSet<VtFeature> enabledFeatures = EnumSet.noneOf(VtFeature.class);
    private String suffix = "";
    private EnumSet<UserPermission> permissions = EnumSet.noneOf(UserPermission.class);
    private long homeTerminalId;
    private DateTime deletedAt;
    /**
     * Null until assigned, in which case getVisibilitySetIdString returns an empty string.
     */
    private long[] visibilitySetIds;

    public static final String getTag() {
        return TAG;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public boolean isActive() {
        return this.active;
    }

    public void setDeletedAt(DateTime deletedAt) {
        this.deletedAt = deletedAt;
    }

    public DateTime getDeletedAt() {
        return this.deletedAt;
    }

    public void setFirstName(String firstName) {
        Intrinsics.checkParameterIsNotNull(firstName, "<set-?>");
        this.firstName = firstName;
    }

    @Override
    public String getFirstName() {
        return firstName;
    }

    public void setLastName(String lastName) {
        Intrinsics.checkParameterIsNotNull(lastName, "<set-?>");
        this.lastName = lastName;
    }

    @Override
    public String getLastName() {
        return lastName;
    }

    @Override
    public String getEmail() {
        String email = this.email;
        // Throws UninitializedPropertyAccessException, so the return is reached only with a
        // non-null email.
        if (email == null) {
            Intrinsics.throwUninitializedPropertyAccessException("email");
        }

        return email;
    }

    public void setEmail(String email) {
        Intrinsics.checkParameterIsNotNull(email, "<set-?>");
        this.email = email;
    }

    public void setEnabledFeatures(EnumSet<VtFeature> enabledFeatures) {
        Intrinsics.checkParameterIsNotNull(enabledFeatures, "<set-?>");
        this.enabledFeatures = enabledFeatures;
    }

    public EnumSet<VtFeature> getEnabledFeatures() {
        // Returns the stored set itself, so changes the caller makes show up in this user.
        return enabledFeatures;
    }

    public void setSuffix(String suffix) {
        Intrinsics.checkParameterIsNotNull(suffix, "<set-?>");
        this.suffix = suffix;
    }

    public String getSuffix() {
        return suffix;
    }

    @Override
    public EnumSet<UserPermission> getPermissions() {
        // Returns the live set; addPermission depends on this to add in place.
        return permissions;
    }

    public void setHomeTerminalId(long homeTerminalId) {
        this.homeTerminalId = homeTerminalId;
    }

    public long getHomeTerminalId() {
        return this.homeTerminalId;
    }

    public final boolean isDeleted() {
        // Either condition is enough: an active user with deletedAt set still counts as deleted.
        return !isActive() || getDeletedAt() != null;
    }

    @Override
    public String getDisplayName() {
        StringBuilder result = new StringBuilder();
        // For "Ann", "Lee" and suffix "Jr" the result is "Ann Lee Jr"; a blank suffix such as "  "
        // adds nothing, giving "Ann Lee". An empty first name leaves a leading space, as in "
        // Lee".
        StringBuilder nameBuilder = (new StringBuilder()).append(getFirstName()).append(" ").append(getLastName());
        String suffixPart;
        if (!StringsKt.isBlank((CharSequence) getSuffix())) {
            suffixPart = " " + getSuffix();
        } else {
            suffixPart = "";
        }

        nameBuilder = nameBuilder.append(suffixPart);
        result.append(nameBuilder);
        return result.toString();
    }

    public User addPermission(UserPermission permission) {
        Intrinsics.checkParameterIsNotNull(permission, "permission");
        // Adds to the current set in place; adding a permission already present changes nothing.
        // Returns this so calls can be chained.
        getPermissions().add(permission);
        return this;
    }

    @Override
    public void setPermissions(EnumSet<UserPermission> permissions) {
        // The argument must be non-null; the stored set is a copy, so later changes to the
        // caller's set do not reach this user.
        Intrinsics.checkParameterIsNotNull(permissions, "permissions");
        // The incoming set replaces the current one, so permissions not in it are removed; passing
        // an empty set clears them all.
        this.permissions = EnumSet.copyOf(permissions);
    }

    public String getPermissionString() {
        // EnumSet iterates in declaration order, so the text lists permissions in that order, each
        // as its string form; an empty set gives "".
        String joined = TextUtils.join((CharSequence) ",", (Iterable) getPermissions());
        Intrinsics.checkExpressionValueIsNotNull(joined, "TextUtils.join(PERMISSIONS_DELIMITER, permissions)");
        return joined;
    }

    public String getVisibilitySetIdString() {
        long[] visibilitySetIds = this.visibilitySetIds;
        // A limit of -1 means no truncation and there is no prefix or postfix, so [3, 7] gives
        // "3,7".
        String joined = visibilitySetIds != null
                ? ArraysKt.joinToString(visibilitySetIds, (CharSequence) ",", "", "", -1, "...", null)
                : null;
        return joined != null ? joined : "";
    }

    public static EnumSet<UserPermission> parsePermissions(String s) {
        return Companion.parsePermissions(s);
    }

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }

        /**
         * Parses a comma separated permission list; blank entries are skipped and unknown names are logged and skipped.
         */
        public final EnumSet<UserPermission> parsePermissions(String s) {
            Intrinsics.checkParameterIsNotNull(s, "s");

            // Limit 0 keeps every piece, including empty ones: "A,,B," splits into "A", "", "B",
            // "", and the blank check below drops the empty ones.
            List<String> parts = new Regex(",").split((CharSequence) s, 0);
            List<String> nonBlankParts = new ArrayList<>();
            for (String part : parts) {
                // Pieces are not trimmed, so " A" passes this check but fails valueOf below and is
                // skipped.
                if (!StringsKt.isBlank((CharSequence) part)) {
                    nonBlankParts.add(part);
                }
            }

            EnumSet<UserPermission> result = EnumSet.noneOf(UserPermission.class);
            for (String part : nonBlankParts) {
                UserPermission permission;
                try {
                    permission = UserPermission.valueOf(part);
                } catch (IllegalArgumentException e) {
                    Log.w(User.getTag(), "Invalid UserPermission :" + part, (Throwable) e);
                    permission = null;
                }
                if (permission != null) {
                    result.add(permission);
                }
            }
            // Empty or all-blank input gives an empty set, and repeated names collapse into one
            // entry.
            return result;
        }

    }
}
