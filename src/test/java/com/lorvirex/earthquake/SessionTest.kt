/*
 * Robolectric tests of the newer session code. A SAP push reaches SapFcmMessageService, which
 * starts AlertService, and that service posts notifications and opens the critical, high-priority
 * or message screens. Other tests cover AppMonitorService's notification and restart, the screen
 * on and off receivers, and the location service, using HostFusedLocation and HostGeocoder. They
 * also cover push-token registration against a local HttpServer through RalriNexWorker, and the
 * step-by-step permission flow. The helpers run the messaging service off the main thread, start
 * the alert service a push asks for, read the alert countdown, and skip through permission steps.
 */
package com.lorvirex.earthquake

import android.Manifest
import android.app.AlarmManager
import android.app.Notification
import android.content.Intent
import android.location.Address
import android.location.Location
import android.location.LocationManager
import android.media.MediaPlayer
import android.os.SystemClock
import android.view.WindowManager
import android.widget.Button
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.core.os.bundleOf
import app.location.LocationStore
import app.preferences.PreferenceKey
import app.preferences.PreferenceStore
import app.alerts.NotificationImportance
import com.google.firebase.messaging.FirebaseMessaging
import com.google.firebase.messaging.RemoteMessage
import com.lorvirex.earthquake.model.session.Session
import com.lorvirex.earthquake.provider.alerts.AlertService
import com.lorvirex.earthquake.provider.alerts.ui.CriticalAlertActivity
import com.lorvirex.earthquake.provider.alerts.ui.EewDetailActivity
import com.lorvirex.earthquake.provider.alerts.ui.HighPriorityAlertActivity
import com.lorvirex.earthquake.provider.location.LocationService
import com.lorvirex.earthquake.provider.notifications.model.NotificationChannels
import com.lorvirex.earthquake.provider.sap.receiver.fcm.SapFcmMessageService
import com.lorvirex.earthquake.usecases.monitor.AppMonitorService
import com.lorvirex.earthquake.usecases.monitor.ScreenStatusReceiver
import com.lorvirex.earthquake.usecases.permissions.PermissionRequestActivity
import com.lorvirex.earthquake.util.Coordinate
import com.lorvirex.earthquake.util.notifications.ui.NotificationActivity
import com.lorvirex.earthquake.provider.sap.registration.RalriNexWorker
import com.sun.net.httpserver.HttpServer
import androidx.work.Data
import androidx.work.ListenableWorker
import androidx.work.WorkInfo
import androidx.work.WorkManager
import androidx.work.WorkerFactory
import androidx.work.WorkerParameters
import androidx.work.impl.utils.futures.SettableFuture
import androidx.work.impl.utils.taskexecutor.WorkManagerTaskExecutor
import java.util.concurrent.CountDownLatch
import java.util.concurrent.Executors
import kotlinx.coroutines.runBlocking
import java.net.InetSocketAddress
import java.util.Locale
import java.util.concurrent.TimeUnit
import kotlin.concurrent.thread
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.ShadowToast
import registration.ConnectionState

@RunWith(RobolectricTestRunner::class)
class SessionTest {
    @Before
    fun reset() {
        AppTestSupport.reset()
        // The older version loads its process-wide parts (system managers, receivers) once a process: this test's app is a fresh one.
        Session::class.java.getDeclaredField("loaded").apply { isAccessible = true }.setBoolean(null, false)
    }

    /**
     * A getter, so every use fetches the current test's application rather than one captured
     * earlier.
     */
    private val app get() = RuntimeEnvironment.getApplication()

    /** The host calls the messaging service on its own thread, which waits on work posted to the main looper. */
    private fun onHostThread(block: () -> Unit) {
        // The test thread does not join the thread. It polls until the thread has ended, and the
        // lambda gives a non-null value only then.
        val host = thread { block() }
        AppTestSupport.await { if (host.isAlive) null else true }
    }

    /**
     * Drains the whole queue, so every call uses up what it returns; some calls are made only to
     * clear the queue.
     */
    private fun startedServices(): List<Intent> = generateSequence { shadowOf(app).nextStartedService }.toList()

