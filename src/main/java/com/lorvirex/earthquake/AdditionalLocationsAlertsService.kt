/*
 * Turns one earthquake alert, delivered by intent, into notifications for the user's additional
 * saved places. onStartCommand checks the intent's action and string extras, then posts
 * scheduleAlertParsing to the main handler. scheduleAlertParsing moves the work onto
 * BackgroundExecutor, drops events older than 15 seconds, parses the cities JSON into
 * SavedLocation entries and calls fetchIntensityEstimates. That method sends one prediction
 * request per place, for at most six places, and calls back once the last reply or error arrives;
 * the callback then filters the places by intensity label and posts through postCityNotification.
 * The instance fields hold the current alert, written by the parsing step before the requests read
 * them, and success and the handled failure cases end in shutdownService.
 */
package com.lorvirex.earthquake

import android.app.Notification
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Service
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.IBinder
import android.service.notification.StatusBarNotification
import android.text.Html
import androidx.core.app.NotificationCompat
import androidx.core.content.ContextCompat
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.google.gson.Gson
import com.android.volley.DefaultRetryPolicy
import com.android.volley.Request
import com.android.volley.toolbox.JsonObjectRequest
import com.android.volley.toolbox.Volley
import com.google.firebase.auth.ktx.auth
import com.google.firebase.ktx.Firebase
import org.json.JSONObject
import executors.BackgroundExecutor
import common.IntensityCalculator
import common.NotificationChannels
import common.SavedLocation
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.concurrent.TimeUnit

/**
 * Started, unbound service (onBind returns null) that publishes its running object through the
 * companion's instance.
 */
class AdditionalLocationsAlertsService : Service(){
    /**
     * Used by postCityNotification to choose the accent colour for an intensity label; the fetch
     * callback builds its own calculator for hasEstimate.
     */
    private val intensityHelper = IntensityCalculator()

    companion object{
        // Prepended to every println in this class so its log lines can be filtered together.
        val logPrefix = "SASSLA AdditionalLocationsAlertsService: "

        // Set to this in onCreate and onStartCommand and cleared in shutdownService, so
        // getInstance returns null once the service has shut itself down; @Volatile makes each
        // write visible to other threads.
        @Volatile
        private var instance: AdditionalLocationsAlertsService? = null

        fun getInstance(): AdditionalLocationsAlertsService?{
            return instance
        }
    }

    /**
     * epicenterLocation, alertDate and eventDate are written by scheduleAlertParsing on the
     * executor thread and checked by fetchIntensityEstimates; all three must be non-null before
     * any request is sent.
     */
    @Volatile
    private var epicenterLocation: String? = null

    @Volatile
    private var alertDate: String? = null

    /**
     * Parsed from alertDate; it drives the 15-second freshness check.
     */
    @Volatile
    private var eventDate: Date? = null

    /**
     * Read by postCityNotification to add the "SIMULACRO - " prefix and choose the subtext; it
     * stays false when the alert-drill extra is absent or not a Boolean.
     */
    @Volatile
    private var isDrill: Boolean = false

    /**
     * Filled by scheduleAlertParsing with complete, push-enabled locations; the same list object
     * is handed to the fetch callback, and intensities are written into its elements in place.
     */
    @Volatile
    private var cities: MutableList<SavedLocation> = mutableListOf()

    init {
        // Reads Firebase.auth at construction and discards the value; fetchIntensityEstimates
        // later reads currentUser through the same property.
        Firebase.auth
    }

