package com.quavatix.usagemonitor.android.vpn

import android.content.Intent
import com.quavatix.android.ondevicevpn.vpnservice.OnDeviceVpnService
import com.quavatix.usagemonitor.android.UMSDK
import com.quavatix.usagemonitor.android.core.SdkCore
import com.quavatix.usagemonitor.android.init.ContextProvider

/** Starts the on-device VPN again for the current client, when the VPN is enabled and allowed. */
object VpnConfigurationManager {
    fun restart(force: Boolean, userInitiated: Boolean) {
        if (SdkCore.getVpnPermissionStatus() != UMSDK.PermissionStatus.PERMISSION_GRANTED) return
        if (force || userInitiated || OnDeviceVpnService.isVpnRunning()) {
            val context = ContextProvider.getApplicationContext()
            context.startService(Intent(context, OnDeviceVpnService::class.java))
        }
    }
}