    /** Hands the SAP [push] to the messaging service and runs the alert service it starts. */
    private fun soundAlert(vararg push: Pair<String, String>): AlertService {
        // The alert tone lasts a minute, so only a stop ends the alert within a test.
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(60_000, 0) }
        val fcm = Robolectric.setupService(SapFcmMessageService::class.java)
        // The push is stamped with the current wall-clock time, and the alert's remaining time is
        // counted from that stamp.
        val message = bundleOf(*push, "timestamp" to System.currentTimeMillis().toString(), "google.priority" to "high")
        onHostThread { fcm.onMessageReceived(RemoteMessage(message)) }
        // Takes the first AlertService start; every other started-service intent is dropped with
        // it.
        val toAlert = startedServices().first { it.component?.className == AlertService::class.java.name }
        // Runs the alert service's onStartCommand with the start intent it was given.
        return Robolectric.buildService(AlertService::class.java, toAlert).create().startCommand(0, 1).get()
    }

    /** The importance of the app's channel that [notification] is posted on. */
    private fun importance(notification: Notification) = NotificationChannels.values().firstOrNull { it.id == notification.channelId }?.importance

    /** The countdown shown after one tick, and again two seconds later. */
    private fun countdown(screen: CriticalAlertActivity): Pair<Long, Long> {
        val eta = screen.findViewById<TextView>(R.id.critical_alert_eta)
        // One second of looper time lets the screen's first tick run. Text such as "39s" loses the
        // suffix and becomes 39.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS)
        val first = eta.text.toString().removeSuffix("s").toLong()
        // The count follows the wall clock, so real time must pass; 2.1 s ensures at least two
        // whole seconds elapse before the looper is advanced again.
        Thread.sleep(2100)
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS)
        return first to eta.text.toString().removeSuffix("s").toLong()
    }

    @Test
    fun sapPushSoundsTheCriticalAlertWhichCountsDownClosesAfter600sAndOpensTheDetail() {
        // Gives the user a saved place; the detail screen later shows a distance in km.
        LocationStore.saveLocation(Coordinate(19.43, -99.13), "Ciudad de México", "Centro")
        var player: MediaPlayer? = null
        // Keeps the player the alert service creates, so the test can wait until it is playing.
        ShadowMediaPlayer.setCreateListener { created, _ -> player = created }
        val alert = soundAlert(
            "sassla-notification-type" to "earthquake_event", "title" to "Alerta sísmica", "message" to "Sismo en Acapulco",
            "epicenter" to "Acapulco", "epicenter-intensity" to "FUERTE", "estimated-intensity" to "MODERADO", "eta" to "40",
            "sassla-event-id" to "E-1"
        )
        // Posted as an alert: a high-importance notification whose full-screen intent opens the alert screen.
        val posted = shadowOf(alert).lastForegroundNotification
        assertEquals("Alerta sísmica", posted.extras.getString(Notification.EXTRA_TITLE))
        assertEquals(NotificationImportance.IMPORTANCE_HIGH, importance(posted))
        assertEquals(CriticalAlertActivity::class.java.name, shadowOf(posted.fullScreenIntent).savedIntent.component!!.className)
        AppTestSupport.await { player?.takeIf { it.isPlaying } }

        // The alert service starts the alert screen directly as well as through the full-screen
        // intent.
        val toScreen = shadowOf(app).nextStartedActivity
        assertEquals(CriticalAlertActivity::class.java.name, toScreen.component!!.className)
        val screen = Robolectric.buildActivity(CriticalAlertActivity::class.java, toScreen).setup().get()
        assertEquals("40s", screen.findViewById<TextView>(R.id.critical_alert_eta).text.toString())
        // The window itself keeps the screen on while the alert shows.
        assertTrue((screen.window.attributes.flags and WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0)
        // The remaining time follows the wall clock since the alert was issued; each tick shows the last one's count.
        val (first, later) = countdown(screen)
        // With eta 40 and a first reading of 39, the reading two seconds later must be 37 or less.
        assertTrue(later <= first - 2)

        screen.findViewById<Button>(R.id.critical_alert_action_button).performClick()
        val toDetail = shadowOf(screen).nextStartedActivity
        assertEquals(EewDetailActivity::class.java.name, toDetail.component!!.className)
        // The action button both finishes the screen and stops the alert service.
        assertTrue(screen.isFinishing && shadowOf(alert).isStoppedBySelf)
        val detail = Robolectric.buildActivity(EewDetailActivity::class.java, toDetail).setup().get()
        assertEquals(app.getString(R.string.eew_impact_title), detail.findViewById<TextView>(R.id.titleText).text.toString())
        // Requires a positive whole number with no leading zero followed by " km", such as "12
        // km".
        assertTrue(detail.findViewById<TextView>(R.id.distanceText).text.matches(Regex("[1-9][0-9]* km")))

        // Left alone, the screen closes itself ten minutes after the alert.
        val unattended = Robolectric.buildActivity(CriticalAlertActivity::class.java, toScreen).setup().get()
        ShadowLooper.idleMainLooper(599, TimeUnit.SECONDS)
        assertTrue(!unattended.isFinishing)
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS)
        assertTrue(unattended.isFinishing)
    }

    @Test
    fun aDrillCountsDownOnTheAlertScreenAsAnAlertDoes() {
        LocationStore.saveLocation(Coordinate(19.43, -99.13), "Ciudad de México", "Centro")
        // The same push as a real alert but with eqw_drill-event set to true; a drill must still
        // count down.
        soundAlert(
            "sassla-notification-type" to "earthquake_event", "title" to "Simulacro", "message" to "Simulacro en Acapulco",
            "epicenter" to "Acapulco", "epicenter-intensity" to "FUERTE", "estimated-intensity" to "MODERADO", "eta" to "40",
            "eqw_drill-event" to "true", "sassla-event-id" to "D-1"
        )
        val screen = Robolectric.buildActivity(CriticalAlertActivity::class.java, shadowOf(app).nextStartedActivity).setup().get()
        val (first, later) = countdown(screen)
        assertTrue(later <= first - 2)
    }

    @Test
    fun aHighPriorityAlertIsPostedAsAnAlertWhoseActionsStopItAndTurnOffNonCriticalAlerts() {
        // Each call sends one high-priority push with its own event id, so the two alerts below
        // are separate.
        fun highPriority(id: String) = soundAlert("sassla-notification-type" to "high_priority", "title" to "Aviso", "message" to "Aviso importante", "sassla-event-id" to id)
        val alert = highPriority("H-1")
        val posted = shadowOf(alert).lastForegroundNotification
        assertEquals(NotificationImportance.IMPORTANCE_HIGH, importance(posted))
        assertEquals(HighPriorityAlertActivity::class.java.name, shadowOf(posted.fullScreenIntent).savedIntent.component!!.className)
        assertEquals(HighPriorityAlertActivity::class.java.name, shadowOf(posted.contentIntent).savedIntent.component!!.className)
        // The actions come in a fixed order: index 0 closes the alert and index 1 turns
        // non-critical alerts off.
        assertEquals(listOf(app.getString(R.string.notification_close), app.getString(R.string.nonCriticalAlertsTurnOff)),
            posted.actions.map { it.title.toString() })

        posted.actions[0].actionIntent.send()
        ShadowLooper.idleMainLooper()
        assertTrue(shadowOf(alert).isStoppedBySelf)
        // Closing leaves the setting unchanged; reading with a default of true shows it was not
        // set to false.
        assertTrue(PreferenceStore.getBoolean(PreferenceKey.NON_CRITICAL_ALERTS_ENABLED, true))

        val again = highPriority("H-2")
        // The second action stops the alert too, and also stores the setting as off and shows a
        // toast.
        shadowOf(again).lastForegroundNotification.actions[1].actionIntent.send()
        ShadowLooper.idleMainLooper()
        assertTrue(shadowOf(again).isStoppedBySelf)
        assertFalse(PreferenceStore.getBoolean(PreferenceKey.NON_CRITICAL_ALERTS_ENABLED, true))
        assertEquals(app.getString(R.string.nonCriticalAlertsDisabled), ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun aSapTextPushOpensItsMessageScreenWhoseButtonClosesIt() {
        val push = bundleOf("sassla-notification-type" to "test_notification", "title" to "Prueba", "message" to "Mensaje de prueba", "id" to "T-1")
        val fcm = Robolectric.setupService(SapFcmMessageService::class.java)
        // A text push goes straight to NotificationActivity, which shows the message in an
        // AlertDialog.
        onHostThread { fcm.onMessageReceived(RemoteMessage(push)) }
        val toMessage = shadowOf(app).nextStartedActivity
        assertEquals(NotificationActivity::class.java.name, toMessage.component!!.className)
        val screen = Robolectric.buildActivity(NotificationActivity::class.java, toMessage).setup().get()
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        assertEquals("Mensaje de prueba", dialog.findViewById<TextView>(android.R.id.message)!!.text.toString())
        // The dialog's positive button closes the whole message screen, not just the dialog.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        ShadowLooper.idleMainLooper()
        assertTrue(screen.isFinishing)
    }

    @Test
    fun theMonitorPostsItsNotificationItsRemindLaterRepostsItAndBootRestartsItAfterItDies() {
        // No permission is granted, so the real notification is the missing-permission one.
        val controller = Robolectric.buildService(AppMonitorService::class.java).create().startCommand(0, 1)
        val alarms = shadowOf(app.getSystemService(AlarmManager::class.java))
        // Monitoring starts on a background thread, which first re-arms the service for 30 minutes on.
        AppTestSupport.await { alarms.peekNextScheduledAlarm() }
        // Reads the service's current foreground notification on every call, so it picks up
        // reposts.
        fun title() = shadowOf(controller.get()).lastForegroundNotification.extras.getString(Notification.EXTRA_TITLE)
        // The background start posts a plain notification before the real one: wait for the real one.
        AppTestSupport.await { title().takeIf { it == app.getString(R.string.CRITICAL_MISSING_PERMISSION_TITLE) } }

        // The first action is the remind-later one. Once the repost replaces the
        // missing-permission title, the title must be one of the two monitor states.
        shadowOf(controller.get()).lastForegroundNotification.actions[0].actionIntent.send()
        AppTestSupport.await { title().takeIf { it != app.getString(R.string.CRITICAL_MISSING_PERMISSION_TITLE) } }
        assertTrue(title() in listOf(app.getString(R.string.MONITOR_ACTIVE_TITLE), app.getString(R.string.MONITOR_INACTIVE_TITLE)))

        // Drains the started-service queue so the restart check below sees only starts made after
        // destroy.
        startedServices()
        controller.destroy()
        // Destroy arms a restart due within 500 ms on the elapsed-realtime clock.
        assertTrue(alarms.peekNextScheduledAlarm()!!.triggerAtTime <= SystemClock.elapsedRealtime() + 500)
        // Scoped to the app's package, so only this app's receivers get the boot broadcast; one of
        // them starts the monitor again.
        app.sendBroadcast(Intent("android.intent.action.BOOT_COMPLETED").setPackage(app.packageName))
        val restarted = AppTestSupport.await { startedServices().firstOrNull { it.component?.className == AppMonitorService::class.java.name } }
        assertEquals(AppMonitorService::class.java.name, restarted.component!!.className)
    }

    @Test
    fun screenOffAndOnKeepTheSessionLoadedOnceAndRestartTheMonitor() {
        Session.loadApp()
        // Counts the ScreenStatusReceiver registrations, which must stay at one through loadApp
        // and two off-and-on cycles.
        fun screenReceivers() = shadowOf(app).registeredReceivers.count { it.broadcastReceiver is ScreenStatusReceiver }
        assertEquals(1, screenReceivers())
        ShadowLooper.idleMainLooper()
        // Clears the starts made by loadApp, so the final check sees only starts caused by the
        // screen events.
        startedServices()
        repeat(2) {
            app.sendBroadcast(Intent(Intent.ACTION_SCREEN_OFF))
            ShadowLooper.idleMainLooper()
            app.sendBroadcast(Intent(Intent.ACTION_SCREEN_ON))
            ShadowLooper.idleMainLooper()
        }
        assertEquals(1, screenReceivers())
        assertTrue(startedServices().any { it.component?.className == AppMonitorService::class.java.name })
    }

    /** The session starts with the device's fix in Cancún, and the host runs the location service it starts. */
    private fun startTheSessionWithAFixInCancun() {
        // Only fine and coarse location are granted. The GPS fix at 21.16, -86.85 is what
        // HostFusedLocation returns, and the geocoder holds a single place called Cancún.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
        val fix = Location(LocationManager.GPS_PROVIDER).apply { latitude = 21.16; longitude = -86.85 }
        shadowOf(app.getSystemService(LocationManager::class.java)).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix)
        HostGeocoder.places = listOf(Address(Locale.getDefault()).apply { locality = "Cancún"; setAddressLine(0, "Quintana Roo") })
        Session.loadApp()
        // loadApp starts LocationService, and the host must run it; the test waits for its start
        // intent, then runs onStartCommand.
        val toLocation = AppTestSupport.await { startedServices().firstOrNull { it.component?.className == LocationService::class.java.name } }
        Robolectric.buildService(LocationService::class.java, toLocation).create().startCommand(0, 1)
    }

    @Test
    @Config(shadows = [HostFusedLocation::class, HostGeocoder::class])
    fun theSessionStartRunsTheLocationServiceWhichStoresTheDevicesPlace() {
        startTheSessionWithAFixInCancun()
        // Waits until the first stored place name is Cancún, then checks the stored latitude to
        // within 1e-4.
        AppTestSupport.await { LocationStore.getLocationNames(app).takeIf { it[0] == "Cancún" } }
        assertEquals(21.16, LocationStore.getLastLocation()[0], 1e-4)
    }

    @Test
    @Config(shadows = [HostFusedLocation::class, HostGeocoder::class])
    fun aGeocoderThatHangsStillLetsTheLocationServiceStoreTheFixAfterTwentySeconds() {
        // A latch with count 1 holds every lookup by coordinates until the finally block counts it
        // down.
        HostGeocoder.gate = CountDownLatch(1)
        HostGeocoder.lookups = 0
        try {
            startTheSessionWithAFixInCancun()
            // Waits until a lookup has begun and is blocked on the gate. Twenty seconds of looper
            // time then pass, after which the fix must be stored even though the geocoder never
            // answered.
            AppTestSupport.await { HostGeocoder.lookups.takeIf { it > 0 } }
            ShadowLooper.idleMainLooper(20, TimeUnit.SECONDS)
            AppTestSupport.await { LocationStore.getLastLocation().takeIf { Math.abs(it[0] - 21.16) < 1e-4 } }
        } finally {
            // Releasing the gate ends the blocked lookup so its thread does not stay stuck after
            // the test, whether the test passes or not.
            HostGeocoder.gate!!.countDown()
            HostGeocoder.gate = null
        }
    }

    @Test
    fun aNewPushTokenRegistersTheDeviceWithTheServerAndStoresTheResult() {
        val bodies = mutableListOf<String>()
        // Port 0 lets the system pick a free port, and the URL below uses that port.
        val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        server.createContext("/ebs-token-storage") { exchange ->
            synchronized(bodies) { bodies += exchange.requestBody.readBytes().decodeToString() }
            // Sending -1 as the length means the response has no body.
            exchange.sendResponseHeaders(200, -1)
            exchange.close()
        }
        server.start()
        // The worker must post to this local endpoint, and the finally block clears the property
        // again.
        System.setProperty("ralrinex.url", "http://127.0.0.1:${server.address.port}/ebs-token-storage")
        try {
            val fcm = Robolectric.setupService(SapFcmMessageService::class.java)
            onHostThread { fcm.onNewToken("new-token") }
            // Exactly one unique work named RalriNexWorker must exist, still enqueued because no
            // network is up.
            val work = WorkManager.getInstance(app).getWorkInfosForUniqueWork("RalriNexWorker").get().single()
            assertEquals(WorkInfo.State.ENQUEUED, work.state)
            // Once a network is up, WorkManager runs the worker.
            val params = WorkerParameters(work.id, Data.EMPTY, work.tags, WorkerParameters.RuntimeExtras(), 0,
                Executors.newSingleThreadExecutor(), WorkManagerTaskExecutor(Executors.newSingleThreadExecutor()), WorkerFactory.getDefaultWorkerFactory(),
                { _, _, _ -> SettableFuture.create<Void>() }, { _, _, _ -> SettableFuture.create<Void>() })
            // doWork runs on its own thread. Up to 400 rounds of 50 ms, about twenty seconds, idle
            // the main looper while it works.
            val run = Executors.newSingleThreadExecutor().submit<ListenableWorker.Result> { runBlocking { RalriNexWorker(app, params).doWork() } }
            repeat(400) { if (!run.isDone) { ShadowLooper.idleMainLooper(); Thread.sleep(50) } }
            // get blocks if the worker has not finished within those rounds.
            assertEquals(ListenableWorker.Result.success(), run.get())

            // The posted body must contain the current push token. The token and a CONNECTED state
            // must be stored, and an empty default would fail both checks.
            val token = FirebaseMessaging.getInstance().token.result
            assertTrue(synchronized(bodies) { bodies.single() }.contains(token))
            assertEquals(token, PreferenceStore.getString(PreferenceKey.SAP_CURRENT_FCM_TOKEN, ""))
            assertEquals(ConnectionState.CONNECTED.value, PreferenceStore.getString(PreferenceKey.SAP_CURRENT_CONNECTION_STATE, ""))
        } finally {
            server.stop(0)
            System.clearProperty("ralrinex.url")
        }
    }

    private fun step(flow: PermissionRequestActivity): String? {
        // Idling first lets pending fragment transactions commit. The tag of the container's
        // fragment is then the current step, or null if none is shown.
        ShadowLooper.idleMainLooper()
        return flow.supportFragmentManager.findFragmentById(R.id.permissionFragmentContainer)?.tag
    }

    /** The steps shown, skipping each, until the flow closes. */
    private fun skipThrough(flow: PermissionRequestActivity): List<String?> {
        // The first step is recorded before any skip. The list is capped at 14 entries, so a flow
        // that never finishes still ends the loop.
        val steps = mutableListOf(step(flow))
        while (!flow.isFinishing && steps.size < 14) {
            flow.findViewById<Button>(R.id.secondaryButton).performClick()
            // A step is recorded only while the flow is open, so the list ends with the last step
            // shown.
            if (!flow.isFinishing) steps += step(flow)
        }
        return steps
    }

    @Test
    fun thePermissionFlowShowsOneMissingStepAtATimeAndAdvancesOnGrantOrSkip() {
        val controller = Robolectric.buildActivity(PermissionRequestActivity::class.java).setup()
        val flow = controller.get()
        // On a fresh state the flow opens on LOCATION.
        assertEquals("LOCATION", step(flow))
        flow.findViewById<Button>(R.id.requestButton).performClick()
        assertTrue(shadowOf(flow).lastRequestedPermission.requestedPermissions.contains(Manifest.permission.ACCESS_FINE_LOCATION))
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
        // After the grant, pausing and resuming makes the flow check permissions again and move
        // past LOCATION.
        controller.pause().resume()
        // A fresh install stops after the essential steps; the next open goes on through the rest.
        assertEquals(listOf("PUSH", "BATTERY_OPTIMIZATIONS", "FULL_SCREEN_PUSH"), skipThrough(flow))
        assertTrue(flow.isFinishing)
        // A new launch goes through the essential steps again and then through five more.
        val again = Robolectric.buildActivity(PermissionRequestActivity::class.java).setup().get()
        assertEquals(listOf("PUSH", "BATTERY_OPTIMIZATIONS", "FULL_SCREEN_PUSH", "OVERLAY", "DND", "BACKGROUND_LOCATION", "EXACT_ALARMS", "AUTO_RESET"),
            skipThrough(again))
        assertTrue(again.isFinishing)
    }
}
