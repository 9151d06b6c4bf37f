/*
 * Keeps the app running as a foreground service and routes alert commands that arrive as start
 * intents. Each start puts the service back in the foreground. doStartCommand then offers the
 * intent to AlertManager by its action. If AlertManager rejects the intent, scheduleRedelivery
 * sets an exact alarm that sends it back later as a broadcast. updateForeground chooses the
 * visible notification: the alert notification while an alert is active, otherwise the cached
 * status notification. The companion holds the running instance and both notifications, so they
 * outlive a single service object.
 */
package com.lorvirex.earthquake.core

import android.app.AlarmManager
import android.app.Notification
import android.app.PendingIntent
import android.app.Service
import android.content.Context
import android.content.Intent
import android.content.pm.ServiceInfo
import android.os.Build
import android.os.IBinder
import android.os.SystemClock
import app.alertmanager.AlertManager
import app.alertmanager.EqwAlertManager
import app.alerts.NotificationId as ForegroundNotificationId
import app.cloudmessage.WakeLockManager
import app.notification.NotificationChannelManager
import app.notification.NotificationFactory
import app.time.DateFormatter
import com.lorvirex.earthquake.provider.alerts.model.Alert
import app.notification.action.PendingIntentRequestCode
import push.DebugLogger
import logging.ErrorLogger

class ApplicationCoreService : Service() {

	companion object {
		/**
		 * The getter and setter both lock the companion object and log every read and write.
		 * onCreate sets the value and onDestroy clears it.
		 */
		var instance: ApplicationCoreService? = null
			get() = synchronized(this) {
				field.also {
					DebugLogger.v("ApplicationCoreService.getInstance.instance=$it")
				}
			}
			set(value) = synchronized(this) {
				DebugLogger.v("ApplicationCoreService.setInstance.instance=$field,value=$value")
				field = value
			}
		
		/**
		 * Holds the last alert notification passed to updateForeground. It is reused while
		 * AlertManager reports an active alert and is cleared once the status notification takes
		 * over.
		 */
		private var alertNotification: Notification? = null
		/**
		 * Built on first need and reused for every later return to the status notification.
		 */
		private var statusNotification: Notification? = null
		
		val isSupported: Boolean
			get() = true
		
		/**
		 * The default delay is 250 ms, so with elapsedRealtime at 10,000 ms the broadcast fires at
		 * 10,250 ms. The wakeup clock with setExactAndAllowWhileIdle lets it fire while the device
		 * is idle.
		 */
		private fun scheduleRedelivery(resendIntent: Intent, intervalMills: Long = 250L) {
			try {
				if (ApplicationCore.alarmManager == null) {
					throw ApplicationCore.alarmManagerNullError
				}
				val context: Context? = ApplicationCore.context
				// The fixed request code and action make every redelivery map to the same
				// PendingIntent. FLAG_UPDATE_CURRENT swaps in the newest extras, and AlarmManager
				// replaces an alarm set for an equal PendingIntent, so only the latest redelivery
				// stays pending.
				val pendingIntentRequestCode: Int =
					PendingIntentRequestCode.CORE_SERVICE_REDELIVER_INTENT_ACTION.actionId
				val intent = Intent("com.lorvirex.earthquake.action.RESEND_INTENT")
				intent.putExtra(Intent.EXTRA_INTENT, resendIntent)
				// Addressed to this app, where ApplicationIpcReceiver takes it (implicit broadcasts
				// don't reach manifest receivers).
				intent.setPackage(context?.packageName)
				val pendingIntent = PendingIntent.getBroadcast(
						context, pendingIntentRequestCode, intent,
						PendingIntent.FLAG_ONE_SHOT or PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
				)
				ApplicationCore.alarmManager!!.setExactAndAllowWhileIdle(
						AlarmManager.ELAPSED_REALTIME_WAKEUP,
						SystemClock.elapsedRealtime() + intervalMills,
						pendingIntent
				)
			} catch (e: Exception) {
				// Errors from building the PendingIntent or setting the alarm are logged here as
				// well, so callers never see an exception.
				ErrorLogger.log(e)
				// Suppress scheduling redelivery if alarm manager is not set.
			}
		}
	}
	
	
	override fun onBind(intent: Intent?): IBinder? = null
	
