/*
 * Foreground service that takes a push payload handed over in an Intent, runs it through
 * SapMessageProcessor on an executor thread, and then stops itself after a delay. A four-value
 * state with synchronized accessors tracks idle, reading, a scheduled stop and stopping. An intent
 * that arrives while a read or stop is in progress is sent back to the service by an exact alarm
 * instead of being handled at once. Stops are delayed messages to a StopHandler on the executor
 * thread and carry the start id, so a later start defeats a non-forced stop; onCreate waits on a
 * latch until that handler exists.
 */
package com.lorvirex.earthquake.provider.sap.receiver.main

import processing.SapMessageProcessor

import android.app.AlarmManager
import android.app.PendingIntent
import android.content.Intent
import android.content.pm.ServiceInfo
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.IBinder
import android.os.Looper
import android.os.Message
import android.os.SystemClock

import logging.ErrorLogger
import com.lorvirex.earthquake.model.session.Session
import com.lorvirex.earthquake.provider.sap.receiver.fcm.SapFcmMessageService
import com.lorvirex.earthquake.usecases.monitor.AppMonitorService

import java.util.concurrent.CountDownLatch

import executor.AppExecutors

import service.BaseService

import notifications.NotificationChannels
import notifications.NotificationFactory
import notifications.NotificationId

import requests.RequestCode

class SapMessageHandlerService : BaseService() {

    /**
     * IDLE until a command is accepted, READING while a payload is handled, STOP_SCHEDULED while a
     * delayed stop is pending, STOPPING once the service is going down.
     */
    private enum class ServiceState { IDLE, READING, STOP_SCHEDULED, STOPPING }

    /**
     * Runs delayed stop requests: what 1000 carries the force flag in arg1 (10 means forced) and
     * the start id in arg2; any other message is ignored.
     */
    private class StopHandler(

        private val service: SapMessageHandlerService,
        looper: Looper

    ) : Handler(looper) {

        override fun handleMessage(msg: Message) {

            when (msg.what) {

                1000 -> {

                    service.stopServiceFrom(msg.arg1 == 10, msg.arg2)

                }
                else -> {

                    "Invalid message: $msg"

                }

            }

        }

    }

    /**
     * A forced stop always goes down. A non-forced one uses stopSelfResult, which succeeds only
     * when id is the latest start id. Example: a stop scheduled with id 3 after start 4 arrived
     * returns false, so the service stays up, a pending STOP_SCHEDULED returns to IDLE and READING
     * is kept. When already STOPPING, only the foreground notification is removed.
     */
    private fun stopServiceFrom(force: Boolean, id: Int) {

        "_destroy. Current state is: $state. Force stop: $force"

        if (state != ServiceState.STOPPING) {

            if (force) {

                state = ServiceState.STOPPING

                stopForeground(true)

                stopSelf()

                return

            } else if (!stopSelfResult(id)) {

                "Unable to destroy service. Current Id: $id"

                if (state == ServiceState.STOP_SCHEDULED) {

                    state = ServiceState.IDLE

                }

                return

            } else {

                state = ServiceState.STOPPING

            }

        }

        stopForeground(true)

    }

    /**
     * Intent registered with BaseService for the current read; it is cleared when replaced and in
     * onDestroy.
     */
    private var currentIntent: Intent? = null

    /**
     * Latest start id seen; scheduleDestroy sends it with the stop so that a newer start keeps the
     * service alive.
     */
    private var startId = 0

    /**
     * Set on the executor thread by createHandler and read from other threads, hence volatile.
     */
    @Volatile
    private var messageHandler: Handler? = null

    /**
     * One-count latch that onCreate waits on until createHandler has set messageHandler.
     */
    @Volatile
    private var startLatch: CountDownLatch? = null

    /**
     * Read and written from the main, executor and handler threads, so both accessors are
     * synchronized.
     */
    @Volatile
    private var state = ServiceState.IDLE
        @Synchronized get
        @Synchronized set(value) {

            field = value

            "'setState': $value"

        }

    override fun onCreate() {

        // Enters the foreground first, before blocking on the handler latch below.
        startForegroundMonitor()

        "Current state: $state."

        state = ServiceState.IDLE

        // Waits until 'messageHandler' has been created on the executor thread.
        startLatch = CountDownLatch(1)

        // StopHandler is bound to this executor thread, because createHandler takes the Looper of
        // the thread it runs on.
        AppExecutors.executor.execute {

            createHandler(this)

        }

        try {
            // Blocks creation until messageHandler exists; an interrupted wait is ignored.
            startLatch?.await()
        } catch (ignored: Exception) {
        }

    }

