package com.lorvirex.earthquake.provider.cloud_messaging.model

import kotlinx.serialization.Serializable

/** A decoded push: what it carries, how long it lives and the sender's message id. */
@Serializable
data class CloudMessageData(
    val messageType: CloudMessageType,
    val timePolicy: CloudMessageTimePolicy,
    val id: String?,
)
