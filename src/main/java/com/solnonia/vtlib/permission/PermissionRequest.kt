/*
 * Bundles an array of permissions, a request code and a result listener, and maps the permissions
 * to their string names.
 */
package com.solnonia.vtlib.permission

class PermissionRequest(
        private val vtPermissions: Array<Permission>,
        private val requestCode: Int,
        val permissionListener: PermissionResultListener
) {

    /**
     * Rebuilt on each access, keeping the order of vtPermissions.
     */
    val permissionStrings: Array<String>
        get() {
            val permStrs = ArrayList<String>(vtPermissions.size)
            for (p in vtPermissions) {
                permStrs.add(p.permission)
            }
            return permStrs.toTypedArray()
        }

}
