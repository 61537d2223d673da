package com.quavatix.usagemonitor.android.scheduler

import android.app.AlarmManager
import android.app.PendingIntent
import android.app.job.JobInfo
import android.app.job.JobScheduler
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.os.Build

import com.quavatix.usagemonitor.android.UMSDK
import com.quavatix.usagemonitor.android.core.PrivacyModeManager
import com.quavatix.usagemonitor.android.init.ContextProvider
import com.quavatix.usagemonitor.android.localservice.LocalService
import com.quavatix.usagemonitor.android.surveys.SurveyTask
import com.quavatix.usagemonitor.android.touchpoints.TouchpointTasks
import com.quavatix.usagemonitor.android.utils.RMLog

/**
 * Helper to provide used Android APIs depending on OS version.
 * On Android 8.0+, JobScheduler is used; before that, AlarmManager.
 *
 *
 * Jobs use the task ID as their job ID.
 * Alarms use PendingIntents that are delivered to AlarmReceiver with the task ID as extra.
 */
internal object TaskScheduler {
	/**
	 * Schedule a task with the AlarmManager or JobScheduler
	 *
	 * @param taskId   A registered task ID
	 * @param interval Delay in ms, also the time between repetitions when periodic
	 * @param periodic Whether this should be scheduled periodically
	 */
	fun scheduleTask(taskId: Int, interval: Long, periodic: Boolean) {
		if (UMSDK.isSDKActivated()) {
			val context = ContextProvider.applicationContext
			if (Build.VERSION.SDK_INT < 26) { // before Android 8.0
				val alarmManager = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager?
				if (alarmManager != null) {
					RMLog.logV("Set alarm for task " + taskId + " with delay = " + interval / 1000 + " seconds, repeats = " + periodic)
					val now = System.currentTimeMillis()
					if (periodic) { // repeat indefinitely
						// First run is at now + interval, then roughly every interval. RTC alarms
						// do not wake a sleeping device.
						alarmManager.setInexactRepeating(AlarmManager.RTC, now + interval, interval, createPendingIntent(context, taskId, PendingIntent.FLAG_UPDATE_CURRENT)!!)
					} else { // one-off
						// The request code is the task ID with FLAG_UPDATE_CURRENT, so
						// rescheduling a task replaces its earlier alarm.
						alarmManager.set(AlarmManager.RTC, now + interval, createPendingIntent(context, taskId, PendingIntent.FLAG_UPDATE_CURRENT)!!)
					}
				}
			} else {
				val componentName = ComponentName(context, Task::class.java)
				val builder = JobInfo.Builder(taskId, componentName)
				if (periodic) {
					// JobScheduler raises periods below its 15 minute minimum.
					builder.setPeriodic(interval)
				} else {
					// Add 5% as a buffer for Android's JobInfo scheduling.
					val deadline = 5 * interval / 100 + interval
					builder.setMinimumLatency(interval)
					builder.setOverrideDeadline(deadline)
				}
				// Persisting across reboots needs the RECEIVE_BOOT_COMPLETED permission.
				builder.setPersisted(true)
				val jobScheduler = context.getSystemService(Context.JOB_SCHEDULER_SERVICE) as JobScheduler?
				if (jobScheduler != null) {
					RMLog.logV("Scheduled job for task " + taskId + " with min delay of " + interval / 1000 + " seconds, repeats = " + periodic)
					// Scheduling with an existing job ID replaces that job.
					jobScheduler.schedule(builder.build())
				}
			}
		}
	}

	/**
	 * Determines if the job is already scheduled.
	 *
	 * @param taskId The task ID to check
	 * @return true If the task is scheduled
	 */
	fun isTaskScheduled(taskId: Int): Boolean {
		if (UMSDK.isSDKActivated()) {
			val context = ContextProvider.applicationContext
			if (Build.VERSION.SDK_INT < 26) { // before Android 8.0
				// With FLAG_NO_CREATE, getBroadcast returns null instead of creating one. A
				// non-null result means a matching PendingIntent exists.
				return if (createPendingIntent(context, taskId, PendingIntent.FLAG_NO_CREATE) != null) true else false
			} else {
				val jobScheduler = context.getSystemService(Context.JOB_SCHEDULER_SERVICE) as JobScheduler?
				if (jobScheduler != null) {
					if (jobScheduler.getPendingJob(taskId) != null) {
						return true
					}
				}
			}
		}
		// Also false when the SDK is inactive or the scheduler service is unavailable.
		return false
	}

	/**
	 * Logic to run a task.
	 *
	 * @param task The task ID
	 */
	fun runTask(task: Int) {
		if (UMSDK.isSDKActivated()) {
			val context = ContextProvider.applicationContext
			RMLog.logV("TaskScheduler.onProcessTask for task $task")
			// IDs must match those passed to scheduleTask. Unknown IDs do nothing.
			when (task) {
				1 -> LocalService.runScheduledTask()
				2 -> PrivacyModeManager.stopPrivacyMode(context)
				3 -> SurveyTask.run()
				4 -> TouchpointTasks.startTouchpointOne()
				5 -> TouchpointTasks.startTouchpointTwo()
				6 -> TouchpointTasks.startTouchpointThree()
				7 -> TouchpointTasks.startTouchpointFour()
			}
		}
	}

	/**
	 * Cancels a scheduled task.
	 *
	 * @param task The task ID
	 */
	fun cancelTask(task: Int) {
		if (UMSDK.isSDKActivated()) {
			val context = ContextProvider.applicationContext
			if (Build.VERSION.SDK_INT < 26) {
				val alarmManager = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager?
				if (alarmManager != null) {
					// Matches the scheduled PendingIntent by request code and target. Intent
					// extras are ignored in that comparison. The PendingIntent is cancelled too,
					// so isTaskScheduled no longer finds it.
					createPendingIntent(context, task, PendingIntent.FLAG_UPDATE_CURRENT)!!.let { alarmManager.cancel(it); it.cancel() }
					RMLog.logV("Cancelled alarm for task $task")
				}
			} else {
				val jobScheduler = context.getSystemService(Context.JOB_SCHEDULER_SERVICE) as JobScheduler?
				if (jobScheduler != null) {
					jobScheduler.cancel(task)
					RMLog.logV("Cancelled scheduled job for task $task")
				}
			}
		}
	}

	/**
	 * Internal helper to create an pendingIntent to be used together with the AlarmManager.
	 *
	 *
	 * @param context       App context.
	 * @param task          The task ID.
	 * @param intentFlags   PendingIntent flags.
	 * @return              Pending Intent, or null if FLAG_NO_CREATE is given and none exists.
	 */
	private fun createPendingIntent(context: Context, task: Int, intentFlags: Int): PendingIntent? {
		val intent = Intent(context, AlarmReceiver::class.java)
		// Intent matching ignores extras, so the request code also carries the task. That gives
		// each task its own PendingIntent.
		intent.putExtra("TASK_ID", task)
		return PendingIntent.getBroadcast(context, task, intent, intentFlags)
	}
}
