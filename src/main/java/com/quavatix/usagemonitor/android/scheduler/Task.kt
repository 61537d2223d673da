/*
 * Runs the task whose ID equals the job ID when JobScheduler starts the job, but only while the
 * SDK is activated.
 */
package com.quavatix.usagemonitor.android.scheduler

import android.app.job.JobParameters
import android.app.job.JobService

import com.quavatix.usagemonitor.android.UMSDK
import com.quavatix.usagemonitor.android.utils.RMLog

/**
 * JobService that runs scheduled tasks on Android 8.0 and later.
 */
class Task : JobService() {
    override fun onStartJob(jobParameters: JobParameters): Boolean {
        if (UMSDK.isSDKActivated()) {
            val task = jobParameters.jobId
            RMLog.logV("JobService called for task $task")
            TaskScheduler.runTask(task)
        }
        // False tells the system the work finished synchronously, so no jobFinished call follows.
        return false
    }

    override fun onStopJob(jobParameters: JobParameters): Boolean {
        return false
    }
}
