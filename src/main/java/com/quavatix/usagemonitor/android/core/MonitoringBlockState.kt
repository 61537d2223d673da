package com.quavatix.usagemonitor.android.core

import com.quavatix.usagemonitor.android.UMSDK

/** Monitoring is blocked until a registered panelist has accepted the current legal documents. */
internal object MonitoringBlockState {
    fun isBlocked(): Boolean = !UMSDK.isUserRegistered() || !LegalsManager.hasAcceptedLegals()
}
