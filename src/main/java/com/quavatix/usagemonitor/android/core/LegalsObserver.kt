package com.quavatix.usagemonitor.android.core

/** Told when the downloaded or accepted terms or privacy policy change. */
interface LegalsObserver {
    fun onRefreshRequested()

    fun onLegalsChanged() = onRefreshRequested()
}