    /**
     * Requests an intensity estimate per saved location and writes each successful answer into
     * that SavedLocation.intensity. It calls callback with the whole cities list once every sent
     * request has answered or failed. If alert data is missing or the list is empty, it shuts the
     * service down instead and never calls callback.
     */
    private fun fetchIntensityEstimates(callback: (intensities: List<SavedLocation>?) -> Unit){

        if(this.epicenterLocation != null && this.alertDate != null && this.eventDate != null){
            if(this.cities.count() > 0){

                val requestHelper = Volley.newRequestQueue(this)
                val currentUser = Firebase.auth.currentUser
                // additionalCities refers to the same list as cities, so intensities set in the
                // listeners are visible to the callback.
                val additionalCities = cities
                // Solo se envían hasta 6 solicitudes, así que solo esas se esperan.
                var callsNum = minOf(cities.count(), 6)

                if(callsNum <= 0){
                    callback(ArrayList())
                }

                // i counts sent requests; the guard i <= 5 limits requests to the first six
                // locations in list order. For example, with 8 cities, callsNum is 6, entries 0–5
                // get requests, and after the sixth reply the callback receives all 8, the last
                // two with whatever intensity they already had.
                var i = 0
                for(k in additionalCities){
                    if(i <= 5) {
                        val location = mapOf(
                            "latitude" to k.latitude,
                            "longitude" to k.longitude
                        )
                        // The signed-in user's uid, or an empty string when no user is signed in,
                        // sent in the body under "authorization" next to the target coordinates.
                        val token =
                            currentUser?.uid ?: ""
                        val jsonObject =
                            JSONObject(mapOf("authorization" to token, "target" to location))

                        // POSTs to the URL in the predictions.url system property, or a built-in
                        // default when it is unset. The success and error listeners both decrement
                        // callsNum, so the count reaches zero once, after the last counted reply.
                        val jsonObjectRequest = JsonObjectRequest(
                                Request.Method.POST,
                                System.getProperty("predictions.url", "https://predictions.example/earthquake-predictions"),
                                jsonObject,
                                { response ->
                                    callsNum -= 1
                                    val estimation: String
                                    // An intensity is stored only when "result" is present, has
                                    // both "code" and "data", and code equals 200; every other
                                    // shape leaves k.intensity unchanged and only logs.
                                    if (!response.isNull("result")) {
                                        if (response.getJSONObject("result")
                                                .has("code") && response.getJSONObject(
                                                "result"
                                            ).has(
                                                "data"
                                            )
                                        ) {
                                            val resultObject =
                                                response.getJSONObject("result")
                                            if (resultObject.getLong("code") == 200L) {
                                                println(logPrefix + "Estimación de intensidad exitosa para: ${k.name}")
                                                // Upper-cased with the default locale so the label
                                                // can match the upper-case branches of the when in
                                                // scheduleAlertParsing.
                                                estimation =
                                                    resultObject.getString("data").uppercase(Locale.getDefault())
                                                k.intensity = estimation
                                            } else {
                                                println(logPrefix + "Estimación de intensidad no disponible para: ${k.name}")
                                            }
                                        } else {
                                            println(logPrefix + "Error al solicitar estimación de intensidad. Respuesta incompleta para: ${k.name}")
                                        }
                                    } else {
                                        println(logPrefix + "Error al solicitar estimación de intensidad: Respuesta incompleta para: ${k.name}")
                                    }
                                    // The callback fires on whichever reply comes last. For
                                    // example, with 3 cities and replies success, error, success,
                                    // callsNum goes 2, 1, 0, and the callback runs on the third.
                                    if (callsNum <= 0) {
                                        callback(additionalCities)
                                    }
                                },
                                { error ->
                                    callsNum -= 1
                                    println(logPrefix + "Error al solicitar estimación de intensidad para: ${k.name} : ${error.message}")
                                    if (callsNum <= 0) {
                                        callback(additionalCities)
                                    }
                                }
                            )
                        // 4000 ms timeout, one retry, backoff multiplier 1.0: the retry's timeout
                        // grows to 8000 ms, so a silent endpoint takes about 12 s before its error
                        // listener decrements the count.
                        jsonObjectRequest.setRetryPolicy(DefaultRetryPolicy(4000, 1, 1.0f))
                        requestHelper.add(jsonObjectRequest)
                        i++
                    }
                }
            }
            else{
                println(logPrefix + "Error al llamar al API de predicciones: Sin información.")
                // No request is sent and the callback is not called; the service stops here.
                shutdownService()
            }
        }
        else {
            println(logPrefix + "Error al llamar al API de predicciones: Información faltante.")
            // Reached when scheduleAlertParsing has not set the epicenter, the alert date string
            // or the parsed date.
            shutdownService()
        }
    }

