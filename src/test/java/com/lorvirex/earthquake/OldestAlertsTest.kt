/*
 * Robolectric tests for the older, service-based path: the FCM push service, the alert and
 * alert-audio services, the EBS and location-check alarms, alerts for additional cities, and the
 * location selection screens. Each test starts a component as the host would, then takes the next
 * intent the app asked to start through startedService and builds that service in turn.
 * HostFusedLocation and HostGeocoder stand in for location and geocoding, so a test sets the fix
 * and the places, and can hold a lookup open through a gate. reset rebuilds the host through
 * resetOldestHost and collects every ShadowMediaPlayer into players, which the tests read to find
 * the sound that started.
 */
package com.lorvirex.earthquake

import android.Manifest
import android.app.AlarmManager
import android.app.Application
import android.app.NotificationManager
import android.content.Intent
import android.location.Address
import android.location.Location
import android.location.LocationManager
import android.media.AudioManager
import android.net.Uri
import android.view.KeyEvent
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.work.Data
import androidx.work.WorkManager
import androidx.work.impl.WorkManagerImpl
import app.location.LocationStore
import app.preferences.PreferenceStore
import executors.BackgroundExecutor
import com.sun.net.httpserver.HttpServer
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.ShadowToast
import org.robolectric.shadows.util.DataSource
import java.net.InetSocketAddress
import java.text.SimpleDateFormat
import java.util.Collections
import java.util.Date
import java.util.Locale
import java.util.concurrent.CountDownLatch
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [HostFusedLocation::class, HostGeocoder::class])
class OldestAlertsTest {
    /**
     * Replaced in every reset by the Application that resetOldestHost returns.
     */
    private lateinit var app: Application
    /**
     * The create listener adds to this list from whatever thread makes a player, so the list is
     * synchronized; tests clear it between phases.
     */
    private val players = Collections.synchronizedList(mutableListOf<ShadowMediaPlayer>())

