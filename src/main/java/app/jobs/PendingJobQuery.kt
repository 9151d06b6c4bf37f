/*
 * Reads all pending jobs from a JobScheduler as a list.
 */
package app.jobs

import android.app.job.JobInfo
import android.app.job.JobScheduler

internal object PendingJobQuery {
    fun getPendingJobs(jobScheduler: JobScheduler): List<JobInfo> = jobScheduler.allPendingJobs
}
