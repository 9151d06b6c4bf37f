/*
 * Robolectric tests that follow an alert from the point where a push or intent arrives to what the
 * user sees and hears. A push is decoded, and the app asks the host to start
 * ApplicationCoreService with a command. hostRuns pulls that command from the shadow application's
 * started-service queue and runs it. The tests then check the foreground notification, the
 * EqwActivity screen, the overlay pop-up, the alarm volume or AlertPlayer's MediaPlayer. reset has
 * to run first in each test because ApplicationCore keeps system services in static fields and
 * AlertManager keeps alert state between tests. The blocks passed to AppTestSupport.await return
 * null until their condition holds, so every check waits for work the app finishes later.
 */
package com.lorvirex.earthquake

import android.app.AlarmManager
import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.appwidget.AppWidgetManager
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.media.AudioManager
import android.media.MediaPlayer
import android.net.Uri
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import app.alarm.AlertPlayer
import app.alertmanager.AlertManager
import app.audio.ApplicationAudioRequest
import app.cloudmessage.CloudMessageHandler
import app.cloudmessage2.CloudMessage
import app.cloudmessage2.MessageMetadata
import app.cloudmessage2.MessagePriority
import app.cloudmessage3.CloudMessageParser
import app.cloudmessage3.GcmLegacyProtocol
import app.location.LocationStore
import app.notification.CloudMessageFilter
import app.notification.NotificationChannelManager
import app.preferences.PreferenceKey
import app.preferences.PreferenceStore
import app.time.ServerTimeSync
import com.huawei.hms.push.RemoteMessage
import com.lorvirex.earthquake.core.ApplicationCore
import com.lorvirex.earthquake.core.ApplicationCoreService
import com.lorvirex.earthquake.provider.alerts.model.AlertLevel
import com.lorvirex.earthquake.provider.app_state.receivers.ApplicationStateReceiver
import com.lorvirex.earthquake.provider.cloud_messaging.model.CloudMessageSource
import com.lorvirex.earthquake.provider.cloud_messaging.services.HmsMessagingService
import com.lorvirex.earthquake.provider.notifications.model.NotificationChannels
import com.lorvirex.earthquake.usecases.eqw.EqwActivity
import com.lorvirex.earthquake.usecases.eqw.EqwDetailsActivity
import com.lorvirex.earthquake.usecases.menu.ui.MenuActivity
import com.lorvirex.earthquake.usecases.notifications.NotificationActivity
import com.lorvirex.earthquake.usecases.settings.detail.two_state_preferences.SwitchDetailActivity
import com.lorvirex.earthquake.util.Coordinate
import com.lorvirex.earthquake.util.TalnovikMapView
import androidx.preference.Preference
import androidx.preference.PreferenceFragmentCompat
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowSettings
import org.robolectric.shadows.ShadowWindowManagerImpl
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.util.DataSource
import java.io.IOException
import java.net.InetAddress
import java.net.ServerSocket
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import kotlin.concurrent.thread

/** Alerts from a push: each job starts where the host hands the push or intent to the app. */
@RunWith(RobolectricTestRunner::class)
class AlertsTest {
    /**
     * This is a getter rather than a stored value, so each access reads the Application that
     * Robolectric created for the current test.
     */
    private val app get() = RuntimeEnvironment.getApplication()
    private val notifications get() = app.getSystemService(NotificationManager::class.java)
    /**
     * The user is placed at station 41206, the station every warning push here names, so the alert
     * screen shows a distance of "0".
     */
    private val stationAcapulco = Coordinate(16.8826, -99.9450) // Esdeca 41206