    /**
     * Posts a stop 5000 ms later carrying the force flag and the start id as of now, so a start
     * arriving in that window makes a non-forced stop fail. Without a handler the stop runs at
     * once and the missing handler is logged.
     */
    private fun scheduleDestroy(force: Boolean) {

        "destroySapMessageHandlerService. Current state is: $state"

        val destroyHandler = messageHandler

        if (destroyHandler == null) {

            stopServiceFrom(force, startId)

            ErrorLogger.log(Exception(TAG + "handler is null. Unable to delay service stop."))

            return

        }

        state = ServiceState.STOP_SCHEDULED

        destroyHandler.sendMessageDelayed(
            destroyHandler.obtainMessage(
                1000,
                if (force) {

                    10

                } else {

                    0

                },
                startId
            ), 5000
        )

    }

    override fun onDestroy() {

        "onDestroy. Current state is: $state"

        // Marks STOPPING before clearing the current intent's wake locks and its BaseService
        // registration.
        state = ServiceState.STOPPING

        currentIntent?.let { intent ->

            SapMessageReceiver.completeWakefulIntent(intent)

            // Releases the wake lock that startWakefulService took when the push service started
            // this service.
            SapFcmMessageService.isSapIntent(intent)

            BaseService.clearIntent(intent)

        }

        stopForeground(true)

    }

    override fun onStartCommand(messageIntent: Intent?, flags: Int, startId: Int): Int {

        "onStartCommand: $messageIntent | $flags | $startId. Current state is: $state"

        // Foreground is entered again on each start command, not only in onCreate.
        startForegroundMonitor()

        // A null intent leaves nothing to handle, so a forced stop is scheduled and the system is
        // told not to restart the service.
        if (messageIntent == null) {

            scheduleDestroy(true)

            return START_NOT_STICKY

        }

        // Re-deliver the intent later while a stop or a read is in progress
        if (state == ServiceState.STOPPING || state == ServiceState.READING) {

            "Stop or reading is in progress. Intent will be re-delivered soon. Current state: $state"

            // During a read or stop the intent is not handled now; an exact alarm 200 ms ahead
            // sends it to the service again, and START_REDELIVER_INTENT keeps it if the process
            // dies.
            Session.loadApp()

            val alarmManager = Session.alarmManager

            if (alarmManager == null) {

                ErrorLogger.log(Exception(TAG + "Session.alarmManager cannot be null."))

                return START_REDELIVER_INTENT

            }

            // Intents that differ only in extras map to one PendingIntent under this request code.
            // FLAG_UPDATE_CURRENT replaces its extras with this intent's, and setting an alarm for
            // the same PendingIntent replaces the earlier alarm; FLAG_IMMUTABLE exists only from
            // M.
            val redeliverPendingIntent = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

                PendingIntent.getService(
                    this,
                    RequestCode.SAP_MESSAGE_HANDLER_SERVICE_REDELIVER_INTENT_ACTION.code,
                    messageIntent,
                    PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
                )

            } else {

                PendingIntent.getService(
                    this,
                    RequestCode.SAP_MESSAGE_HANDLER_SERVICE_REDELIVER_INTENT_ACTION.code,
                    messageIntent,
                    PendingIntent.FLAG_UPDATE_CURRENT
                )

            }

            val triggerAt = SystemClock.elapsedRealtime() + 200L

            try {

                scheduleExactAlarm(alarmManager, triggerAt, redeliverPendingIntent!!)

            } catch (ignored: Exception) {

                "Unable to re-deliver intent. Retrying: $ignored"

                ErrorLogger.log(ignored)

                // After a failed scheduling the alarm is cancelled and set once more; a second
                // failure is only logged.
                try {

                    Session.alarmManager!!.cancel(redeliverPendingIntent)

                    scheduleExactAlarm(Session.alarmManager!!, triggerAt, redeliverPendingIntent!!)

                } catch (ignored: Exception) {

                    "Unable to re-deliver intent: $ignored"

                    ErrorLogger.log(ignored)

                }

            }

            // Keeps the newest start id even though the intent is deferred, so a pending
            // non-forced stop with an older id fails.
            this.startId = startId

            return START_REDELIVER_INTENT

        }

        this.startId = startId

        // READING makes later start commands defer their intents until a stop is scheduled.
        state = ServiceState.READING

        // Release the previous intent
        currentIntent?.let { BaseService.clearIntent(it) }

        // Register current intent
        currentIntent = BaseService.registerIntent(messageIntent)

        Session.loadApp()

        // Scheduling whole job through Main Handler and Worker
        val applicationHandler = Session.handler

        // Without the main handler the payload cannot be dispatched, so a normal stop is
        // scheduled; the redelivery return lets the system resend the intent if the process is
        // killed.
        if (applicationHandler == null) {

            ErrorLogger.log(Exception(TAG + "Session.applicationHandler cannot be null."))

            scheduleDestroy(force = false)

            return START_REDELIVER_INTENT

        }

        // Passes through the main handler and then to the executor, so handleSapMessage runs off
        // the main thread.
        applicationHandler.post {

            runOnWorker(this, messageIntent)

        }

