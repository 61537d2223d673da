// Stand-in for the on-device VPN library's service: status only (it routes no traffic).
package com.quavatix.android.ondevicevpn.vpnservice

import android.net.VpnService

class OnDeviceVpnService : VpnService() {

    override fun onCreate() {
        super.onCreate()
        running = true
    }

    override fun onDestroy() {
        running = false
        super.onDestroy()
    }

    companion object {
        @Volatile
        private var running = false

        fun isVpnRunning(): Boolean = running
    }
}
