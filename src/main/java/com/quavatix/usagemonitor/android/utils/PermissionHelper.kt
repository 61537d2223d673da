/*
 * Decides whether the app holds the runtime permissions the SDK wants. permissionNames lists them
 * by Android version, isDeclared reads the app's own manifest entries through the package manager,
 * and hasAndroidPermissions requires only the declared ones to be granted. Below Android 13 the
 * list is empty, so the check is true.
 */
package com.quavatix.usagemonitor.android.utils

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import com.quavatix.usagemonitor.android.init.ContextProvider

/** The Android runtime permissions the SDK asks the panelist for. */
object PermissionHelper {

    /** Notifications need a runtime permission from Android 13 on. */
    fun permissionNames(): Array<String> =
        if (Build.VERSION.SDK_INT >= 33) arrayOf(Manifest.permission.POST_NOTIFICATIONS) else arrayOf()

    fun isDeclared(permission: String): Boolean {
        val context = ContextProvider.getApplicationContext()
        return try {
            val info = context.packageManager.getPackageInfo(context.packageName, PackageManager.GET_PERMISSIONS)
            // requestedPermissions is null when the manifest requests nothing, which counts as not
            // declared.
            info.requestedPermissions?.contains(permission) ?: false
        } catch (e: PackageManager.NameNotFoundException) {
            false
        }
    }

    fun isGranted(context: Context, permission: String): Boolean =
        context.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED

    /** All declared permissions of permissionNames are granted. */
    fun hasAndroidPermissions(context: Context): Boolean =
        permissionNames().filter { isDeclared(it) }.all { isGranted(context, it) }

    fun isPermissionGranted(context: Context): Boolean = hasAndroidPermissions(context)

    /**
     * A missing package makes getPackageInfo throw NameNotFoundException, which is read as false.
     */
    fun isPackageInstalled(context: Context, packageName: String): Boolean = try {
        context.packageManager.getPackageInfo(packageName, 0)
        true
    } catch (e: PackageManager.NameNotFoundException) {
        false
    }
}
