/*
 * Passes an optional network requirement straight to the job builder.
 */
package app.jobs

import android.app.job.JobInfo
import android.net.NetworkRequest

fun applyRequiredNetwork(builder: JobInfo.Builder, request: NetworkRequest?) {
    builder.setRequiredNetwork(request)
}