	/**
	 * Order matters here: the instance is published first, and the status channel is created
	 * before updateForeground posts a notification. The service is in the foreground before
	 * ApplicationCore.initialize runs.
	 */
	override fun onCreate() {
		instance = this
		NotificationChannelManager.createStatusChannel()
		updateForeground()
		ApplicationCore.initialize()
	}
	
	override fun onDestroy() {
		instance = null
		DebugLogger.v("ApplicationCoreService.onDestroy")
		// Programmatically close alert.
		AlertManager.isValidIntent(Intent("com.lorvirex.earthquake.ACTION_CLOSE_ALERT"))
		if (ApplicationCore.context != null) {
			// Asks for a START intent to come back in 60,000 ms through the same redelivery path.
			// This is skipped when no application context is available.
			ApplicationCoreService.scheduleRedelivery(
					Intent(
							ApplicationCore.context!!,
							ApplicationCoreService::class.java
					).apply { action = "com.lorvirex.earthquake.action.START" },
					60000L
			)
		}
		updateForeground(false)
	}
	
	override fun onStartCommand(startIntent: Intent?, flags: Int, startId: Int): Int {
		DebugLogger.v("ApplicationCoreService.onStartCommand.startIntent=$startIntent")
		// Runs on every start, including the null-intent restart of a sticky service, so the
		// service is in the foreground before any command is handled.
		updateForeground()
		if (startIntent == null) {
			return START_STICKY // Return START_STICKY so the service is recreated if Android kills it.
		}
		return doStartCommand(startIntent, startId)
	}
	
	private fun doStartCommand(startIntent: Intent, startId: Int): Int {
		val intent: Intent = startIntent
		DebugLogger.v("ApplicationCoreService.doStartCommand.intent=$intent")
		val commandIntent: Intent = startIntent
		// Each alert action is offered to AlertManager.isValidIntent first, and a false result
		// schedules the same intent again in 250 ms. The two CREATE actions skip
		// stopForegroundIfExpired, so a new alert never drops the foreground here. Unknown actions
		// are ignored.
		when (commandIntent.action) {
			"com.lorvirex.earthquake.action.START"                  -> {
				DebugLogger.v("ApplicationCoreService.doStartCommand.ACTION_START")
				WakeLockManager.endWakefulIntent(startIntent)
				stopForegroundIfExpired()
			}
			"com.lorvirex.earthquake.ACTION_STOP_ALERT_AUDIO"       -> {
				if (!AlertManager.isValidIntent(startIntent)) {
					scheduleRedelivery(startIntent)
				}
				stopForegroundIfExpired()
			}
			"com.lorvirex.earthquake.CREATE_EQW_ALERT"              -> {
				startIntent.extras.toString()
				if (!AlertManager.isValidIntent(startIntent)) {
					scheduleRedelivery(startIntent)
				}
			}
			"com.lorvirex.earthquake.CREATE_EAS_ALERT"              -> {
				startIntent.extras.toString()
				if (!AlertManager.isValidIntent(startIntent)) {
					scheduleRedelivery(startIntent)
				}
			}
			"com.lorvirex.earthquake.ACTION_POP_UP_ALERT"           -> {
				if (!AlertManager.isValidIntent(startIntent)) {
					scheduleRedelivery(startIntent)
				}
				stopForegroundIfExpired()
			}
			"com.lorvirex.earthquake.ACTION_CLOSE_ALERT"            -> {
				if (!AlertManager.isValidIntent(startIntent)) {
					scheduleRedelivery(startIntent)
				}
				stopForegroundIfExpired()
			}
			"com.lorvirex.earthquake.TEST_POPUP_ALERT"              -> {
				if (!AlertManager.isValidIntent(startIntent)) {
					scheduleRedelivery(startIntent)
				}
				stopForegroundIfExpired()
			}
			"com.lorvirex.earthquake.ACTION_CLOSE_POP_UP_ALERT"     -> {
				if (!AlertManager.isValidIntent(startIntent)) {
					scheduleRedelivery(startIntent)
				}
				stopForegroundIfExpired()
			}
			else                                                         -> {
			}
		}
		// Every intent, whether its action is known or not, returns START_STICKY.
		return START_STICKY
	}
	
