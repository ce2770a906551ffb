package com.solnonia.vtlib.permission;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;

import androidx.collection.LongSparseArray;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

/**
 * Requests runtime permissions from an activity and reports the results to a listener.
 */
public class PermissionRequester {
    private RequestStore requestStore;
    private Activity activity;

    public PermissionRequester(Activity activity) {
        this.activity = activity;
        this.requestStore = RequestStore.getInstance();
    }

    /**
     * Checks whether the given permission is granted.
     *
     * @param context    A context
     * @param permission A permission
     * @return A boolean indicating if the permission is granted
     */
    public static boolean hasPermission(Context context, Permission permission) {
        return isPermissionGranted(context, permission);
    }

    /**
     * A permission granted check method.
     *
     * @param context    A context
     * @param permission A permission
     * @return A boolean indicating if the permission is granted
     */
    private static boolean isPermissionGranted(Context context, Permission permission) {
        return ContextCompat.checkSelfPermission(context, permission.getPermission()) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Requests the permissions that are not granted yet and binds the request to a request code.
     * Does nothing while a request with the same code is pending.
     *
     * @param permissions Array of permissions
     * @param reqCode     Request code (for pending request tracking)
     * @param l           PermissionResultListener callback
     */
    public void requestPermissions(Permission[] permissions, int reqCode, PermissionResultListener l) {
        // A second call with a code that is still pending is dropped silently, so its listener
        // never hears back; codes must be unique per concurrent request.
        if (requestStore.get(reqCode) != null) {
            return;
        }

        // Only ungranted permissions are asked for; if all are already granted nothing is stored
        // and no listener callback fires at all.
        Permission[] permissionArray = filterUngranted(permissions);
        if (permissionArray.length > 0) {
            PermissionRequest request = new PermissionRequest(permissionArray, reqCode, l);
            // The request is stored before the system dialog is shown so the result callback can
            // find it by code.
            requestStore.put(reqCode, request);
            ActivityCompat.requestPermissions(activity, request.getPermissionStrings(), reqCode);
        }
    }

    /**
     * Grabs the callbacks of the specific code, handles with all/nothing semantics.
     *
     * @param reqCode      Request code
     * @param permissions  Array of permissions requested
     * @param grantResults Array of grant results (for all/nothing)
     */
    public void onRequestPermissionsResult(int reqCode, String[] permissions, int[] grantResults) {
        PermissionRequest request = requestStore.get(reqCode);
        // Results for codes this requester did not store, or already handled, are ignored.
        if (request == null) {
            return;
        }

        List permissionList = new ArrayList<>();
        for (String permission : permissions) {
            // Manifest strings that map to no Permission entry are dropped, so the list passed on
            // can be shorter than the permissions array.
            Permission p = Permission.Companion.fromManifestPermission(permission);
            if (p != null) {
                permissionList.add(p);
            }
        }

        // All-or-nothing: one denied result sends the whole list to onPermissionsDenied, including
        // the granted ones. An empty grantResults array (interrupted request) counts as denied.
        if (grantResults.length > 0 && allGranted(grantResults)) {
            request.getPermissionListener().onPermissionsGranted(reqCode, permissionList);
        } else {
            request.getPermissionListener().onPermissionsDenied(reqCode, permissionList);
        }

        // Removing the entry last frees the code for a new request; a listener that throws leaves
        // the code pending.
        requestStore.remove(reqCode);
    }

    /**
     * Check all/nothing.
     *
     * @param grantResults Integer array of integer grant results
     * @return Boolean if all are granted
     */
    private boolean allGranted(int[] grantResults) {
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * Filters granted permissions from array.
     *
     * @param permissions Array of permissions
     * @return Permission array with only the perms that aren't granted yet
     */
    private Permission[] filterUngranted(Permission[] permissions) {
        List list = new ArrayList<Permission>();

        for (Permission permission : permissions) {
            // The application context is used for the check so the result does not depend on the
            // activity's own state.
            if (!isPermissionGranted(activity.getApplicationContext(), permission)) {
                list.add(permission);
            }
        }

        return (Permission[]) list.toArray(new Permission[list.size()]);
    }

    /**
     * In-memory store for pending requests, keyed by request code.
     * <p>
     * Not thread-safe.
     */
    private static class RequestStore {
        private static RequestStore instance;

        private LongSparseArray<PermissionRequest> pendingRequests = new LongSparseArray<>();

        private RequestStore() {
        }

        /**
         * Lazy singleton without locking; pending requests are shared across all
         * PermissionRequester instances in the process.
         */
        public static RequestStore getInstance() {
            if (RequestStore.instance == null) {
                instance = new RequestStore();
            }

            return instance;
        }

        public void put(int requestCode, PermissionRequest request) {
            pendingRequests.put(requestCode, request);
        }

        public PermissionRequest get(int requestCode) {
            // Int codes are widened to long keys; negative codes keep their sign and stay
            // distinct.
            return pendingRequests.get((long) requestCode);
        }

        public void remove(int requestCode) {
            pendingRequests.remove((long) requestCode);
        }
    }
}
