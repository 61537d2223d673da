package com.quavatix.usagemonitor.android.touchpoints

/** Tasks 4 to 7. Nothing in this build schedules them: the survey engine is not part of it. */
object TouchpointTasks {
    fun startTouchpointOne() {}
    fun startTouchpointTwo() {}
    fun startTouchpointThree() {}
    fun startTouchpointFour() {}
}
