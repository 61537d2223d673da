package com.quavatix.usagemonitor.android.vpn

/**
 * The keywords of the VPN's content search. The on-device VPN is not enabled in this build (see
 * SdkCore.getVpnPermissionStatus; its service is a status-only stand-in), so nothing is downloaded.
 */
object ContentSearchKeywordsDownloader {
    val instance get() = this

    fun download() = downloadKeywords()

    fun downloadKeywords() {
    }
}
