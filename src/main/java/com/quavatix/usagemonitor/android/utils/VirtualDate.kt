package com.quavatix.usagemonitor.android.utils

import java.util.Date

/** One moment as the virtual (server-corrected) clock and the device see it. */
class VirtualDate(val virtualTime: Date, val deviceTime: Date, val deviceUptime: Long, val eventCounter: Long)
