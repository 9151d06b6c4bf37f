/*
 * Immutable record of one received cloud message, holding its receipt time in milliseconds,
 * priority, protocol metadata and payload.
 */
package app.cloudmessage2

import com.lorvirex.earthquake.provider.cloud_messaging.model.CloudMessageData

data class CloudMessage(
    val receivedAtInMills: Long,
    val priority: MessagePriority,
    val protocolMetadata: MessageMetadata,
    val data: CloudMessageData,
)