        return START_REDELIVER_INTENT

    }

    /**
     * Uses the elapsed-realtime wakeup clock to match triggerAt; from M the alarm also fires while
     * the device is idle.
     */
    private fun scheduleExactAlarm(alarmManager: AlarmManager, triggerAt: Long, pendingIntent: PendingIntent) {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

            alarmManager.setExactAndAllowWhileIdle(AlarmManager.ELAPSED_REALTIME_WAKEUP, triggerAt, pendingIntent)

        } else {

            alarmManager.setExact(AlarmManager.ELAPSED_REALTIME_WAKEUP, triggerAt, pendingIntent)

        }

    }

    /**
     * Creates notification channels on O and later, then posts the monitor notification. From API
     * 34 the system-exempted service type is passed, and before O a default notification is used.
     */
    private fun startForegroundMonitor() {

        val runningOSVersion = Build.VERSION.SDK_INT

        if (runningOSVersion >= Build.VERSION_CODES.O) {

            NotificationChannels.createChannels(this)

        }

        if (runningOSVersion >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {

            startForeground(

                NotificationId.MONITOR_SERVICE.id,
                AppMonitorService.buildMonitorNotification(this),
                ServiceInfo.FOREGROUND_SERVICE_TYPE_SYSTEM_EXEMPTED

            )

            NotificationChannels.refreshChannels(this)

        } else if (runningOSVersion >= Build.VERSION_CODES.O) {

            startForeground(NotificationId.MONITOR_SERVICE.id, AppMonitorService.buildMonitorNotification(this))

            NotificationChannels.refreshChannels(this)

        } else {

            startForeground(NotificationId.MONITOR_SERVICE.id, NotificationFactory.buildDefault(this))

        }

    }

    /**
     * Binding is not supported; the service is driven only by start commands.
     */
    override fun onBind(intent: Intent?): IBinder? = null

    override fun onTaskRemoved(rootIntent: Intent?) {

        "onTaskRemoved: $rootIntent"

        // Before O a removed task schedules a forced stop; from O the service is left running
        // here.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {

            scheduleDestroy(force = true)

        }

    }

    companion object {

        private val TAG = "SapHandlerService"

        private fun createHandler(sapMessageHandlerService: SapMessageHandlerService) {

            // Binds to the Looper of the executor thread running this call, which must have one
            // because myLooper is asserted non-null, then releases onCreate.
            sapMessageHandlerService.messageHandler = StopHandler(sapMessageHandlerService, Looper.myLooper()!!)
            sapMessageHandlerService.startLatch!!.countDown()

        }

        private fun runOnWorker(sapMessageHandlerService: SapMessageHandlerService, messageIntent: Intent) {

            // Scheduling whole job through AppExecutors.executor
            AppExecutors.executor.execute {

                processIntent(sapMessageHandlerService, messageIntent)

            }

        }

        private fun processIntent(sapMessageHandlerService: SapMessageHandlerService, messageIntent: Intent) {

            sapMessageHandlerService.handleSapMessage(messageIntent)

        }

        /**
         * Copies each key's string value; getString with a default yields an empty string for a
         * null or non-string value. On an exception it logs and returns a one-entry fallback map.
         */
        fun bundleToMap(extras: Bundle): Map<String, String> {

            return try {

                mutableMapOf<String, String>().also { receptacle ->

                    for (key in extras.keySet()) {

                        receptacle[key] = extras.getString(key, "")

                    }

                }

            } catch (ignored: Exception) {

                ErrorLogger.log(ignored)

                "Unable to continue with 'bundleToMap': $ignored"

                mapOf("" to "")

            }

        }

    }

    /**
     * Runs on the executor thread. Each path ends in a non-forced scheduled stop: at once when the
     * context or extra is missing or an exception occurs, otherwise from the processor's callback.
     */
    private fun handleSapMessage(messageIntent: Intent) {

        "handleServiceSapMessage: $messageIntent | Current state is: $state"

        try {

            val mainApplicationContext = Session.context

            if (mainApplicationContext == null) {

                ErrorLogger.log(Exception(TAG + "Session.mainApplicationContext cannot be null."))

                scheduleDestroy(force = false)

                return

            }

            messageIntent.getBundleExtra("com.lorvirex.earthquake.SAP_MESSAGE_BUNDLE_PARAMETER")?.also {

                SapMessageProcessor.process(mainApplicationContext, bundleToMap(it), offloadedToService = true) {

                    scheduleDestroy(force = false)

                }

                // Returns so the stop is left to the processor's callback rather than scheduled
                // twice.
                return

            }

            scheduleDestroy(force = false)

        } catch (ignored: Exception) {

            "Unable to continue with 'handleMessage': $ignored"

            ErrorLogger.log(ignored)

            scheduleDestroy(force = false)

        }

    }

}