    /**
     * Runs on BackgroundExecutor: reads the alert extras into the service fields, stops if the
     * event is older than 15 seconds, builds the city list, and hands it to
     * fetchIntensityEstimates. The notification logic runs inside that method's callback. service
     * is the same object as this, passed from onStartCommand.
     */
    private fun scheduleAlertParsing(intent: Intent, service: AdditionalLocationsAlertsService){
        BackgroundExecutor.instance.execute {
            // The !! and hard casts rely on onStartCommand having already checked these three
            // extras as Strings; alert-drill uses a safe cast with a false default.
            val bundle = intent.extras!!
            val citiesList = bundle["cities-data"] as String
            service.epicenterLocation =  bundle["alert-epicenter-location"] as String
            service.alertDate = bundle["alert-date"] as String
            service.isDrill = bundle["alert-drill"] as? Boolean ?: false

            try {
                // The pattern has no zone, so the alert date is read in the device's default time
                // zone.
                val sdf = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US)
                service.eventDate = sdf.parse(service.alertDate!!)
            } catch (e: Exception) {
                // On a parse failure, eventDate becomes a fixed moment long in the past, so the
                // freshness check fails and the service shuts down as stale.
                service.eventDate = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US).parse("2019-01-01T00:00:00")
                println(logPrefix + "Error al decodificar fecha del evento sísmico: ${e.localizedMessage}")
            }

