/*
 * Bundles an incoming message's Intent, its handler and the untyped raw payload so they can be
 * processed together.
 */
package app.cloudmessage2

import android.content.Intent
import app.cloudmessage.CloudMessageHandler

data class CloudMessageProcessRequest(
    val metadata: Intent,
    val protocol: CloudMessageHandler,
    val rawMessage: Any
)
