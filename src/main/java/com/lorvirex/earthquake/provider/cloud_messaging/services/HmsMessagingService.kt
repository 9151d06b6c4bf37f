/*
 * Receives HMS push messages, copies their data map into Intent extras and hands them to the
 * shared cloud-message pipeline. The copied extras decide which protocol handles the message. The
 * chosen protocol, the corrected receive time and the priority flag go into a
 * PROCESS_CLOUD_MESSAGE intent. That intent is wrapped with the protocol and the raw extras in a
 * CloudMessageProcessRequest, a wakeful intent is started from its metadata, and
 * CloudMessageProcessor processes it.
 */
package com.lorvirex.earthquake.provider.cloud_messaging.services

import android.content.Intent
import android.os.Parcelable
import app.cloudmessage.CloudMessageProcessor
import app.cloudmessage.WakeLockManager
import app.cloudmessage2.CloudMessageProcessRequest
import app.cloudmessage3.CloudMessageParser
import app.cloudmessage3.GcmLegacyProtocol
import app.time.ServerTimeSync
import com.huawei.hms.push.HmsMessageService
import com.huawei.hms.push.RemoteMessage
import com.lorvirex.earthquake.core.ApplicationCore
import logging.Logger
import java.util.Objects

class HmsMessagingService : HmsMessageService() {

    override fun onMessageReceived(message: RemoteMessage?) {
        Objects.toString(message)
        super.onMessageReceived(message)
        // Both data and dataOfMap must be non-empty; otherwise the message is dropped before
        // ApplicationCore is initialized.
        if (message == null || message.data.isEmpty() || message.dataOfMap.isEmpty()) {
            return
        }

        ApplicationCore.initialize()
        // Only an urgency of exactly 1 is treated as high priority; every other value is sent as
        // normal priority.
        val isHighPriority = message.urgency == 1

        // Copy the data payload into extras so the protocols can inspect it.
        val hmsIntent = Intent()
        for ((key, value) in message.dataOfMap) {
            // Keys with null values are left out, so the protocols see them as absent rather than
            // as null extras.
            if (value != null) {
                hmsIntent.putExtra(key, value)
            }
        }

        // Only the protocol differs between the branches: the legacy protocol contributes its
        // name, while CloudMessageParser contributes its key. All other extras are identical.
        val request = if (GcmLegacyProtocol.hasNotificationType(hmsIntent)) {
            val fcmIntent = Intent("com.lorvirex.earthquake.PROCESS_CLOUD_MESSAGE").apply {
                putExtra("com.lorvirex.earthquake.CLOUD_MESSAGE_PROTO_NAME_EXTRA", GcmLegacyProtocol.name)
                putExtra("com.lorvirex.earthquake.CLOUD_MESSAGE_PROTO_SOURCE_EXTRA", GcmLegacyProtocol.source as Parcelable)
                putExtra("com.lorvirex.earthquake.CLOUD_MESSAGE_RECEIVED_AT_EXTRA", ServerTimeSync.correctedCurrentTimeMillis)
                putExtra("com.lorvirex.earthquake.CLOUD_MESSAGE_HIGH_PRIORITY_EXTRA", isHighPriority)
            }
            CloudMessageProcessRequest(fcmIntent, GcmLegacyProtocol, hmsIntent)
        } else {
            val fcmIntent = Intent("com.lorvirex.earthquake.PROCESS_CLOUD_MESSAGE").apply {
                putExtra("com.lorvirex.earthquake.CLOUD_MESSAGE_PROTO_NAME_EXTRA", CloudMessageParser.key)
                putExtra("com.lorvirex.earthquake.CLOUD_MESSAGE_PROTO_SOURCE_EXTRA", CloudMessageParser.source as Parcelable)
                putExtra("com.lorvirex.earthquake.CLOUD_MESSAGE_RECEIVED_AT_EXTRA", ServerTimeSync.correctedCurrentTimeMillis)
                putExtra("com.lorvirex.earthquake.CLOUD_MESSAGE_HIGH_PRIORITY_EXTRA", isHighPriority)
            }
            CloudMessageProcessRequest(fcmIntent, CloudMessageParser, hmsIntent)
        }

        Logger.log("HMS-Message received.")
        // The wake lock is started from the request metadata before processing begins.
        WakeLockManager.beginWakefulIntent(request.metadata)
        CloudMessageProcessor.handleRequest(request, null, null)
    }

    companion object

}
