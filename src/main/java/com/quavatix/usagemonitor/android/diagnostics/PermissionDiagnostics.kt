/*
 * Lists each permission named by PermissionHelper as an object with a name and a status. It then
 * appends one fixed entry for the installed apps report permission, whose status comes from UMSDK.
 * statusToString maps the three UMSDK statuses to the strings granted, denied and disabled.
 */
package com.quavatix.usagemonitor.android.diagnostics

import com.quavatix.usagemonitor.android.UMSDK
import com.quavatix.usagemonitor.android.init.ContextProvider
import com.quavatix.usagemonitor.android.utils.PermissionHelper
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

object PermissionDiagnostics {
    @Throws(JSONException::class)
    @Synchronized
    fun collectPermissionDiagnostics(): JSONArray {
        val permissionArray = JSONArray()
        val applicationContext = ContextProvider.getApplicationContext()
        val permissions: Array<String> = PermissionHelper.permissionNames()
        for (name in permissions) {
            // Declaration is checked before grant. An undeclared permission reads disabled, a
            // declared and granted one reads granted, and anything else reads denied.
            val status =
                if (!PermissionHelper.isDeclared(name)) {
                    UMSDK.PermissionStatus.FEATURE_NOT_ENABLED
                } else if (PermissionHelper.isGranted(applicationContext, name)) {
                    UMSDK.PermissionStatus.PERMISSION_GRANTED
                } else {
                    UMSDK.PermissionStatus.PERMISSION_REQUIRED
                }
            appendPermission(permissionArray, name, statusToString(status))
        }
        // This entry does not come from PermissionHelper. Its status is taken from UMSDK, and it
        // is always the last element of the array.
        appendPermission(
            permissionArray, "quavatix.permission.REPORT_INSTALLED_APPS",
            statusToString(UMSDK.getReportInstalledAppsPermissionStatus())
        )

        return permissionArray
    }

    /**
     * The when is exhaustive over the enum with no else branch, so adding a status value forces a
     * new string here.
     */
    private fun statusToString(status: UMSDK.PermissionStatus): String {
        return when (status) {
            UMSDK.PermissionStatus.PERMISSION_GRANTED -> "granted"
            UMSDK.PermissionStatus.PERMISSION_REQUIRED -> "denied"
            UMSDK.PermissionStatus.FEATURE_NOT_ENABLED -> "disabled"
        }
    }

    @Throws(JSONException::class)
    private fun appendPermission(permissionArray: JSONArray, name: String, status: String) {
        val permission = JSONObject()
        permission.put("name", name)
        permission.put("status", status)
        permissionArray.put(permission)
    }

}
