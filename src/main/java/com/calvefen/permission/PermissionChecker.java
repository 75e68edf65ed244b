/*
 * Tells whether the calling process or this app holds a named permission, used to gate device data
 * reads.
 */
package com.calvefen.permission;

import android.content.Context;
import android.content.pm.PackageManager;

public class PermissionChecker {
    public static boolean isGranted(Context context, String permission) {
        return context.checkCallingOrSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }
}
