package app.cloudmessage2

import com.lorvirex.earthquake.provider.cloud_messaging.model.CloudMessageSource

/** The protocol a push was decoded with and where it came from. */
data class MessageMetadata(
    val protocolName: String,
    val source: CloudMessageSource,
)
