/*
 * Stand-in for XXPermissions (com.hjq.permissions): told which of the asked permissions Android
 * granted (all = every one of them) and which it denied (never = denied for good: Android would
 * no longer show its request to the user).
 */
package com.hjq.permissions;

import java.util.List;

public interface OnPermissionCallback {

    void onGranted(List<String> permissions, boolean all);

    void onDenied(List<String> permissions, boolean never);
}