    /** The app's system services were taken from the first test's Application: point them at this one, make its channels. */
    @Before
    fun reset() {
        // ApplicationCore keeps these services in static fields. Without reassigning them, the app
        // would post to the first test's Application, whose shadows the assertions below never
        // read.
        AppTestSupport.reset()
        ApplicationCore.notificationManager = notifications
        ApplicationCore.alarmManager = app.getSystemService(AlarmManager::class.java)
        ApplicationCore.audioManager = app.getSystemService(AudioManager::class.java)
        ApplicationCore.powerManager = app.getSystemService(Context.POWER_SERVICE) as android.os.PowerManager
        ApplicationCore.windowManager = app.getSystemService(Context.WINDOW_SERVICE) as android.view.WindowManager
        ApplicationCore.appWidgetManager = AppWidgetManager.getInstance(app)
        // The previous test's service is gone and its alert closed, as ApplicationCoreService.onDestroy does.
        ApplicationCoreService.instance = null
        // The close action is handed to AlertManager to end any alert the previous test left open,
        // and the next line waits for that to settle.
        AlertManager.isValidIntent(Intent("com.lorvirex.earthquake.ACTION_CLOSE_ALERT"))
        // Waits until AlertManager's state reads 0 and the player is silent, so every test starts
        // from the same alert state.
        AppTestSupport.await { (AlertManager.getAlertState() == 0 && !playing()).takeIf { it } }
        // The channels must exist before anything posts; the filter test later replaces one of
        // them with an IMPORTANCE_NONE copy.
        NotificationChannelManager.createChannels()
        shadowOf(app).grantPermissions("com.google.android.c2dm.permission.SEND")
        // Every media source reports a 600 000 ms duration with no preparation delay, so a started
        // alert sound is still playing whenever a test checks isPlaying.
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(600_000, 0) }
    }

    /**
     * Push timestamps use the app's corrected clock, the one the time-sync test moves, rather than
     * System.currentTimeMillis.
     */
    private fun now() = ServerTimeSync.correctedCurrentTimeMillis

    private fun playing(): Boolean {
        // Reads AlertPlayer's private mediaPlayer field by reflection. A null player and a stopped
        // player both count as not playing.
        val field = AlertPlayer::class.java.getDeclaredField("mediaPlayer").apply { isAccessible = true }
        return (field.get(AlertPlayer) as MediaPlayer?)?.isPlaying == true
    }

    /**
     * Walks the view tree depth-first and gathers the text of every TextView, so an assertion can
     * look for a string without knowing the layout's ids.
     */
    private fun texts(v: View): List<String> = when (v) {
        is TextView -> listOf(v.text.toString())
        is ViewGroup -> (0 until v.childCount).flatMap { texts(v.getChildAt(it)) }
        else -> emptyList()
    }

    /** The host runs the service command the app sent (starting the service on the first). */
    private fun hostRuns(action: String, service: ApplicationCoreService? = null): ApplicationCoreService {
        // Pulls started intents until one has this action; any others taken on the way are
        // dropped. await retries while the app has not sent the command yet.
        val intent = AppTestSupport.await { generateSequence { shadowOf(app).nextStartedService }.firstOrNull { it.action == action } }
        // An existing service gets the command directly as startId 2; otherwise a new service is
        // created with the intent and started as startId 1.
        if (service != null) return service.also { it.onStartCommand(intent, 0, 2) }
        return Robolectric.buildService(ApplicationCoreService::class.java, intent).create().startCommand(0, 1).get()
    }

    /** A warning from the Esdeca at Acapulco (50 km radius) reaches a user standing next to it through HMS push. */
    private fun hmsWarning(service: ApplicationCoreService? = null): ApplicationCoreService {
        // Standing on the station puts the user well inside the push's 50 km radius.
        LocationStore.saveLocation(stationAcapulco, null, null)
        // The payload is the send time, station id 41206 and radius 50, joined by commas.
        val push = RemoteMessage.Builder("app").addData("3", "${now()},41206,50").setUrgency(1).build()
        // The host's path is reproduced by creating a fresh messaging service and handing it the
        // push directly.
        Robolectric.buildService(HmsMessagingService::class.java).create().get().onMessageReceived(push)
        return hostRuns("com.lorvirex.earthquake.CREATE_EQW_ALERT", service)
    }

    /**
     * Skips foreground notifications that lack a full-screen intent, such as the one left after a
     * close, which the tests below wait for by its null fullScreenIntent.
     */
    private fun alertNotification(service: ApplicationCoreService): Notification =
        AppTestSupport.await { shadowOf(service).lastForegroundNotification?.takeIf { it.fullScreenIntent != null } }

    /** The full-screen intent of the alert notification opens EqwActivity. */
    private fun openAlertScreen(notification: Notification): EqwActivity {
        // savedIntent is the Intent wrapped by the PendingIntent, so the activity the system would
        // launch can be built from it.
        val screen = shadowOf(notification.fullScreenIntent).savedIntent
        assertEquals(EqwActivity::class.java.name, screen.component!!.className)
        return Robolectric.buildActivity(EqwActivity::class.java, screen).setup().get()
    }

    private fun assertAlerting(service: ApplicationCoreService) {
        val notification = alertNotification(service)
        assertEquals(app.getString(AlertLevel.zoneStringRes(AlertLevel.Zone.WARNING)), notification.extras.getString(Notification.EXTRA_TITLE))
        val screen = openAlertScreen(notification)
        assertFalse(screen.isFinishing)
        // The screen's text must include the distance string formatted with "0", because the user
        // stands on the station.
        assertTrue(texts(screen.window.decorView).contains(app.getString(R.string.distanceAway, "0")))
        // The sound starts asynchronously, so this waits until the player reports playing.
        AppTestSupport.await { playing().takeIf { it } }
    }

    @Test
    fun hmsWarningPushPostsTheAlertOpensTheAlertScreenAndSounds() = assertAlerting(hmsWarning())

    @Test
    fun gcmLegacyWarningPushPostsTheAlertOpensTheAlertScreenAndSounds() {
        LocationStore.saveLocation(stationAcapulco, null, null)
        // Legacy payloads arrive as string extras on a RECEIVE broadcast: type eqw, station,
        // radius and the corrected timestamp, with an empty date.
        app.sendBroadcast(Intent("com.google.android.c2dm.intent.RECEIVE").setPackage(app.packageName)
            .putExtra("sassla-notification-type", "eqw").putExtra("esdeca", "41206").putExtra("radius", "50")
            .putExtra("timestamp", now().toString()).putExtra("date", ""))
        // Runs the queued receiver on the main looper so that its service command is in the queue
        // before hostRuns looks for it.
        ShadowLooper.idleMainLooper()
        assertAlerting(hostRuns("com.lorvirex.earthquake.CREATE_EQW_ALERT"))
    }

    @Test
    fun easPushShowsItsDialogWhoseCloseClosesTheAlert() {
        app.sendBroadcast(Intent("com.google.android.c2dm.intent.RECEIVE").setPackage(app.packageName)
            .putExtra("sassla-notification-type", "eas").putExtra("EAS", "EQW").putExtra("title", "Sismo")
            .putExtra("message", "Evacuate now").putExtra("timestamp", now().toString()).putExtra("date", ""))
        ShadowLooper.idleMainLooper()
        hostRuns("com.lorvirex.earthquake.CREATE_EAS_ALERT")
        // The EAS notification is picked by its title from all posted notifications, not from the
        // foreground notification.
        val posted = AppTestSupport.await { shadowOf(notifications).allNotifications.firstOrNull { it.extras.getString(Notification.EXTRA_TITLE) == "Sismo" } }
        val dialogIntent = shadowOf(posted.fullScreenIntent).savedIntent
        assertEquals(NotificationActivity::class.java.name, dialogIntent.component!!.className)
        Robolectric.buildActivity(NotificationActivity::class.java, dialogIntent).setup()
        // NotificationActivity shows the push's message in an AlertDialog, and the shadow gives
        // back the latest dialog shown.
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        assertTrue(dialog.isShowing)
        assertEquals("Evacuate now", dialog.findViewById<TextView>(android.R.id.message)!!.text.toString())
        // The positive button must send the close command. The hostRuns wait that follows is the
        // check that it did.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        hostRuns("com.lorvirex.earthquake.ACTION_CLOSE_ALERT")
    }

    @Test
    fun volumeKeyOnTheAlertScreenStopsTheSoundAndTheNotificationCloseEndsTheAlert() {
        val service = hmsWarning()
        val notification = alertNotification(service)
        val screen = openAlertScreen(notification)
        AppTestSupport.await { playing().takeIf { it } }

        // Volume down on the alert screen must lead to a stop-audio command, which is run on the
        // same service.
        screen.onKeyDown(KeyEvent.KEYCODE_VOLUME_DOWN, KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN))
        hostRuns("com.lorvirex.earthquake.ACTION_STOP_ALERT_AUDIO", service)
        // After the stop the sound is off, but the state reads 2 rather than the 0 seen after a
        // close, so the alert itself is still running.
        AppTestSupport.await { (!playing() && AlertManager.getAlertState() == 2).takeIf { it } }

        // The Close action is found by its title, and its wrapped intent is given to the service
        // as startId 3, the way a tap would deliver it.
        val close = notification.actions.single { it.title == app.getString(R.string.notification_close) }
        service.onStartCommand(shadowOf(close.actionIntent).savedIntent, 0, 3)
        // After the close, the foreground notification is replaced by one without a full-screen
        // intent.
        AppTestSupport.await { shadowOf(service).lastForegroundNotification.takeIf { it.fullScreenIntent == null } }
        // The screen's own close button must then finish the activity.
        screen.findViewById<View>(android.R.id.closeButton).performClick()
        assertTrue(screen.isFinishing)
    }

    @Test
    fun aSecondWarningThenTheCloseGiveBackTheUsersAlarmVolume() {
        val audio = app.getSystemService(AudioManager::class.java)
        // The alarm stream starts at 2 so that its restoration can be checked later.
        audio.setStreamVolume(AudioManager.STREAM_ALARM, 2, 0)
        val service = hmsWarning()
        val close = alertNotification(service).actions.single { it.title == app.getString(R.string.notification_close) }
        // The running warning raises the alarm stream to its maximum.
        AppTestSupport.await { (audio.getStreamVolume(AudioManager.STREAM_ALARM) == audio.getStreamMaxVolume(AudioManager.STREAM_ALARM)).takeIf { it } }
        // A second warning arrives while the alarm volume is already at maximum. After the close,
        // the user's 2 must still come back, not the maximum the second warning found.
        hmsWarning(service)
        service.onStartCommand(shadowOf(close.actionIntent).savedIntent, 0, 3)
        AppTestSupport.await { shadowOf(service).lastForegroundNotification.takeIf { it.fullScreenIntent == null } }
        assertEquals(2, audio.getStreamVolume(AudioManager.STREAM_ALARM))
    }

    @Test
    fun volumeChangeBroadcastSilencesTheRunningAlert() {
        hmsWarning()
        AppTestSupport.await { playing().takeIf { it } }
        // The receiver is called directly with a music-stream change from 4 to 3. The alert sound
        // must stop while the state stays at 2.
        ApplicationStateReceiver().onReceive(app, Intent("android.media.VOLUME_CHANGED_ACTION")
            .putExtra("android.media.EXTRA_VOLUME_STREAM_TYPE", AudioManager.STREAM_MUSIC)
            .putExtra("android.media.EXTRA_VOLUME_STREAM_VALUE", 3).putExtra("android.media.EXTRA_PREV_VOLUME_STREAM_VALUE", 4))
        AppTestSupport.await { (!playing() && AlertManager.getAlertState() == 2).takeIf { it } }
    }

    @Test
    fun aStoppedCoreServiceIsStartedAgainByItsResendAlarm() {
        // The service is only created, not given a command, and then destroyed.
        // nextScheduledAlarm!! fails if no alarm was left behind.
        val service = Robolectric.buildService(ApplicationCoreService::class.java,
            Intent(app, ApplicationCoreService::class.java).setAction("com.lorvirex.earthquake.action.START")).create()
        service.destroy()
        val alarm = shadowOf(app.getSystemService(AlarmManager::class.java)).nextScheduledAlarm!!
        // Empties the started-service queue so that the read below sees only what the alarm
        // starts.
        while (shadowOf(app).nextStartedService != null) Unit
        // Fires the alarm's PendingIntent and idles the main looper so that whatever it reaches
        // can run before the check.
        alarm.operation!!.send()
        ShadowLooper.idleMainLooper()
        assertEquals("com.lorvirex.earthquake.action.START", shadowOf(app).nextStartedService?.action)
    }

    @Test
    fun menuOpensTheDetailsOfTheCurrentAlert() {
        hmsWarning()
        val menu = Robolectric.buildActivity(MenuActivity::class.java).setup().get()
        // The menu may start several activities; the one for EqwDetailsActivity is chosen by class
        // name.
        val details = AppTestSupport.await { generateSequence { shadowOf(menu).nextStartedActivity }
            .firstOrNull { it.component?.className == EqwDetailsActivity::class.java.name } }
        val screen = Robolectric.buildActivity(EqwDetailsActivity::class.java, details).setup().get()
        assertFalse(screen.isFinishing)
        // With a warning running, the details screen must report the alert as active.
        assertEquals(app.getString(R.string.eqw_details_status_active), screen.findViewById<TextView>(R.id.alertStatus).text.toString())
    }

    @Test
    fun settingsTestPopUpShowsTheOverlayAndTheDrillPostsItsAlert() {
        // Overlay permission is granted so the pop-up can be added to the window manager.
        ShadowSettings.setCanDrawOverlays(true)
        // Opens the switch detail screen for one preference key and clicks the named preference in
        // its single fragment. Idling first lets the fragment attach.
        fun clickIn(detail: String, key: String) {
            val screen = Robolectric.buildActivity(SwitchDetailActivity::class.java, Intent(app, SwitchDetailActivity::class.java)
                .putExtra("com.lorvirex.earthquake.usecases.settings.ACTIVITY_DETAIL_TYPE_EXTRA", detail)).setup().get()
            ShadowLooper.idleMainLooper()
            (screen.supportFragmentManager.fragments.single() as PreferenceFragmentCompat).findPreference<Preference>(key)!!.performClick()
        }
        clickIn(PreferenceKey.POP_UP_ALERTS_ENABLED.key, "com.lorvirex.earthquake.TEST_POPUP_ALERT")
        val service = hostRuns("com.lorvirex.earthquake.TEST_POPUP_ALERT")
        // The pop-up is an overlay window, so it is found among the views added to the shadow
        // window manager rather than in an activity.
        val windows = Shadow.extract<ShadowWindowManagerImpl>(ApplicationCore.windowManager)
        AppTestSupport.await { windows.views.takeIf { it.isNotEmpty() } }
        // Given a narrower width, the pop-up's map centres again and its epicentre dot moves with it.
        val map = AppTestSupport.await { windows.views.firstNotNullOfOrNull { it.findViewById<TalnovikMapView>(R.id.mapsView) }?.takeIf { it.width > 0 } }
        // Draws the map onto a canvas that records the x of the first circle drawn, taken here as
        // the epicentre dot. Null means no circle has been drawn yet.
        fun dotX(): Float? {
            var x: Float? = null
            map.draw(object : Canvas(Bitmap.createBitmap(map.width, map.height, Bitmap.Config.ARGB_8888)) {
                override fun drawCircle(cx: Float, cy: Float, radius: Float, paint: Paint) { if (x == null) x = cx }
            })
            return x
        }
        val wide = AppTestSupport.await { dotX() }
        val width = map.width
        // Halving the width re-centres the map. For example, with a width of 1000 the new width is
        // 500, so the dot should move (1000 - 500) / 2 = 250 px left, within 1 px.
        map.layout(map.left, map.top, map.left + width / 2, map.bottom)
        assertEquals(wide - (width - width / 2) / 2f, dotX()!!, 1f)

        // The non-critical test command reaches the existing service as a warning. Its
        // notification title is the drill string, ": " and the WATCH zone string.
        clickIn(PreferenceKey.NON_CRITICAL_ALERTS_ENABLED.key, "com.lorvirex.earthquake.TEST_NON_CRITICAL_ALERT")
        hostRuns("com.lorvirex.earthquake.CREATE_EQW_ALERT", service)
        val drill = app.getString(R.string.eqw_details_drill) + ": " + app.getString(AlertLevel.zoneStringRes(AlertLevel.Zone.WATCH))
        AppTestSupport.await { shadowOf(notifications).allNotifications.firstOrNull { it.extras.getString(Notification.EXTRA_TITLE) == drill } }
    }

    @Test
    fun draggingThePopUpOnAScreenSmallerThanItKeepsItShown() {
        ShadowSettings.setCanDrawOverlays(true)
        val screen = Robolectric.buildActivity(SwitchDetailActivity::class.java, Intent(app, SwitchDetailActivity::class.java)
            .putExtra("com.lorvirex.earthquake.usecases.settings.ACTIVITY_DETAIL_TYPE_EXTRA", PreferenceKey.POP_UP_ALERTS_ENABLED.key)).setup().get()
        ShadowLooper.idleMainLooper()
        (screen.supportFragmentManager.fragments.single() as PreferenceFragmentCompat).findPreference<Preference>("com.lorvirex.earthquake.TEST_POPUP_ALERT")!!.performClick()
        hostRuns("com.lorvirex.earthquake.TEST_POPUP_ALERT")
        val windows = Shadow.extract<ShadowWindowManagerImpl>(ApplicationCore.windowManager)
        val popUp = AppTestSupport.await { windows.views.firstOrNull { it.findViewById<View>(R.id.bDismiss) != null && it.width > 0 } }

        // The device turns to a screen narrower and shorter than the pop up, then the user drags it.
        RuntimeEnvironment.setQualifiers("w${popUp.width / 2}dp-h${popUp.height / 2}dp-mdpi")
        // A down at (10, 10) and a move to (40, 40) 10 ms later drag the pop-up by 30 px on each
        // axis.
        popUp.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10f, 10f, 0))
        popUp.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 40f, 40f, 0))
        ShadowLooper.idleMainLooper()
        // The pop-up must still be attached to the window manager after the drag.
        assertTrue(popUp in windows.views)
    }

    @Test
    fun aSoundThatCannotBeOpenedDoesNotHoldBackTheNextAlertSound() {
        val missing = Uri.parse("content://com.lorvirex.earthquake.missing/sound")
        // Opening this URI makes the shadow player throw IOException("cannot open").
        ShadowMediaPlayer.addException(DataSource.toDataSource(app, missing), IOException("cannot open"))
        // Both requests are queued. The first fails to open, and the WATCH sound after it must
        // still reach the playing state.
        AlertPlayer.enqueue(ApplicationAudioRequest(missing, 4, 4, false))
        AlertPlayer.enqueue(ApplicationAudioRequest(AlertLevel.zoneSoundUri(AlertLevel.Zone.WATCH), 4, 4, false))
        AppTestSupport.await { playing().takeIf { it } }
    }

    @Test
    fun filterDropsAnExpiredPushOneOutsideTheZoneAndOneWhoseChannelIsOff() {
        // Decodes raw extras with the given protocol and asks the filter whether a high-priority
        // message from the INET source, received now, would be notified.
        fun passes(protocol: CloudMessageHandler, vararg extras: Pair<String, String>): Boolean {
            val raw = Intent().apply { extras.forEach { putExtra(it.first, it.second) } }
            val data = protocol.decode(raw)!!
            return CloudMessageFilter.shouldNotify(CloudMessage(now(), MessagePriority.High, MessageMetadata("test", CloudMessageSource.INET), data))
        }
        // A warning stamped 121 000 ms ago, just over two minutes, is dropped.
        assertFalse(passes(CloudMessageParser, "3" to "${now() - 121_000},41206,50"))
        // Test pushes pass only while test notifications are on.
        assertFalse(passes(CloudMessageParser, "2" to "${now()}"))
        PreferenceStore.putBoolean(PreferenceKey.TEST_NOTIFICATIONS_ENABLED, true)
        assertTrue(passes(CloudMessageParser, "2" to "${now()}"))

        // Mexico City is 300 km from the Esdeca: beyond 1.5 radii it is an advisory, shown only with minor alerts on.
        PreferenceStore.putBoolean(PreferenceKey.NON_CRITICAL_ALERTS_ENABLED, false)
        // With minor alerts off, the same fresh warning is dropped for a user who is not at the
        // station.
        assertFalse(passes(CloudMessageParser, "3" to "${now()},41206,50"))

        val eas = arrayOf("sassla-notification-type" to "eas", "EAS" to "EQW", "title" to "Sismo", "message" to "M",
            "timestamp" to now().toString(), "date" to "")
        assertTrue(passes(GcmLegacyProtocol, *eas))
        val channelId = NotificationChannelManager.resolveChannelId(NotificationChannels.EARTHQUAKE, notifications)
        // Creating the EARTHQUAKE channel again with IMPORTANCE_NONE turns it off, and the same
        // EAS push then fails the filter.
        notifications.createNotificationChannel(NotificationChannel(channelId, "off", NotificationManager.IMPORTANCE_NONE))
        assertFalse(passes(GcmLegacyProtocol, *eas))

        // Next to the Esdeca the same warning passes.
        LocationStore.saveLocation(stationAcapulco, null, null)
        // Only the saved location has changed since the call that failed, so distance is what
        // decides this case.
        assertTrue(passes(CloudMessageParser, "3" to "${now()},41206,50"))
    }

    @Test
    fun timeSyncWorkerCorrectsTheClockByTheServersDate() {
        var serverAhead = 3_600_000L
        // The server is bound to loopback on any free port, with a backlog of 5.
        val server = ServerSocket(0, 5, InetAddress.getByName("127.0.0.1"))
        // Answers each connection with a 204 whose Date header is now plus serverAhead. The field
        // is read on every request so the test can change it midway. Errors end quietly, including
        // the one accept throws once the socket is closed.
        thread(isDaemon = true) {
            while (!server.isClosed) try {
                server.accept().use { client ->
                    client.getInputStream().read(ByteArray(4096))
                    // The RFC 1123 form used by HTTP Date headers: GMT with US day and month
                    // names.
                    val format = SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss 'GMT'", Locale.US).apply { timeZone = TimeZone.getTimeZone("GMT") }
                    val date = format.format(Date(System.currentTimeMillis() + serverAhead))
                    client.getOutputStream().write("HTTP/1.1 204 No Content\r\nDate: $date\r\nConnection: close\r\n\r\n".toByteArray())
                }
            } catch (e: Exception) {
            }
        }
        // Publishes the server's URL under time.url. It is cleared again in finally so that later
        // tests do not see it.
        System.setProperty("time.url", "http://127.0.0.1:${server.localPort}/")
        try {
            // The app enqueues the sync at its start; enqueuing again keeps a sync that is still running.
            AppTestSupport.await { ApplicationCore.initTimeSync(); ServerTimeSync.offsetMillis.takeIf { it in 3_598_000L..3_602_000L } }
            // The server goes back to the true time and the next sync follows it.
            serverAhead = 0L
            AppTestSupport.await { ApplicationCore.initTimeSync(); ServerTimeSync.offsetMillis.takeIf { it in -2_000L..2_000L } }
        } finally {
            System.clearProperty("time.url")
            server.close()
        }
    }
}
