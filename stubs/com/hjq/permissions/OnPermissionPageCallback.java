/*
 * Stand-in for XXPermissions (com.hjq.permissions): told, when the user comes back from the app's
 * settings page, whether every permission is now granted.
 */
package com.hjq.permissions;

public interface OnPermissionPageCallback {

    void onGranted();

    void onDenied();
}
