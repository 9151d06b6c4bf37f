/*
 * Routes each incoming broadcast whose Intent carries non-empty extras as an SAP message. After
 * loading the shared Session, it converts the extras to a map and passes them to
 * SapMessageProcessor. It then posts work to Session.applicationHandler that starts
 * SapMessageHandlerService with the extras attached. High-priority messages start the service
 * through the wakeful path and others through Session.startService; if either start returns null,
 * the message is processed directly instead. The companion object exposes
 * WakefulBroadcastReceiver's start and completion calls for use outside the receiver.
 */
package com.lorvirex.earthquake.provider.sap.receiver.main

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.os.Bundle
import logging.ErrorLogger
import com.lorvirex.earthquake.model.session.Session
import androidx.legacy.content.WakefulBroadcastReceiver
import processing.SapMessageProcessor

/**
 * Broadcast receiver that hands incoming SAP messages over to [SapMessageHandlerService].
 **/
internal class SapMessageReceiver : WakefulBroadcastReceiver() {

    // A message without an original priority counts as high priority.
    private fun isHighPriority(bundle: Bundle): Boolean =
        bundle.getString("google.original_priority", "high") == "high"

    override fun onReceive(context: Context, intent: Intent) {
        // Only handle Intents that carry non-empty extras.
        if (intent.extras?.isEmpty == false)
        {
            Session.loadApp()

            // This check comes after Session.loadApp; without a handler the posted work below
            // cannot run, so the error is logged and the message is dropped.
            if (Session.applicationHandler == null) {
                ErrorLogger.log(Exception("SapMessageReceiverSession.applicationHandler cannot be null."))
                return
            }

            // When no context is available this step is skipped silently, but the posted service
            // start below still runs.
            Session.mainApplicationContext?.let {
                SapMessageProcessor.process(it, SapMessageHandlerService.bundleToMap(intent.extras!!), false) {}
            }

            Session.applicationHandler!!.post {
                try {
                    // The context is checked again here because the posted block runs later, not
                    // at the time of the earlier check.
                    if (Session.mainApplicationContext == null) {
                        ErrorLogger.log(Exception("SapMessageReceiverSession.mainApplicationContext cannot be null."))
                        return@post
                    }
                    val serviceIntent = Intent(Session.mainApplicationContext!!, SapMessageHandlerService::class.java)
                    serviceIntent.putExtra("com.lorvirex.earthquake.SAP_MESSAGE_BUNDLE_PARAMETER", intent.extras!!)
                    // For example, extras with google.original_priority set to normal take the
                    // else branch, while a missing key counts as high.
                    if (isHighPriority(intent.extras!!)) {
                        // Falls back to direct dispatch when the service could not be started.
                        if (startWakefulService(Session.mainApplicationContext!!, serviceIntent) == null) {
                            SapMessageProcessor.process(
                                Session.mainApplicationContext!!,
                                SapMessageHandlerService.bundleToMap(intent.extras!!),
                                false
                            ) {}
                        }
                    } else {
                        if (Session.startService(serviceIntent, Session.mainApplicationContext!!) == null) {
                            SapMessageProcessor.process(
                                Session.mainApplicationContext!!,
                                SapMessageHandlerService.bundleToMap(intent.extras!!),
                                false
                            ) {}
                        }
                    }
                } catch (e: Exception) {
                    "Unable to start 'SapMessageHandlerService': $e"
                    // Any exception raised while starting the service is logged here and does not
                    // escape the posted block.
                    ErrorLogger.log(e)
                }
            }
        }
    }

    companion object {
        fun completeWakefulIntent(intent: Intent): Boolean = WakefulBroadcastReceiver.completeWakefulIntent(intent)

        fun startWakefulService(context: Context, intent: Intent): ComponentName? =
            WakefulBroadcastReceiver.startWakefulService(context, intent)
    }
}
