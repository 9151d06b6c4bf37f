/*
 * Receives Firebase/GCM message broadcasts and turns each valid one into a processing request. A
 * broadcast without extras is answered with result code 500, and a message_type other than "gcm"
 * is acknowledged and dropped. Valid messages are wrapped in an internal intent that carries the
 * parsing protocol's name and source, a server-corrected receive time and a priority flag. A wake
 * lock is then begun on the request metadata, and the request is handed to CloudMessageProcessor
 * together with the pending result from goAsync.
 */
package com.lorvirex.earthquake.provider.cloud_messaging.receivers

import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.Parcelable
import app.cloudmessage.CloudMessageProcessor
import app.cloudmessage.WakeLockManager
import app.cloudmessage2.CloudMessageProcessRequest
import app.cloudmessage2.MessagePriority
import app.cloudmessage3.CloudMessageParser
import app.cloudmessage3.GcmLegacyProtocol
import com.lorvirex.earthquake.core.ApplicationCore
import logging.Logger
import app.time.ServerTimeSync
import java.util.Objects

class GcmReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        Objects.toString(intent)
        ApplicationCore.powerManager
        when (intent.action) {
            "com.google.android.c2dm.intent.RECEIVE",
            "com.google.firebase.messaging.RECEIVE_DIRECT_BOOT" -> {
                // Without extras there is no payload to parse, so an ordered broadcast is failed
                // with code 500 and nothing is processed.
                if (intent.extras == null) {
                    if (isOrderedBroadcast) {
                        resultCode = 500
                    }
                    return
                }
                // A missing message_type is treated as "gcm", so only messages whose type is
                // explicitly something else are dropped here.
                val messageTypeName = intent.getStringExtra("message_type") ?: "gcm"
                if (messageTypeName != "gcm") {
                    if (isOrderedBroadcast) {
                        resultCode = Activity.RESULT_OK
                    }
                    return
                }
                // Foreground broadcasts count as high priority as well
                val isPriorityHigh = if ((intent.flags and 0x10000000) == 0x10000000 ||
                    intent.getStringExtra("google.delivered_priority") == MessagePriority.High.value
                ) {
                    true
                } else {
                    false
                }
                // Both branches build the same extras; they differ only in the protocol name, the
                // protocol source and the protocol object given to the request.
                val request = if (GcmLegacyProtocol.hasNotificationType(intent)) {
                    val payload = Intent("com.lorvirex.earthquake.PROCESS_CLOUD_MESSAGE").apply {
                        putExtra("com.lorvirex.earthquake.CLOUD_MESSAGE_PROTO_NAME_EXTRA", GcmLegacyProtocol.name)
                        putExtra("com.lorvirex.earthquake.CLOUD_MESSAGE_PROTO_SOURCE_EXTRA", GcmLegacyProtocol.source as Parcelable)
                        // The receive time comes from the server-corrected clock rather than the
                        // raw device clock.
                        putExtra("com.lorvirex.earthquake.CLOUD_MESSAGE_RECEIVED_AT_EXTRA", ServerTimeSync.getCorrectedCurrentTimeMillis())
                        putExtra("com.lorvirex.earthquake.CLOUD_MESSAGE_HIGH_PRIORITY_EXTRA", isPriorityHigh)
                    }
                    CloudMessageProcessRequest(payload, GcmLegacyProtocol, intent)
                } else {
                    val payload = Intent("com.lorvirex.earthquake.PROCESS_CLOUD_MESSAGE").apply {
                        putExtra("com.lorvirex.earthquake.CLOUD_MESSAGE_PROTO_NAME_EXTRA", CloudMessageParser.key)
                        putExtra("com.lorvirex.earthquake.CLOUD_MESSAGE_PROTO_SOURCE_EXTRA", CloudMessageParser.source as Parcelable)
                        putExtra("com.lorvirex.earthquake.CLOUD_MESSAGE_RECEIVED_AT_EXTRA", ServerTimeSync.getCorrectedCurrentTimeMillis())
                        putExtra("com.lorvirex.earthquake.CLOUD_MESSAGE_HIGH_PRIORITY_EXTRA", isPriorityHigh)
                    }
                    CloudMessageProcessRequest(payload, CloudMessageParser, intent)
                }

                Logger.info("GCM-Message received.")
                // The wake lock is begun before the handoff so that it is already held when
                // asynchronous processing starts.
                WakeLockManager.beginWakefulIntent(request.metadata)
                // goAsync keeps the broadcast open after onReceive returns, and the processor
                // receives the pending result so that it can finish the broadcast itself.
                CloudMessageProcessor.handleRequest(request, this, goAsync())
            }
        }
        if (isOrderedBroadcast) {
            resultCode = 500
        }
    }

    companion object {

    }
}