            // Solo generar alertas si el evento es reciente (hasta 15 segundos luego del evento).
            if (TimeUnit.MILLISECONDS.toSeconds(Date().time - service.eventDate!!.time) <= 15L) {

                var mappedCities: Map<*, *>?
                try {
                    // Gson reads into a raw Map: nested objects become maps and JSON numbers
                    // become Double, which is why latitude and longitude are read with as? Double.
                    // Malformed JSON yields null and leads to the else branch that shuts down.
                    mappedCities = Gson().fromJson(citiesList, Map::class.java)
                } catch (e: Exception) {
                    println(logPrefix + "Error al convertir datos de ciudades.")
                    FirebaseCrashlytics.getInstance().recordException(e)
                    mappedCities = null
                }

                if (mappedCities != null) {
                    for (k in mappedCities) {
                        val valor = k.value
                        // A value that is not an object becomes a placeholder map whose lookups
                        // all miss, so the entry fails validation below.
                        val city = valor as? Map<*, *> ?: mapOf("" to "")
                        val cityId: String = k.key as? String ?: ""
                        val cityData: Map<*, *> = city
                        val address = cityData["address"] as? String ?: ""
                        val latitude = cityData["latitude"] as? Double ?: 0.0
                        val longitude = cityData["longitude"] as? Double ?: 0.0
                        val name = cityData["name"] as? String ?: ""
                        val pushEnabled = cityData["push-enabled"] as? Boolean ?: false
                        val pushEnabledForAllEarthquakes =
                            cityData["push-enabled-for-all-earthquakes"] as? Boolean ?: false

                        // Zero coordinates count as missing. A location needs non-zero latitude
                        // and longitude plus a non-empty name, id and address, and is kept only
                        // when push-enabled.
                        if (latitude != 0.0 && longitude != 0.0 && name != "" && cityId != "" && address != "") {
                            if (pushEnabled) {
                                service.cities.add(
                                    SavedLocation(
                                        address,
                                        longitude,
                                        latitude,
                                        name,
                                        pushEnabled,
                                        pushEnabledForAllEarthquakes,
                                        cityId
                                    )
                                )
                            } else {
                                println(logPrefix + "Las notificaciones para esta ciudad están apagadas: $cityId")
                            }
                        } else {
                            println(logPrefix + "La ubicación tiene información insuficiente. Imposible crear notificación")
                        }
                    }

                    try {
                        // Exceptions thrown while the requests are being started land in this
                        // catch; those thrown inside the callback are handled by its own try.
                        if (service.cities.count() > 0) {
                            service.fetchIntensityEstimates { intensities ->
                                try {
                                    if (intensities != null) {
                                        val notificationManager =
                                            service.getSystemService(NOTIFICATION_SERVICE) as? NotificationManager
                                        val intensityHelper = IntensityCalculator()

                                        // For each location: without an estimate it only logs;
                                        // with one it first cancels earlier alerts of this kind,
                                        // then chooses by label whether to notify.
                                        for (k in intensities) {
                                            if (intensityHelper.hasEstimate(k.intensity)) {

                                                if (notificationManager != null) {
                                                    // Eliminar notificaciones pasadas del evento sísmico.
                                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                                        // activeNotifications exists from API 23 on, hence
                                                        // the M guard; on older versions earlier alerts are
                                                        // left in place.
                                                        val activeNotificationsList: Array<StatusBarNotification> =
                                                            notificationManager.activeNotifications

                                                        if (activeNotificationsList.isNotEmpty()) {
                                                            for (j in activeNotificationsList){
                                                                if (j.groupKey == "AdditionalCitiesAlert") {
                                                                    notificationManager.cancel(j.id)
                                                                }
                                                            }
                                                        }
                                                    }

                                                    // IMPERCEPTIBLE never notifies; MUY LIGERO and
                                                    // LIGERO notify only when the location opted into
                                                    // all earthquakes; any other label with an estimate
                                                    // always notifies. For example, a location with
                                                    // pushEnabledForAllEarthquakes false and label
                                                    // LIGERO gets no notification.
                                                    when (k.intensity) {
                                                        "IMPERCEPTIBLE" -> {
                                                            println(
                                                                logPrefix + "Se omitió notificación para: ${k.name} por " +
                                                                        "efectos nulos."
                                                            )
                                                        }
                                                        "MUY LIGERO", "LIGERO" -> {
                                                            if (k.pushEnabledForAllEarthquakes) {
                                                                service.postCityNotification(
                                                                    k.address,
                                                                    k.intensity,
                                                                    notificationManager
                                                                )
                                                            } else {
                                                                println(
                                                                    logPrefix + "Se omitió notificación para: ${k.name} por efectos " +
                                                                            "ligeros."
                                                                )
                                                            }
                                                        }
                                                        else -> {
                                                            service.postCityNotification(
                                                                k.address,
                                                                k.intensity,
                                                                notificationManager
                                                            )
                                                        }
                                                    }
                                                }
                                            } else {
                                                println(logPrefix + "No hay predicciones disponibles para: ${k.name}")
                                            }
                                        }
                                        // Called after the whole list is processed, so every
                                        // qualifying notification is posted before the service
                                        // stops.
                                        service.shutdownService()
                                    } else {
                                        println(logPrefix + "No hay resultados disponibles.")
                                        service.shutdownService()
                                    }
                                } catch (e: Exception) {
                                    FirebaseCrashlytics.getInstance().recordException(e)
                                    println(logPrefix + "Error al leer API de ciudades adicionales: ${e.localizedMessage}")
                                    service.shutdownService()
                                }
                            }
                        } else {
                            println(logPrefix + "No hay ciudades adicionales.")
                            service.shutdownService()
                        }
                    } catch (e: Exception) {
                        FirebaseCrashlytics.getInstance().recordException(e)
                        println(logPrefix + "Error al llamar al API de ciudades adicionales: ${e.localizedMessage}")
                        service.shutdownService()
                    }
                } else {
                    println(logPrefix + "Error al convertir datos de ciudades.")
                    service.shutdownService()
                }
            }
            else {
                // toSeconds truncates, so a delay of 15,900 ms reads as 15 and still passes, while
                // 16,400 ms reads as 16 and lands here.
                println(logPrefix + "El evento sísmico ya no es vigente: Retraso de " + TimeUnit.MILLISECONDS.toSeconds(Date().time - service.eventDate!!.time) + "seg.")
                service.shutdownService()
            }
        }
    }

    /**
     * On Android O and later, channels are created before startForegroundNotification because its
     * notifications name those channels.
     */
    override fun onCreate() {
        super.onCreate()
        instance = this

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannels.createChannels(this)
            startForegroundNotification()
        }
    }

    /**
     * Repeats the foreground setup because each start may arrive without a fresh onCreate. Only
     * the expected action, with cities-data, alert-date and alert-epicenter-location all present
     * as Strings, proceeds to parsing; anything else shuts down.
     */
    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int{
        instance = this

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannels.createChannels(this)
            startForegroundNotification()
        }

        if(intent != null && intent.action == "com.lorvirex.earthquake.create_additional_city_alert"){

            if(intent.extras != null && instance != null){

                if(intent.extras!!["cities-data"] as? String != null && intent.extras!!["alert-date"] as? String != null && intent.extras!!["alert-epicenter-location"] as? String != null){

                    val service = this
                    // Parsing is posted to the app's main handler and from there moved onto
                    // BackgroundExecutor, so onStartCommand returns at once.
                    SasslaApp.getMainHandler()?.post{
                        scheduleAlertParsing(intent, service)
                    }
                }
                else {
                    println(logPrefix + "Error al crear alertas de ciudades adicionales: Sin información")
                    shutdownService()
                }
            }
            else {
                println(logPrefix + "Error al iniciar servicio de alertas de ciudades adicionales: Sin información")
                shutdownService()
            }
        }
        else{
            println(logPrefix + "Error al iniciar servicio de alertas de ciudades adicionales: Acción inválida")
            shutdownService()
        }
        // START_REDELIVER_INTENT makes the system deliver the last intent again if the process is
        // killed before stopSelf runs.
        return START_REDELIVER_INTENT
    }

    /**
     * Posts two notifications: an ongoing, silent, low-priority one (priority -1, public
     * visibility) that startForeground shows under id 8, and a group summary under id 10003 for
     * the same services group.
     */
    private fun startForegroundNotification(){
        val generalNotification = NotificationCompat.Builder(this, "sassla-services-channel")
            .setSmallIcon(R.drawable.ic_push)
            .setAutoCancel(true)
            .setColor(ContextCompat.getColor(this, R.color.colorPrimaryDark))
            .setPriority(-1)
            .setGroup("com.lorvirex.earthquake.SERVICES_PUSH").setGroupSummary(true).build()

        val notificationBuilder = NotificationCompat.Builder(this, "sassla-services-channel")
            .setContentTitle("Obteniendo datos para ciudades adicionales").setSmallIcon(R.drawable.ic_push)
            .setColor(ContextCompat.getColor(this, R.color.colorPrimaryDark))
            .setPriority(-1).setSound(null).setVibrate(null)
            .setShowWhen(false).setOngoing(true).setNotificationSilent()
            .setContentText(null).setTicker(null).setVisibility(1).setCategory("service")
            .setGroup("com.lorvirex.earthquake.SERVICES_PUSH").build()

        // Notificación persistente del servicio.
        startForeground(8, notificationBuilder)

        // Notificación separada de agrupamiento para este servicio.
        val notificationManager = getSystemService(NOTIFICATION_SERVICE) as? NotificationManager
        notificationManager?.notify(10003, generalNotification)
    }

    /**
     * Posts one alert for a location under an id derived from its address, then refreshes the
     * group summary so the city alerts stack together. Tapping either notification opens
     * SplashScreenActivity.
     */
    private fun postCityNotification(address: String, intensity: String, notificationManager: NotificationManager){

            val notificationIntent = Intent(this, SplashScreenActivity::class.java)
            // Request code 10 with the same intent every time, so all city alerts share one
            // PendingIntent, which FLAG_UPDATE_CURRENT refreshes.
            val pendingIntent =
                PendingIntent.getActivity(this, 10, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE)

            // Notificación de agrupamiento que aparecerá con otras ciudades.
            val generalNotification =
                NotificationCompat.Builder(this, "sassla-additional-cities-earthquakes-alerts-channel")
                    .setSmallIcon(R.drawable.ic_push)
                    .setColor(ContextCompat.getColor(this, R.color.colorPrimaryDark))
                    .setPriority(0)
                    .setSubText("Ciudades adicionales")
                    .setAutoCancel(true)
                    .setGroup("com.lorvirex.earthquake.ADDITIONAL_CITIES_PUSH")
                    .setGroupSummary(true)
                    .setContentIntent(pendingIntent)
                    .build()

        // The address is wrapped in <b> tags and rendered bold by parseHtml, for example "Aviso de
        // sismo para: <b>X:</b>".
        val contentText = "Aviso de sismo para: <b>${address}:</b>"

        // Drills get the "SIMULACRO - " prefix; the intensity label is inserted as returned by the
        // prediction request.
        val contentTextExtended = (if (isDrill) "SIMULACRO - " else "") + "En <b>${address}</b> se sentirá un sismo $intensity en los próximos segundos. Toca para más información."

        // The accent colour comes from intensityHelper for the label, and the sound is the
        // packaged raw resource default_notification.
        val notificationBuilder = NotificationCompat.Builder(
            this,
            "sassla-additional-cities-earthquakes-alerts-channel"
        )
            .setContentTitle(parseHtml(contentText))
            .setSmallIcon(R.drawable.ic_push)
            .setColor(ContextCompat.getColor(this, intensityHelper.calculateColorForFelt(intensity)))
            .setSound(Uri.parse("android.resource://" + this.packageName + "/raw/default_notification"))
            .setPriority(0)
            .setVibrate(longArrayOf(100L, 600L))
            .setShowWhen(true)
            .setContentText(parseHtml(contentTextExtended))
            .setTicker(parseHtml(contentTextExtended))
            .setSubText(if (isDrill) "Simulacro" else "Sismo en progreso")
            .setStyle(NotificationCompat.BigTextStyle().bigText(parseHtml(contentTextExtended)))
            .setVisibility(1)
            .setCategory("alarm")
            .setGroup("com.lorvirex.earthquake.ADDITIONAL_CITIES_PUSH")
            .setContentIntent(pendingIntent)
            .build()

        // The id comes from the city's address, so each city alert gets its own id and none
        // replaces another (the cities are posted in one loop, within the same millisecond).
        notificationManager.notify(address.hashCode(), notificationBuilder)

        // The summary is posted only from Android N on, the release where grouped notifications
        // are bundled under a summary.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            notificationManager.notify(10002, generalNotification)
        }
    }

    /**
     * Renders simple HTML, such as bold tags, for notification text. FROM_HTML_MODE_LEGACY is used
     * on N and later and the older one-argument call before that. If conversion throws, the raw
     * string, tags included, is returned and the error is recorded.
     */
    private fun parseHtml(html: String): CharSequence{
        var htmlParsed: CharSequence = html
        try {
            htmlParsed = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){
                Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY)
            } else {
                Html.fromHtml(html)
            }
        } catch(e: Exception){
            println(logPrefix + "Error al convertir HTML: ${e.localizedMessage}")
            FirebaseCrashlytics.getInstance().recordException(e)
        }
        return htmlParsed
    }

    /**
     * Apaga el servicio y la notificación de este.
     */
    fun shutdownService(){
        // Calling startForeground again before stopping means that on O and later the service has
        // entered the foreground on this path too. After that it cancels the services group
        // notification, clears instance, removes the ongoing notification with
        // stopForeground(true) and stops itself.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannels.createChannels(this)
            startForegroundNotification()
        }

        NotificationChannels.cancelNotification("com.lorvirex.earthquake.SERVICES_PUSH", this)
        instance = null
        stopForeground(true)
        stopSelf()
    }

    /**
     * Binding is not supported; the service is used only through start intents.
     */
    override fun onBind(intent: Intent?): IBinder? {
        return null
    }
}
