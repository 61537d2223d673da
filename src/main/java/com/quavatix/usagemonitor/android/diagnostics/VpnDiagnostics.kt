/*
 * Builds a JSON object with two strings. rootCertificate is derived from the certificate
 * permission status. vpnStatus is derived from the VPN permission status and, when that permission
 * is granted, from whether the on-device VPN service is running. Both appenders write into the one
 * object created in collectVpnDiagnostics.
 */
package com.quavatix.usagemonitor.android.diagnostics

import com.quavatix.android.ondevicevpn.vpnservice.OnDeviceVpnService
import com.quavatix.usagemonitor.android.UMSDK
import com.quavatix.usagemonitor.android.core.SdkCore
import org.json.JSONException
import org.json.JSONObject

object VpnDiagnostics {

    /**
     * Collects diagnostic data for the root certificate and the VPN.
     */
    @Throws(JSONException::class)
    @Synchronized
    fun collectVpnDiagnostics(): JSONObject {
        val vpnDetails = JSONObject()
        appendRootCertificateStatus(vpnDetails)
        appendVpnRunningStatus(vpnDetails)
        return vpnDetails
    }

    @Throws(JSONException::class)
    private fun appendRootCertificateStatus(vpnStatusObject: JSONObject) {
        val rootCertificateStatus = SdkCore.getCertificatePermissionStatus()
        // A granted status maps to trusted here, not to granted as in the permission report.
        val rootCertificateStatusString = when (rootCertificateStatus) {
            UMSDK.PermissionStatus.FEATURE_NOT_ENABLED -> "disabled"
            UMSDK.PermissionStatus.PERMISSION_REQUIRED -> "denied"
            UMSDK.PermissionStatus.PERMISSION_GRANTED -> "trusted"
        }
        vpnStatusObject.put("rootCertificate", rootCertificateStatusString)
    }

    @Throws(JSONException::class)
    private fun appendVpnRunningStatus(vpnStatusObject: JSONObject) {
        val vpnPermissionStatus = SdkCore.getVpnPermissionStatus()
        // The service is only asked whether it runs when the status is neither disabled nor
        // denied. Granted and not running gives inactive, while denied gives denied whatever the
        // service is doing.
        val vpnRunningStatus = when (vpnPermissionStatus) {
            UMSDK.PermissionStatus.FEATURE_NOT_ENABLED -> "disabled"
            UMSDK.PermissionStatus.PERMISSION_REQUIRED -> "denied"
            else -> if (OnDeviceVpnService.isVpnRunning()) "active" else "inactive"
        }
        vpnStatusObject.put("vpnStatus", vpnRunningStatus)
    }

}
