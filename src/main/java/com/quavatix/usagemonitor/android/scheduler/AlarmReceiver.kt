package com.quavatix.usagemonitor.android.scheduler

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

/** Runs the task of an alarm set by TaskScheduler (before Android 8.0). */
class AlarmReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        TaskScheduler.runTask(intent.getIntExtra("TASK_ID", -1))
    }
}
