package com.quavatix.usagemonitor.android

/** Optional host-app callbacks, held by SdkCore. */
interface UMCustomHandler {
    fun showAppUpdate()
    fun onForeground()
    fun onStart()
}