	private fun stopForegroundIfExpired() {
		// While isSupported holds, this returns at once and leaves the foreground as it is.
		if (isSupported) {
			return
		}
		val currentEqwAlert: Alert? = EqwAlertManager.getCurrentEqwAlert()
		// The foreground is kept while the current EQW alert is within its time-to-live, judged
		// from its origin timestamp or origin date. Missing values are replaced by defaults before
		// DateFormatter.isWithinAge decides. If there is no alert at all, the service leaves the
		// foreground.
		if (currentEqwAlert != null && DateFormatter.isWithinAge(
						currentEqwAlert.timePolicy.originTimestampInMills
						?: 0L, currentEqwAlert.timePolicy.originDate ?: "",
						currentEqwAlert.timePolicy.timeToLiveInSec
				)
		) {
			// Still pending or active, do not stop foreground.
		} else {
			updateForeground(
					false
			)
		}
	}
	
	/**
	 * Runs the service in the foreground with the alert or status notification, or leaves the foreground.
	 */
	fun updateForeground(
			updateForeground: Boolean = true,
			foregroundNotification: Notification? = null, // Foreground notification to replace existing notification.
			forceStatusNotification: Boolean = false // Use the status notification even while an alert is active.
			) {
		DebugLogger.v("ApplicationCoreService.updateForeground.updateForeground=$updateForeground, foregroundNotification=$foregroundNotification")
		// Passing false leaves the foreground and removes the notification. API 24 and later take
		// the flag form, and older releases take the boolean.
		if (!updateForeground) {
			if (Build.VERSION.SDK_INT >= 24) {
				stopForeground(Service.STOP_FOREGROUND_REMOVE)
			} else {
				stopForeground(true)
			}
		} else {
			if (foregroundNotification != null) {
				// Stored so that later calls without a notification can restore it while the alert
				// stays active.
				alertNotification = foregroundNotification
				// On Android 14 and later, the SYSTEM_EXEMPTED service type is passed with the
				// notification.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
					startForeground(
							ForegroundNotificationId.ALERT_NOTIFICATION.id,
							foregroundNotification,
							ServiceInfo.FOREGROUND_SERVICE_TYPE_SYSTEM_EXEMPTED
					)
				} else {
					startForeground(
							ForegroundNotificationId.ALERT_NOTIFICATION.id,
							foregroundNotification
					)
				}
				return
			} else {
				// Recurses once with the stored alert notification, which then takes the branch
				// above. forceStatusNotification skips this step.
				if (!forceStatusNotification && alertNotification != null && AlertManager.isAlertActive()) {
					updateForeground(true, alertNotification)
					return
				}
				alertNotification = null
				if (statusNotification == null) {
					try {
						if (ApplicationCore.context == null) {
							throw ApplicationCore.mainContextNullError
						}
						// A null context or a failed build is logged and leaves the cache empty.
						// The startForeground calls below then build a fresh status notification
						// from this service.
						statusNotification = NotificationFactory.buildStatusNotification(ApplicationCore.context!!)
						DebugLogger.v("ApplicationCoreService.updateForeground.statusNotification=$statusNotification")
					} catch (e: Exception) {
						ErrorLogger.log(e)
					}
				}
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
					startForeground(
							ForegroundNotificationId.STATUS_NOTIFICATION.id,
							statusNotification ?: NotificationFactory.buildStatusNotification(this),
							ServiceInfo.FOREGROUND_SERVICE_TYPE_SYSTEM_EXEMPTED
					)
				} else {
					startForeground(
							ForegroundNotificationId.STATUS_NOTIFICATION.id,
							statusNotification ?: NotificationFactory.buildStatusNotification(this)
					)
				}
				return
			}
		}
	}
}
