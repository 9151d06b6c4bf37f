/*
 * Returns a JobScheduler view scoped to one fixed job namespace.
 */
package app.jobs

import android.app.job.JobScheduler

internal object NamespacedJobScheduler {
    fun forWorkNamespace(jobScheduler: JobScheduler): JobScheduler {
        return jobScheduler.forNamespace("androidx.work.systemjobscheduler")
    }
}
