/*
 * Receives push messages and token updates and passes each one to the application handler,
 * blocking the callback thread on a one-count latch until that work signals it is done. A message
 * with data is first processed inline. Then, on the handler, it is copied into a Bundle and given
 * to SapMessageHandlerService: high-priority messages through a wakeful start, others through
 * Session.startService, with inline processing as the fallback when no service starts. New tokens
 * go to Session.startRalriNex. Every path, failures included, counts the latch down so the waiting
 * callback can return.
 */
package com.lorvirex.earthquake.provider.sap.receiver.fcm

import processing.SapMessageProcessor

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.os.Bundle

import androidx.core.os.bundleOf

import com.google.firebase.messaging.RemoteMessage
import logging.ErrorLogger
import com.lorvirex.earthquake.model.session.Session
import com.lorvirex.earthquake.provider.sap.receiver.main.SapMessageHandlerService

import java.util.concurrent.CountDownLatch

import androidx.legacy.content.WakefulBroadcastReceiver
import com.google.firebase.messaging.FirebaseMessagingService

class SapFcmMessageService : FirebaseMessagingService() {

    override fun onDeletedMessages() {

    }

    override fun onMessageReceived(remoteMessage: RemoteMessage) {

        // A message without a data payload is dropped before the app session is loaded.
        val messageBundle = remoteMessage.data.takeIf { it.isNotEmpty() } ?: return

        Session.loadApp()

        val applicationHandler = Session.handler

        // Without the application handler nothing can be posted, so the message is logged and
        // dropped, and the inline processing below is skipped too.
        if (applicationHandler == null) {

            ErrorLogger.log(Exception("SapFcmMessageServiceSession.applicationHandler cannot be null."))

            return

        }

        // Processes the payload on the callback thread, marked as not offloaded, before the
        // service handover is scheduled; its callback is empty because the latch here is released
        // by handleRemoteMessage.
        SapMessageProcessor.process(Session.context!!, messageBundle, offloadedToService = false) {

        }

        // Scheduling whole job

        val countDownLatch = CountDownLatch(1)

        applicationHandler.post {

            handleRemoteMessage(countDownLatch, this, remoteMessage)

        }

        try {
            // Waits until handleRemoteMessage counts down, which each of its paths does; if the
            // wait is interrupted, the exception is swallowed and the method returns.
            countDownLatch.await()
        } catch (ignored: Exception) {
        }

    }

    override fun onMessageSent(msgId: String) {

        "onMessageSent: $msgId"

    }

    override fun onNewToken(token: String) {

        // An empty token is ignored.
        token.takeIf { it.isNotEmpty() } ?: return

        Session.loadApp()

        val applicationHandler = Session.handler

        if (applicationHandler == null) {

            ErrorLogger.log(Exception("SapFcmMessageServiceSession.applicationHandler cannot be null."))

            return

        }

        // Scheduling whole job

        val countDownLatch = CountDownLatch(1)

        // As with messages, token handling runs on the application handler while this thread waits
        // on the latch.
        applicationHandler.post {

            handleNewToken(countDownLatch, token)

        }

        try {
            countDownLatch.await()
        } catch (ignored: Exception) {
        }

    }

    override fun onSendError(msgId: String, exception: Exception) {

        "onSendError: $msgId ${exception}"

    }

    /**
     * Copies every string pair into a new Bundle so the payload can travel as an Intent extra; an
     * empty map yields an empty Bundle.
     */
    private fun copyToBundle(messageBundle: Map<String, String>): Bundle {

        val bundle = bundleOf()

        messageBundle.asSequence().forEach {

            bundle.putString(it.key, it.value)

        }

        return bundle

    }

    companion object {

        // Handover a intent to 'SapMessageHandlerService'

        private fun handleRemoteMessage(countDownLatch: CountDownLatch, sapFcmMessageService: SapFcmMessageService, sapMessage: RemoteMessage) {

            try {

                val mainApplicationContext = Session.context

                if (mainApplicationContext == null) {

                    ErrorLogger.log(Exception("SapFcmMessageServiceSession.mainApplicationContext cannot be null."))

                    countDownLatch.countDown()

                    return

                }

                // Scheduling service start
                val sapMessageHandlerIntent = Intent(mainApplicationContext, SapMessageHandlerService::class.java)

                // The payload travels under this extra key, which SapMessageHandlerService reads
                // back with getBundleExtra.
                sapMessageHandlerIntent.putExtra("com.lorvirex.earthquake.SAP_MESSAGE_BUNDLE_PARAMETER", sapFcmMessageService.copyToBundle(sapMessage.data))

                // High priority starts the service through WakefulBroadcastReceiver, so a wake
                // lock is held until it is released for this intent; any other priority uses
                // Session.startService. In both branches a null ComponentName means no service was
                // started, so the payload is processed here and the latch is released only from
                // the processor's callback.
                when (sapMessage.priority) {

                    RemoteMessage.PRIORITY_HIGH -> {

                        if (resolveComponent(mainApplicationContext, sapMessageHandlerIntent) == null) {

                            SapMessageProcessor.process(Session.context!!, sapMessage.data, offloadedToService = false) {

                                countDownLatch.countDown()

                            }

                        } else {

                            // The service took over the message, so the waiting callback can
                            // return at once.
                            countDownLatch.countDown()

                        }

                    }
                    else -> {

                        if (Session.startService(sapMessageHandlerIntent, mainApplicationContext) == null) {

                            SapMessageProcessor.process(Session.context!!, sapMessage.data, offloadedToService = false) {

                                countDownLatch.countDown()

                            }

                        } else {

                            countDownLatch.countDown()

                        }

                    }

                }

            } catch (ignored: Exception) {

                "Unable to start 'SapMessageHandlerService': $ignored"

                // Any failure is logged and still releases the latch, since the waiting await has
                // no timeout and would otherwise never return.
                ErrorLogger.log(ignored)

                countDownLatch.countDown()

            }

        }

        private fun handleNewToken(countDownLatch: CountDownLatch, token: String) {

            try {

                val mainApplicationContext = Session.context

                if (mainApplicationContext == null) {

                    ErrorLogger.log(Exception("SapFcmMessageServiceSession.mainApplicationContext cannot be null."))

                    countDownLatch.countDown()

                    return

                }

                // Passes the token on with a null second argument; the latch is released as soon
                // as this call returns.
                Session.startRalriNex(token, null)

                countDownLatch.countDown()

            } catch (ignored: Exception) {

                println("SapFcmMessageServiceError al iniciar servicio SAP (onNewToken): ${ignored.localizedMessage}")

                ErrorLogger.log(ignored)

                countDownLatch.countDown()

            }

        }

        /**
         * Calls completeWakefulIntent, which releases the wake lock that startWakefulService took
         * for this intent and reports whether one was found.
         */
        fun isSapIntent(intent: Intent): Boolean = WakefulBroadcastReceiver.completeWakefulIntent(intent)

        /**
         * Starts the service via startWakefulService, holding a wake lock tied to the intent;
         * returns the started component, or null when none matches.
         */
        fun resolveComponent(context: Context, intent: Intent): ComponentName? = WakefulBroadcastReceiver.startWakefulService(context, intent)
        
    }

}