    @Before
    fun reset() {
        AppTestSupport.reset()
        app = resetOldestHost()
        // Three-second media, so a started sound still reads STARTED when it is checked.
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(3000, 0) }
        // Every player created from now on is recorded, including players the services create on
        // other threads.
        ShadowMediaPlayer.setCreateListener { _, shadow -> players += shadow }
    }

    /**
     * Local time without a zone, a given number of seconds in the past, in the form the alert
     * extras carry their dates.
     */
    private fun secondsAgo(seconds: Int) = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US).format(Date(System.currentTimeMillis() - seconds * 1000L))

    /**
     * Builds a geocoder result whose locality and first address line are both line.
     */
    private fun place(name: String, latitude: Double, longitude: Double, line: String) = Address(Locale.US).apply {
        featureName = name; locality = line; this.latitude = latitude; this.longitude = longitude; setAddressLine(0, line)
    }

    @Test
    fun fcmPushRoutesOnItsProcessorAndANewTokenRefreshesTheRegistration() {
        // A push arrives as a MESSAGING_EVENT intent. Its sassla-processor extra chooses the path,
        // and "default" is expected to post directly.
        val push = Intent("com.google.firebase.MESSAGING_EVENT").putExtra("from", "sender")
            .putExtra("sassla-processor", "default").putExtra("title", "Sismo en Oaxaca").putExtra("body", "Magnitud 5.2")
        val service = Robolectric.buildService(FirebaseService::class.java, push).create().startCommand(0, 1).get()
        val posted = AppTestSupport.await {
            shadowOf(service.getSystemService(NotificationManager::class.java)).allNotifications.firstOrNull()
        }
        assertEquals("Sismo en Oaxaca", posted.extras.getString("android.title"))
        assertEquals("Magnitud 5.2", posted.extras.getString("android.text"))

        // The foreground push copies the first push and changes only the processor and the title.
        val foreground = Intent(push).putExtra("sassla-processor", "default-foreground").putExtra("title", "Aviso en primer plano")
        Robolectric.buildService(FirebaseService::class.java, foreground).create().startCommand(0, 1)
        // A second push comes before the processor service has started; each start shows one.
        Robolectric.buildService(FirebaseService::class.java, Intent(foreground).putExtra("title", "Segundo aviso")).create().startCommand(0, 1)
        // The processor service is created once and given two commands, startIds 1 and 2, and both
        // titles must then be posted.
        Robolectric.buildService(NotificationProcessorService::class.java, startedService(app, NotificationProcessorService::class.java)).create()
            .startCommand(0, 1).startCommand(0, 2)
        val titles = shadowOf(app.getSystemService(NotificationManager::class.java)).allNotifications.map { it.extras.getString("android.title") }
        assertTrue(titles.containsAll(listOf("Aviso en primer plano", "Segundo aviso")))

        // A saved location is needed before a new token is expected to start the EBS registration
        // refresher.
        LocationStore.save("19.43", "-99.13", "Ciudad de México", "Centro", app)
        val token = Intent("com.google.firebase.messaging.NEW_TOKEN").putExtra("token", "t-1")
        Robolectric.buildService(FirebaseService::class.java, token).create().startCommand(0, 1)
        // startedService has to find the refresher start among the queued intents; that is the
        // check.
        startedService(app, EBSRegistrationRefresher::class.java)
    }

    @Test
    fun alertSoundPlaysAFreshStrongAlertAtFullVolumeAndDropsAStaleOne() {
        // An intensity of FUERTE, a date 2 s old, and not a drill.
        val fresh = Intent(app, AlertAudioService::class.java).setAction("com.lorvirex.earthquake.create_alert_sound")
            .putExtra("estimated-intensity", "FUERTE").putExtra("date", secondsAgo(2)).putExtra("drill", false)
        // Notification policy access is granted before the audio service starts.
        shadowOf(app.getSystemService(NotificationManager::class.java)).setNotificationPolicyAccessGranted(true)
        val service = Robolectric.buildService(AlertAudioService::class.java, fresh).create().startCommand(0, 1).get()
        val player = AppTestSupport.await { players.firstOrNull { it.state == ShadowMediaPlayer.State.STARTED } }
        // The non-drill sound is the eqw_sassla raw resource, compared through the data source
        // built from its URI.
        assertEquals(DataSource.toDataSource(app, Uri.parse("android.resource://${app.packageName}/raw/eqw_sassla")), player.dataSource)
        val audio = service.getSystemService(AudioManager::class.java)
        // While the sound plays, the alarm stream is at its maximum, and an audio focus request
        // has been made.
        assertEquals(audio.getStreamMaxVolume(AudioManager.STREAM_ALARM), audio.getStreamVolume(AudioManager.STREAM_ALARM))
        assertNotNull(shadowOf(audio).lastAudioFocusRequest)
        // resetAndStop ends this service before the stale phase checks that no player is created.
        service.resetAndStop()

        players.clear()
        // The same intent dated 60 s ago must make the service stop itself without creating a
        // player.
        val stale = Robolectric.buildService(AlertAudioService::class.java, Intent(fresh).putExtra("date", secondsAgo(60))).create().startCommand(0, 1).get()
        AppTestSupport.await { shadowOf(stale).isStoppedBySelf.takeIf { it } }
        assertTrue(players.isEmpty())
    }

    @Test
    fun drillStartsTheAlertWithTheDrillSoundAndItsAcceptButtonStopsIt() {
        // The drill broadcast must lead to an AlertService start with the create_alert action.
        app.sendBroadcast(Intent("com.lorvirex.earthquake.create_drill_alert").putExtra("estimated-intensity", "FUERTE"))
        val alertIntent = startedService(app, AlertService::class.java)
        assertEquals("com.lorvirex.earthquake.create_alert", alertIntent.action)
        val alertController = Robolectric.buildService(AlertService::class.java, alertIntent).create().startCommand(0, 1)
        val alert = alertController.get()
        // The foreground notification carries the drill title.
        assertEquals("Simulacro de alerta sísmica", shadowOf(alert).lastForegroundNotification.extras.getString("android.title"))

        // The alert in turn starts AlertAudioService, which is built here from the next queued
        // start.
        val sound = Robolectric.buildService(AlertAudioService::class.java, startedService(app, AlertAudioService::class.java)).create().startCommand(0, 1).get()
        val player = AppTestSupport.await { players.firstOrNull { it.state == ShadowMediaPlayer.State.STARTED } }
        // A drill plays the drill raw resource instead of eqw_sassla.
        assertEquals(DataSource.toDataSource(app, Uri.parse("android.resource://${app.packageName}/raw/drill")), player.dataSource)

        // The next activity started is the high-priority alert. Its dialog's positive button
        // accepts the alert.
        Robolectric.buildActivity(HighPriorityAlertActivity::class.java, shadowOf(app).nextStartedActivity).setup()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        // After idling, both services have stopped themselves and the static
        // AlertAudioService.service is null.
        ShadowLooper.idleMainLooper()
        assertTrue(shadowOf(alert).isStoppedBySelf)
        assertTrue(shadowOf(sound).isStoppedBySelf)
        assertNull(AlertAudioService.service)
        // Destroying the AlertService here keeps it from running into the next test.
        alertController.destroy()
    }

    @Test
    fun ebsRefresherRunsOnItsAlarmOnlyWithASavedLocationAndReArms() {
        val alarm = Intent(app, EBSRegistrationRefresherReceiver::class.java).setAction("com.lorvirex.earthquake.refresh_ebs")
        app.sendBroadcast(alarm)
        // Two idles let the receiver and anything it posts run. Without a saved location, no
        // refresher start may be queued.
        ShadowLooper.idleMainLooper()
        ShadowLooper.idleMainLooper()
        assertNull(generateSequence { shadowOf(app).nextStartedService }.firstOrNull { it.component?.className == EBSRegistrationRefresher::class.java.name })

        LocationStore.save("19.43", "-99.13", "Ciudad de México", "Centro", app)
        app.sendBroadcast(alarm)
        val start = startedService(app, EBSRegistrationRefresher::class.java)
        val refresher = Robolectric.buildService(EBSRegistrationRefresher::class.java, start).create().startCommand(0, 1).get()
        AppTestSupport.await { shadowOf(refresher).isStoppedBySelf.takeIf { it } }
        // The refresh must set its next alarm more than 59 minutes ahead.
        val next = shadowOf(app.getSystemService(AlarmManager::class.java)).scheduledAlarms
            .first { shadowOf(it.operation).savedIntent.component!!.className == EBSRegistrationRefresherReceiver::class.java.name }
        assertTrue(next.triggerAtTime > System.currentTimeMillis() + 59 * 60_000)
    }

    /** Saved in Mexico City, the device's fix is in Oaxaca when the hourly alarm runs the location checker. */
    private fun runTheLocationCheckerWithAFixInOaxaca(): LocationChecker {
        LocationStore.save("19.4326", "-99.1333", "Ciudad de México", "Centro", app)
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
        val manager = shadowOf(app.getSystemService(LocationManager::class.java))
        // Both providers are enabled, and the GPS last-known fix is in Oaxaca, stamped now.
        manager.setProviderEnabled(LocationManager.GPS_PROVIDER, true)
        manager.setProviderEnabled(LocationManager.NETWORK_PROVIDER, true)
        manager.setLastKnownLocation(LocationManager.GPS_PROVIDER, Location(LocationManager.GPS_PROVIDER).apply {
            latitude = 17.06; longitude = -96.72; time = System.currentTimeMillis()
        })
        // Whatever coordinates it is asked about, the geocoder shadow answers with Oaxaca.
        HostGeocoder.places = listOf(place("Oaxaca", 17.06, -96.72, "Oaxaca de Juárez"))

        // The check_location broadcast must queue LocationChecker, which is then built and run.
        app.sendBroadcast(Intent(app, LocationCheckerReceiver::class.java).setAction("com.lorvirex.earthquake.check_location"))
        val start = startedService(app, LocationChecker::class.java)
        return Robolectric.buildService(LocationChecker::class.java, start).create().startCommand(0, 1).get()
    }

    @Test
    fun locationCheckerStoresTheFixTheLocationManagerGivesRegistersItAndReArms() {
        val checker = runTheLocationCheckerWithAFixInOaxaca()
        // Both conditions must hold: the checker has stopped itself and the latitude 17.06 is
        // saved.
        AppTestSupport.await { (shadowOf(checker).isStoppedBySelf && PreferenceStore.getString("user_location_latitude", "") == "17.06").takeIf { it } }
        assertEquals("Oaxaca de Juárez", LocationStore.getSavedPlace(app)[0])
        // Exactly one unfinished work item must exist under the unique name RalriNexWorker.
        val work = WorkManager.getInstance(app).getWorkInfosForUniqueWork("RalriNexWorker").get().single { !it.state.isFinished }
        // The WorkSpec is read on a separate single-thread executor and joined with get, off the
        // test thread.
        val sent = Executors.newSingleThreadExecutor().submit<Data> {
            WorkManagerImpl.getInstance(app).workDatabase.workSpecDao().getWorkSpec(work.id.toString())!!.input }.get()
        // The work's input carries the new latitude.
        assertEquals(17.06, sent.getDouble("com.lorvirex.earthquake.RALRINEX_LATITUDE", 0.0), 0.0001)
        assertTrue(shadowOf(app.getSystemService(AlarmManager::class.java)).scheduledAlarms
            .any { shadowOf(it.operation).savedIntent.component!!.className == LocationCheckerReceiver::class.java.name })
    }

    @Test
    fun locationCheckerAnswersASlowLookupOnceWithoutTheAddressAfterEightSeconds() {
        // The gate holds the geocoder lookup open until it is counted down.
        HostGeocoder.gate = CountDownLatch(1)
        val checker = runTheLocationCheckerWithAFixInOaxaca()
        // Waits until a lookup has begun, so the timeout below starts from a lookup in flight.
        AppTestSupport.await { HostGeocoder.lookups.takeIf { it > 0 } }
        // Advancing the main looper by 8 s must make the checker save the fix and stop without
        // waiting for the address.
        ShadowLooper.idleMainLooper(8, TimeUnit.SECONDS)
        assertTrue(shadowOf(checker).isStoppedBySelf)
        assertEquals("17.06", PreferenceStore.getString("user_location_latitude", ""))
        // Releasing the gate lets the late lookup finish. An empty background task and an idle
        // flush what follows. The saved place must still be Mexico City, so the late answer
        // changes nothing.
        HostGeocoder.gate!!.countDown()
        BackgroundExecutor.instance.submit {}.get()
        ShadowLooper.idleMainLooper()
        assertEquals("Ciudad de México", LocationStore.getSavedPlace(app)[0])
    }

    @Test
    fun additionalCitiesAsksTheFirstSixCitiesAndNotifiesByIntensityForAFreshEventOnly() {
        // Cities 1 to 7 sit at latitudes 19.0 to 25.0. The city at 24.0 gets a 404 with no
        // estimate.
        val estimates = mapOf(19.0 to "fuerte", 20.0 to "ligero", 21.0 to "ligero", 22.0 to "imperceptible", 23.0 to "moderado", 24.0 to null, 25.0 to "severo")
        val asked = Collections.synchronizedList(mutableListOf<Double>())
        val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        // Predictions endpoint: reads the target latitude from the JSON body, records it and
        // answers with that city's estimate.
        server.createContext("/predictions") { exchange ->
            val latitude = JSONObject(exchange.requestBody.readBytes().decodeToString()).getJSONObject("target").getDouble("latitude")
            asked += latitude
            val estimate = estimates[latitude]
            val body = (if (estimate != null) """{"result":{"code":200,"data":"$estimate"}}""" else """{"result":{"code":404,"data":""}}""").toByteArray()
            exchange.sendResponseHeaders(200, body.size.toLong())
            exchange.responseBody.use { it.write(body) }
        }
        server.start()
        System.setProperty("predictions.url", "http://127.0.0.1:${server.address.port}/predictions")
        try {
            val cities = JSONObject()
            // Seven cities, all with push enabled; only city 3 wants alerts for every earthquake.
            for (i in 1..7) cities.put("c$i", JSONObject(mapOf("address" to "Centro $i", "latitude" to 18.0 + i, "longitude" to -99.0,
                "name" to "Ciudad $i", "push-enabled" to true, "push-enabled-for-all-earthquakes" to (i == 3))))
            val alert = Intent(app, AdditionalLocationsAlertsService::class.java).setAction("com.lorvirex.earthquake.create_additional_city_alert")
                .putExtra("cities-data", cities.toString()).putExtra("alert-date", secondsAgo(1)).putExtra("alert-epicenter-location", "Pinotepa")
            val service = Robolectric.buildService(AdditionalLocationsAlertsService::class.java, alert).create().startCommand(0, 1).get()
            AppTestSupport.await { shadowOf(service).isStoppedBySelf.takeIf { it } }
            // Only the first six cities are asked; city 7 at 25.0 never is.
            assertEquals(listOf(19.0, 20.0, 21.0, 22.0, 23.0, 24.0), asked.sorted())
            val titles = shadowOf(service.getSystemService(NotificationManager::class.java)).allNotifications
                .filter { it.channelId == "sassla-additional-cities-earthquakes-alerts-channel" && it.extras.getCharSequence("android.title") != null }
                .map { it.extras.getCharSequence("android.title").toString() }
            // City 1 (fuerte) and city 5 (moderado) are notified, and so is city 3 (ligero)
            // through its all-earthquakes flag. Cities 2 (ligero) and 4 (imperceptible) are not,
            // and city 6 got a 404.
            assertEquals(setOf("Aviso de sismo para: Centro 1:", "Aviso de sismo para: Centro 3:", "Aviso de sismo para: Centro 5:"), titles.toSet())

            // The same cities with an alert dated 60 s ago: the service stops without asking, so
            // the count stays at 6.
            val stale = Robolectric.buildService(AdditionalLocationsAlertsService::class.java, Intent(alert).putExtra("alert-date", secondsAgo(60)))
                .create().startCommand(0, 1).get()
            AppTestSupport.await { shadowOf(stale).isStoppedBySelf.takeIf { it } }
            assertEquals(6, asked.size)
        } finally {
            System.clearProperty("predictions.url")
            server.stop(0)
        }
    }

    @Test
    fun locationSearchByNameListsThePlacesAndTakesOnlyOneWithinTheCoverageRadius() {
        // Two results share the name Santa Cruz: one near Oaxaca and one in South America.
        HostGeocoder.places = listOf(place("Santa Cruz", 17.03, -96.73, "Santa Cruz Xoxocotlán"), place("Santa Cruz", -17.78, -63.18, "Santa Cruz de la Sierra"))
        val selection = Robolectric.buildActivity(MainLocationSelectionActivity::class.java, Intent(app, MainLocationSelectionActivity::class.java)
            .putExtra("location-id", "2024-01-01T00:00:00").putExtra("location-address", "Centro").putExtra("location-admin-area", "CDMX")
            .putExtra("location-latitude", 19.43).putExtra("location-longitude", -99.13)).setup().get()
        // The returned function picks a search result by its index.
        val pick = searchMainLocation(app, selection, "Santa Cruz", 2)

        val city = selection.findViewById<TextView>(R.id.MainLocationSelectionCityTextView)
        // Picking the distant place shows the out-of-coverage toast and leaves the city text at
        // CDMX.
        pick(1)
        assertEquals("La ubicación está fuera del área de cobertura, elije otra localidad.", ShadowToast.getTextOfLatestToast())
        assertEquals("CDMX", city.text.toString())
        pick(0)
        assertEquals("Santa Cruz Xoxocotlán", city.text.toString())

        // Saving marks the location as chosen by hand and stores latitude 17.03. The result code
        // is 0, RESULT_CANCELED.
        selection.findViewById<View>(R.id.MainLocationSelectionSaveButton).performClick()
        assertTrue(PreferenceStore.getBoolean("main_location_manually", false))
        assertEquals("17.03", PreferenceStore.getString("user_location_latitude", ""))
        assertEquals(0, shadowOf(selection).resultCode)
    }

    @Test
    fun locationSearchFieldLetsTheDeleteKeyEraseTheLastLetter() {
        val selection = Robolectric.buildActivity(MainLocationSelectionActivity::class.java, Intent(app, MainLocationSelectionActivity::class.java)
            .putExtra("location-id", "2024-01-01T00:00:00").putExtra("location-address", "Centro").putExtra("location-admin-area", "CDMX")
            .putExtra("location-latitude", 19.43).putExtra("location-longitude", -99.13)).setup().get()
        selection.findViewById<View>(R.id.MainLocationSelectionCardView).performClick()
        // The card starts SearchLocationActivity for a result, and that intent builds the search
        // screen.
        val search = Robolectric.buildActivity(SearchLocationActivity::class.java, shadowOf(selection).nextStartedActivityForResult.intent).setup().get()
        val field = search.findViewById<EditText>(R.id.SerachLocationEditText)
        field.setText("Oaxacaa")
        // The cursor is placed at the end, so a DEL down and up removes the last letter: "Oaxacaa"
        // becomes "Oaxaca".
        field.setSelection(field.length())
        field.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL))
        field.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DEL))
        assertEquals("Oaxaca", field.text.toString())
    }
}
