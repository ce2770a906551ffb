package com.solnonia.vtlib.permission;

import java.util.List;

/**
 * Callback for the result of a permission request.
 */
public interface PermissionResultListener {
    /**
     * Called when every requested permission was granted.
     *
     * @param requestCode        Request code of the finished request.
     * @param grantedPermissions The permissions of the request.
     */
    void onPermissionsGranted(int requestCode, List<? extends Permission> grantedPermissions);

    /**
     * Called when at least one requested permission was not granted.
     *
     * @param requestCode       Request code of the finished request.
     * @param deniedPermissions The permissions of the request.
     */
    void onPermissionsDenied(int requestCode, List<? extends Permission> deniedPermissions);
}
