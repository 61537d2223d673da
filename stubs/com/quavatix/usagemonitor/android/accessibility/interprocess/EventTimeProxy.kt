// Stand-in for the call into the accessibility service's process for the time since its last
// event: that process is not part of this build, so -1 (no event).
package com.quavatix.usagemonitor.android.accessibility.interprocess

object EventTimeProxy {
    fun getSecondsSinceLastEvent(): Long = -1L
}
