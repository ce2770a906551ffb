package com.solnonia.vtlib.permission;

import android.Manifest;
import android.content.Context;

import com.solnonia.vtlib.R;

import java.util.Arrays;

import kotlin.collections.ArraysKt;

/**
 * Reified representation of permissions.
 */
public enum Permission {
    Camera(new String[]{Manifest.permission.CAMERA}),
    Contact(new String[]{Manifest.permission.GET_ACCOUNTS}),
    /**
     * Location maps two manifest strings to one entry; only the first (fine location) is checked
     * and requested.
     */
    Location(new String[]{
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION}),
    Microphone(new String[]{Manifest.permission.RECORD_AUDIO}),
    Phone(new String[]{Manifest.permission.READ_PHONE_STATE}),
    Storage(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE});
    public static final PermissionLookup Companion = new PermissionLookup();
    private final String[] manifestPermissions;


    Permission(String[] manifestPermissions) {
        this.manifestPermissions = manifestPermissions;
    }

    /**
     * Get permission string for the Permission entity.
     *
     * @return The first manifest permission of this entry.
     */
    public final String getPermission() {
        // Callers always see only element 0, so extra strings in an entry matter only for reverse
        // lookup through contains.
        return this.manifestPermissions[0];
    }

    /**
     * Contains a given individual permission string.
     *
     * @param permission Individual permission str
     * @return True if found within the manifestPermissions array.
     */
    public final boolean contains(String permission) {
        return ArraysKt.contains(this.manifestPermissions, permission);
    }

    /**
     * Returns the localized message asking the user to grant this permission.
     */
    public final String getRationaleMessage(Context context) {
        String format = context.getString(R.string.warning_permission_grant_required);
        Object[] args = new Object[]{this.name()};
        // The enum constant name, such as "Location", is inserted into the localized format
        // string.
        String message = String.format(format, Arrays.copyOf(args, args.length));
        return message;
    }

    /**
     * Companion holding the reverse lookup from manifest permission strings.
     */
    public static final class PermissionLookup {
        private PermissionLookup() {
        }

        /**
         * Handles reverse lookup of SDK permission in a nullsafe manner.
         *
         * @param permission Permission as a string.
         * @return Permission structure, or null if it doesn't exist.
         */
        public final Permission fromManifestPermission(String permission) {
            // Linear search in declaration order; the first entry whose array holds the string
            // wins, so a string listed in two entries resolves to the earlier one.
            Permission[] values = Permission.values();
            int length = values.length;

            Permission candidate;

            for (int i = 0; i < length; ++i) {
                candidate = values[i];
                if (candidate.contains(permission)) {
                    return candidate;
                }
            }

            // Unknown or null strings yield null rather than throwing.
            candidate = null;
            return candidate;
        }
    }
}
