package com.lorvirex.earthquake

import android.annotation.SuppressLint
import android.app.AlarmManager
import android.app.PendingIntent
import android.app.Service
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.location.Address
import android.location.Geocoder
import android.location.LocationManager
import android.os.Build
import android.os.IBinder
import android.os.Looper

import androidx.core.app.NotificationCompat
import androidx.core.content.ContextCompat

import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationCallback
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationResult
import com.google.android.gms.location.LocationServices
import com.google.android.gms.location.LocationSettingsRequest
import com.google.firebase.crashlytics.FirebaseCrashlytics

import common.AlertDispatcher
import common.Analytics
import executors.BackgroundExecutor
import app.location.LocationStore
import common.NotificationChannels
import app.preferences.PreferenceStore
import common.TaskHolder

import java.io.IOException
import java.util.Locale
import java.util.concurrent.atomic.AtomicBoolean

/**
 * Servicio que obtiene la ubicación del usuario usando [LocationServices].
 *
 * Este servicio es iniciado por la alarma [LocationCheckerReceiver] cada una hora.
 *
 * #### Contenido
 * Este servicio es parte del ciclo de las solicitudes de ubicación explicadas en [LocationCheckerReceiver].
 *
 * #### Solicitud de ubicación
 * Una alarma ([LocationChecker.scheduleAlarm]) genera una solicitud de ubicación en un intervalo definido (en este caso cada una hora).
 *
 * ##### Con GPS y red activos
 * - Se pregunta a [Location Services][LocationServices] por la **última ubicación conocida**; si existe, la obtiene.
 *     - Luego, asigna esa ubicación *(desde ahora llamada como la **«nueva ubicación»**)*
 *       como la ubicación principal *(la cual es usada en toda la aplicación)*
 *     - continúa con el **envío de alertas**.
 *     - crea una alarma para *reiniciar el ciclo pasada una hora*.
 * - En caso contrario, indica a `Location Services` **generar una nueva ubicación**.
 *     - Si la solicitud de ubicación falla, crea una alarma para *reiniciar el ciclo pasada una hora*
 *       y termina la ejecución del servicio.
 *     - Si la solicitud de ubicación es exitosa:
 *         - asigna la nueva ubicación como ubicación principal
 *         - continúa con las **alertas**
 *         - crea la alarma para *reiniciar el ciclo pasada una hora*.
 *     - Si el servicio sigue en ejecución pasados 10 segundos, culmina la ejecución del servicio
 *       y crea la alarma para *reiniciar el ciclo pasada una hora*.
 *
 * ##### Con GPS o red desactivados
 * - se terminan la ejecución del servicio y crea la alarma para *reiniciar el ciclo pasada una hora*.
 *
 * #### Notificaciones
 * Muestra la notificación **«Actualizando tu ubicación»** mientras el servicio está en primer plano
 * y la retira al finalizar.
 *
 * #### Alertas
 * [AlertDispatcher.dispatchAlerts]
 */
class LocationChecker : Service() {

    /**
     * Cliente de ubicación del servicio.
     */
    @Volatile
    private var locationClient: FusedLocationProviderClient? = null

    /**
     * Servicio de ubicación de Android.
     */
    @Volatile
    private var locationManager: LocationManager? = null

    /**
     * Recibe el resultado de las solicitudes de nuevas ubicaciones.
     */
    @Volatile
    private var locationCallback: LocationCallback? = null

    /**
     * Variable temporal para saber si la dirección ya ha sido resuelta previamente.
     */
    @Volatile
    private var addressResolved = false

    /**
     * Asistente de precondiciones de seguridad.
     *
     * Es usado para verificar que los permisos sean adecuados para continuar la ejecución,
     * evitando errores innecesarios.
     */
    @Volatile
    private var permissionChecker = Analytics()

    /**
     * Esta propiedad controla el almacenamiento de las preferencias de la aplicación.
     */
    @Volatile
    private var preferences = PreferenceStore

    /**
     * Asistente de interacciones con la base de datos de las ubicaciones obtenidas.
     */
    @Volatile
    private var locationStore = LocationStore

    /**
     * Inicia la rutina del servicio de rastreo de ubicación.
     */
    private fun runStartCheck(context: Context) {
        // The next alarm is scheduled before any location work starts, so the hourly cycle
        // continues even if the check throws or the process dies partway through.
        try {
            // Marcamos que la dirección no ha sido resuelta.
            addressResolved = false

            // Asignamos una nueva alarma.
            scheduleAlarm(context)
            // Iniciamos el rastreo de la ubicación.
            startLocationCheck(context)
        } catch (ex: Exception) {
            // Any failure still reschedules and shuts down, so a broken start never leaves the
            // foreground notification up or stops the hourly cycle.
            println("SASSLA LocationChecker: Error al iniciar servicio de ubicación: ${ex.localizedMessage}")

            // Asignamos una nueva alarma.
            scheduleAlarm(context)
            // Finalizamos la tarea.
            shutdown(context)
        }
    }

    /**
     * Every branch here ends in one of two ways: it calls requestLastLocation, or it calls
     * scheduleAlarm and then shutdown. The service never stays idle in the foreground.
     */
    private fun startLocationCheck(context: Context) {
        // Verificamos si la ubicación ya fue asignada manualmente.
        val manual: Boolean = preferences.getBoolean("main_location_manually", false)
        // A manually chosen location takes priority. The device position is not read, and the
        // stored location stays as the user set it.
        if (!manual) {
            // Verificamos que los permisos estén en orden.
            if (permissionChecker.hasFineLocation(true, context) && permissionChecker.hasCoarseLocation(true, context)) {
                // Se activan los servicios de ubicación en Google Play.
                locationClient = LocationServices.getFusedLocationProviderClient(this)
                // Both clients must be available. requestLastLocation asks the LocationManager
                // whether providers are enabled, and it asks the fused client for the fix.
                locationManager = this.getSystemService(Context.LOCATION_SERVICE) as LocationManager?
                // Verificamos que los servicios se hayan iniciado correctamente.
                if (locationClient != null && locationManager != null) {
                    // Preguntamos por la última ubicación conocida.
                    requestLastLocation()
                } else {
                    // No se pudo iniciar el servicio de ubicación.
                    println("SASSLA LocationChecker: Error al iniciar servicios de ubicación.")
                    // This path runs inside runStartCheck's try block, so it reschedules on its
                    // own instead of relying on that catch.
                    scheduleAlarm(context)
                    shutdown(context)
                }
            } else {
                // Informamos que no se pudo activar la ubicación.
                println("SASSLA LocationChecker: Permisos de ubicación desactivados. Imposible actualizar ubicación.")
                // Programamos el siguiente intento y finalizamos.
                scheduleAlarm(context)
                shutdown(context)
            }
        } else {
            println("SASSLA LocationChecker: Ubicación basada en configuración manual. Se omitió el chequeo de ubicación.")
            // Programamos el siguiente intento y finalizamos.
            scheduleAlarm(context)
            shutdown(context)
        }
    }

    /**
     * Geocodifica las coordenadas en un hilo secundario.
     *
     * Si la dirección no se resuelve en **8 segundos**, se responde sin dirección.
     *
     * @param latitude La latitud de ubicación.
     * @param longitude La longitud de ubicación.
     * @param callback Recibe si se obtuvo la dirección y la dirección recuperada.
     */
    private fun geocode(latitude: Double, longitude: Double, callback: (Boolean, Address?) -> Unit) {
        // The Geocoder uses the device's current locale, so the stored locality and address line
        // come in the user's language.
        val geocoder = Geocoder(this, Locale.getDefault())
        var address: List<Address> = emptyList()
        // The timeout and the lookup both answer through here, and only the first answer is
        // taken, so the location is saved and alerts are dispatched once.
        val answered = AtomicBoolean(false)
        val answer = { found: Boolean, place: Address? -> if (answered.compareAndSet(false, true)) callback(found, place) }

        // Límite de tiempo para la geocodificación.
        val timeout = object : Runnable {
            override fun run() {
                // This only reports "no address" while the service is alive and no lookup has
                // finished. After shutdown, running is false and the callback is not invoked.
                if (running && !addressResolved) {
                    answer(false, null)
                } else {
                    SasslaApp.mainHandler?.removeCallbacks(this)
                }
            }
        }
        SasslaApp.mainHandler?.removeCallbacks(timeout)
        // The lookup gets 8000 ms, which is shorter than the 10000 ms service timeout in
        // requestLastLocation. The fallback callback can therefore run before the service is torn
        // down.
        SasslaApp.mainHandler?.postDelayed(timeout, 8000L)
        SasslaApp.mainHandler?.post {
            // getFromLocation blocks on network I/O, so it runs on the IO queue and not on the
            // main handler thread.
            BackgroundExecutor.instance.execute {
                try {
                    // addressResolved is shared by the service instance and reset by runStartCheck
                    // and shutdown. Once it is true, later calls in the same cycle skip the
                    // network lookup.
                    if (!addressResolved) {
                        // This asks for at most one result. Only address[0] is used below.
                        address = geocoder.getFromLocation(latitude, longitude, 1)
                    }
                    addressResolved = true
                } catch (e: IOException) {
                    println("SASSLA LocationChecker: Error al geocodificar: Posible error de conexión. - ${e.message}")
                    answer(false, null)
                } catch (e: IllegalArgumentException) {
                    println("SASSLA LocationChecker: Error al geocodificar: Coordenadas inválidas. - ${e.message}")
                    answer(false, null)
                } catch (e: Exception) {
                    println("SASSLA LocationChecker: Error al geocodificar: ${e.message}")
                    answer(false, null)
                }
                // An empty list covers both a lookup with no match and a lookup that was skipped
                // or failed, because address starts as emptyList().
                if (address.isEmpty()) {
                    println("SASSLA LocationChecker: La busqueda no obtuvo resultados.")
                    answer(false, null)
                } else {
                    answer(true, address[0])
                }
            }
        }
    }

    /**
     * Pregunta por la última ubicación conocida si los proveedores de red y GPS están activos.
     */
    @SuppressLint("MissingPermission")
    private fun requestLastLocation() {
        // Both the "network" and "gps" providers must be on. If only one is enabled, the cycle is
        // skipped until the next alarm.
        if (locationManager?.isProviderEnabled("network") == true
                && locationManager?.isProviderEnabled("gps") == true) {
            // The non-null assertion relies on startLocationCheck, which only calls this method
            // after confirming locationClient was created.
            locationClient!!.lastLocation
                    .addOnFailureListener { exception ->
                        FirebaseCrashlytics.getInstance().recordException(exception)
                        println("SASSLA LocationChecker: Error al obtener la última ubicación conocida: ${exception.localizedMessage}")
                        // If the cached fix cannot be read, the code falls back to an active
                        // location request instead of ending the cycle.
                        requestNewLocation()
                    }
                    .addOnSuccessListener { location ->
                        if (location != null) {
                            // Geocoding runs asynchronously; alerts are dispatched from its
                            // callback, once the new location is saved.
                            geocode(location.latitude, location.longitude) { found, address ->
                                // Sin dirección, se conservan la localidad y la dirección guardadas.
                                if (found) {
                                    // This prefers locality and falls back to adminArea. Any field
                                    // that is null keeps the value already saved, where index 0 is
                                    // the place and index 1 is the address line.
                                    locationStore.saveLocation(
                                            location.latitude.toString(),
                                            location.longitude.toString(),
                                            address?.locality ?: address?.adminArea ?: locationStore.getSavedPlace(this)[0],
                                            address?.getAddressLine(0) ?: locationStore.getSavedPlace(this)[1],
                                            this
                                    )
                                } else {
                                    // Without an address, the coordinates are still updated, and
                                    // the previously saved place and address line are kept.
                                    locationStore.saveLocation(
                                            location.latitude.toString(),
                                            location.longitude.toString(),
                                            locationStore.getSavedPlace(this)[0],
                                            locationStore.getSavedPlace(this)[1],
                                            this
                                    )
                                }
                                // The service is only rescheduled and stopped after alerts have been
                                // dispatched for the new location.
                                AlertDispatcher.dispatchAlerts(this) {
                                    scheduleAlarm(this)
                                    shutdown(this)
                                }
                            }
                            // An automatic fix clears the manual flag, so later cycles keep
                            // tracking the device.
                            preferences.putBoolean("main_location_manually", false)
                        } else {
                            // No hay última ubicación conocida: solicitamos una nueva.
                            requestNewLocation()
                        }
                    }

            // Si el servicio sigue en ejecución pasados 10 segundos, se finaliza.
            val timeout = object : Runnable {
                override fun run() {
                    // After 10 s, a service that is still running is forced to end. This covers a
                    // fused request that never delivers a result. If shutdown already ran, running
                    // is false and nothing happens.
                    if (running) {
                        scheduleAlarm(this@LocationChecker)
                        shutdown(this@LocationChecker)
                    } else {
                        SasslaApp.mainHandler!!.removeCallbacks(this)
                    }
                }
            }
            SasslaApp.mainHandler!!.removeCallbacks(timeout)
            // The timeout is armed only on this branch. The early-exit branch below shuts down
            // immediately and needs no timeout.
            SasslaApp.mainHandler!!.postDelayed(timeout, 10000L)
            // This return keeps the provider-disabled handling below from running when the
            // providers are enabled.
            return
        }
        println("SASSLA LocationChecker: GPS desactivado. Imposible iniciar chequeo de ubicación.")
        scheduleAlarm(this)
        shutdown(this)
    }

    /**
     * Verifica la configuración de ubicación y solicita una nueva ubicación.
     */
    @SuppressLint("MissingPermission")
    private fun requestNewLocation() {
        if (locationClient != null && locationManager != null) {
            // The request parameters 1000L, 1000L and PRIORITY_HIGH_ACCURACY are set through the
            // client library's accessors as named here.
            val locationRequest = LocationRequest.create()
            locationRequest.setInterval(1000L)
            locationRequest.setFastestInterval(1000L)
            locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY)
            val locationSettingsRequest = LocationSettingsRequest.Builder()
                    .addLocationRequest(locationRequest)
                    .build()
            val settingsClient = LocationServices.getSettingsClient(this)
            val settingsTask = settingsClient.checkLocationSettings(locationSettingsRequest)

            // The callback is created before the settings check, so shutdown can remove it even if
            // the check fails later.
            locationCallback = object : LocationCallback() {
                override fun onLocationResult(locationResult: LocationResult) {
                    // Solo se necesita una ubicación.
                    locationClient?.removeLocationUpdates(this)
                    val iterator = locationResult.locations.iterator()
                    // An empty result list leaves the service waiting. The 10 s timeout then ends
                    // the cycle.
                    if (iterator.hasNext()) {
                        val location = iterator.next()
                        geocode(location.latitude, location.longitude) { found, address ->
                            // Sin dirección, se conservan la localidad y la dirección guardadas.
                            if (found) {
                                locationStore.saveLocation(
                                        location.latitude.toString(),
                                        location.longitude.toString(),
                                        address?.locality ?: address?.adminArea
                                        ?: locationStore.getSavedPlace(this@LocationChecker)[0],
                                        address?.getAddressLine(0) ?: locationStore.getSavedPlace(this@LocationChecker)[1],
                                        this@LocationChecker
                                )
                            } else {
                                locationStore.saveLocation(
                                        location.latitude.toString(),
                                        location.longitude.toString(),
                                        locationStore.getSavedPlace(this@LocationChecker)[0],
                                        locationStore.getSavedPlace(this@LocationChecker)[1],
                                        this@LocationChecker
                                )
                            }
                            AlertDispatcher.dispatchAlerts(this@LocationChecker) {
                                scheduleAlarm(this@LocationChecker)
                                shutdown(this@LocationChecker)
                            }
                        }
                        // These steps are the same as in the last-known-location path: clear the
                        // manual flag here, dispatch alerts once the new location is saved, then
                        // reschedule and stop.
                        preferences.putBoolean("main_location_manually", false)
                    }
                }
            }

            // Maneja los fallos al verificar las configuraciones de ubicación.
            settingsTask.addOnFailureListener { exception ->
                FirebaseCrashlytics.getInstance().recordException(exception)
                // If the device settings do not satisfy the request, no updates are requested. The
                // cycle ends and is retried in one hour.
                println("SASSLA LocationChecker: Error al leer error de verificación de configuración de ubicación: ${exception.localizedMessage}")
                scheduleAlarm(this)
                shutdown(this)
            }
            // Maneja las verificaciones exitosas de las configuraciones de ubicación.
            settingsTask.addOnSuccessListener {
                if (locationCallback != null) {
                    // Results are delivered on the main looper. The callback only posts geocoding
                    // work and does not block.
                    locationClient?.requestLocationUpdates(locationRequest, locationCallback!!, Looper.getMainLooper())
                } else {
                    println("SASSLA LocationChecker: Error al leer error de verificación de configuración de ubicación.")
                    scheduleAlarm(this)
                    shutdown(this)
                }
            }
        } else {
            println("SASSLA LocationChecker: Error al iniciar servicios de ubicación.")
            scheduleAlarm(this)
            shutdown(this)
        }
    }

    /**
     * Finaliza todas las tareas asíncronas, incluyendo las tareas pendientes del servicio de ubicación.
     */
    private fun shutdown(context: Context) {
        // Cancelamos la tarea pendiente.
        for (pending in pendingTasks) {
            // Entries and their task may be null. The safe calls skip them rather than failing
            // during teardown.
            pending
                    ?.task
                    ?.cancel()
        }

        // Detenemos el servicio de ubicación.
        if (locationClient != null && locationCallback != null) {
            try {
                // Updates are removed before the fields are nulled below. After that, the callback
                // reference is lost and could no longer be removed.
                locationClient?.removeLocationUpdates(locationCallback!!)
            } catch (ex: Exception) {
                // A failure here is recorded but does not stop shutdown. The notification must
                // still be dismissed and the service stopped.
                FirebaseCrashlytics.getInstance().recordException(ex)
                println("SASSLA LocationChecker: Error al detener servicios de ubicación durante cierre: ${ex.localizedMessage}")
            }
        }

        // Marcamos como que el servicio ha sido finalizado.
        running = false
        // Resetting these fields lets the next onStartCommand begin a cycle from a clean state,
        // and it turns any pending timeouts into no-ops.
        addressResolved = false
        locationClient = null
        locationManager = null
        locationCallback = null

        // Limpiamos la notificación aquí y ahora
        NotificationChannels.helper.dismiss("com.lorvirex.earthquake.SERVICES_PUSH", context)
        // Sacamos la notificación del servicio.
        this.stopForeground(true)
        // Detenemos el servicio.
        this.stopSelf()
    }

    /**
     * Marca el servicio como en ejecución.
     *
     * Esta opción coloca el servicio en primer plano. **Esto es obligatorio en Android Oreo y mayor.**
     */
    override fun onCreate() {
        // running is set before any asynchronous work so that timeouts scheduled later see the
        // service as alive.
        super.onCreate()

        // Marcar el servicio como en ejecución.
        running = true

        // On Oreo and later, a service started with startForegroundService must call
        // startForeground shortly after, or the system stops the app. That is why this also runs
        // in onCreate.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Creamos el canal para la notificación.
            NotificationChannels.helper.createChannels(this)

            // Preparamos la notificación que mostraremos.
            val replacementNotId = 10003
            // Id 6 is the foreground notification that stopForeground(true) removes. Id 10003 is a
            // separate group summary that shares the same group key.
            val servicesNotId = 6
            val notificationReplacement = NotificationCompat.Builder(this, "sassla-services-channel")
                    .setSmallIcon(R.drawable.ic_push)
                    .setAutoCancel(true)
                    .setColor(ContextCompat.getColor(this, R.color.colorPrimaryDark))
                    .setPriority(Color.WHITE)
                    .setGroup("com.lorvirex.earthquake.SERVICES_PUSH")
                    .setGroupSummary(true)
                    .build()
            // The group key matches the one that shutdown dismisses through
            // NotificationChannels.helper.
            val notification = NotificationCompat.Builder(this, "sassla-services-channel")
                    .setContentTitle("Actualizando tu ubicación")
                    .setSmallIcon(R.drawable.ic_push)
                    .setColor(ContextCompat.getColor(this, R.color.colorPrimaryDark))
                    .setPriority(Color.WHITE)
                    .setSound(null)
                    .setVibrate(null)
                    .setShowWhen(false)
                    .setOngoing(true)
                    .setOnlyAlertOnce(true)
                    .setNotificationSilent()
                    .setContentText("Comprobando si existen cambios en tu ubicación")
                    .setTicker("Comprobando si existen cambios en tu ubicación")
                    .setVisibility(1)
                    .setCategory(NotificationCompat.CATEGORY_SERVICE)
                    .setGroup("com.lorvirex.earthquake.SERVICES_PUSH")
                    .build()

            // Iniciamos el servicio en primer plano con la notificación.
            this.startForeground(servicesNotId, notification)

            // Creamos la notificación reemplazada.
            SasslaApp.notificationManager?.notify(replacementNotId, notificationReplacement)
        }
    }

    /**
     * Inicia la rutina del servicio de rastreo de ubicación.
     *
     * Coloca el servicio en primer plano y ejecuta la rutina que llama a `:scheduleAlarm` y `:startLocationCheck`.
     *
     * @param intent La intención de iniciar el servicio.
     * @param flags Las opciones de inicio adicionales entregadas por [Context.startService].
     * @param startId Un ID específico para el comando.
     *
     * @return `START_STICKY`, para que el sistema reinicie el servicio si es finalizado.
     */
    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // Marcamos que el servicio está en ejecución.
        running = true

        // This repeats the foreground setup from onCreate because onStartCommand also runs for
        // restarts and for repeated starts of a live service.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Creamos el canal para la notificación.
            NotificationChannels.helper.createChannels(this)

            // Preparamos la notificación que mostraremos.
            val replacementNotId = 10003
            // The same id 6 as in onCreate updates the existing foreground notification instead of
            // adding a second one.
            val servicesNotId = 6
            val notificationReplacement = NotificationCompat.Builder(this, "sassla-services-channel")
                    .setSmallIcon(R.drawable.ic_push)
                    .setAutoCancel(true)
                    .setColor(ContextCompat.getColor(this, R.color.colorPrimaryDark))
                    .setPriority(Color.WHITE)
                    .setGroup("com.lorvirex.earthquake.SERVICES_PUSH")
                    .setGroupSummary(true)
                    .build()
            val notification = NotificationCompat.Builder(this, "sassla-services-channel")
                    .setContentTitle("Actualizando tu ubicación")
                    .setSmallIcon(R.drawable.ic_push)
                    .setColor(ContextCompat.getColor(this, R.color.colorPrimaryDark))
                    .setPriority(Color.WHITE)
                    .setSound(null)
                    .setVibrate(null)
                    .setShowWhen(false)
                    .setOngoing(true)
                    .setOnlyAlertOnce(true)
                    .setNotificationSilent()
                    .setContentText("Comprobando si existen cambios en tu ubicación")
                    .setTicker("Comprobando si existen cambios en tu ubicación")
                    .setVisibility(1)
                    .setCategory(NotificationCompat.CATEGORY_SERVICE)
                    .setGroup("com.lorvirex.earthquake.SERVICES_PUSH")
                    .build()

            // Iniciamos el servicio en primer plano con la notificación.
            this.startForeground(servicesNotId, notification)

            // Creamos la notificación reemplazada.
            SasslaApp.notificationManager?.notify(replacementNotId, notificationReplacement)
        }

        // Iniciamos la tarea.
        SasslaApp.mainHandler?.let { handler ->
            val context: Context = this
            // The work hops from the main handler to the service queue, so location setup and
            // alert dispatch stay off the main thread. If mainHandler is null, no cycle runs.
            handler.post {
                SasslaApp.mainHandler!!.post { runStartCheck(context) }
            }
        }
        // START_STICKY tells the system to recreate the service after it is killed, which starts a
        // new cycle through onStartCommand.
        return START_STICKY
    }

    /**
     * No se usa este método.
     */
    override fun onBind(intent: Intent?): IBinder? {
        // This service is only started, never bound.
        return null
    }

    companion object {
        /**
         * Indica si el servicio está en ejecución.
         */
        @Volatile
        private var running = false

        /**
         * Tareas pendientes que se cancelan al finalizar el servicio.
         */
        @Volatile
        var pendingTasks: List<TaskHolder?> = ArrayList()
            /**
             * Callers outside the class can read the list but cannot replace it.
             */
            private set

        /**
         * Asigna una alarma para el siguiente intento de rastreo de ubicación.
         */
        fun scheduleAlarm(context: Context) {
            // Verificamos si el servicio de alarmas está disponible.
            if (SasslaApp.alarmManager == null) {
                // Without an AlarmManager no next cycle can be scheduled. This is reported and the
                // method returns without throwing.
                FirebaseCrashlytics.getInstance()
                        .recordException(Throwable("SASSLA LocationChecker: Session.alarmManager cannot be null."))
                // The caller still proceeds to shutdown, so a missing alarm only stops future
                // cycles and does not leave the service running.
                return
            }

            // Referenciamos la alarma existente, si la hay.
            val notIntent = Intent(context, LocationCheckerReceiver::class.java)
                    .setAction("com.lorvirex.earthquake.check_location")
            // Preparamos la alarma.
            val pending = PendingIntent.getBroadcast(context, 6, notIntent, PendingIntent.FLAG_IMMUTABLE)

            // Definimos cada cuanto se repetirá el envío (3600000 ms equivalen a una hora)
            val repeat: Long = 3600000

            // Programamos la alarma para dentro de una hora.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // Para Android Marshmallow (versión 6.0 Marshmallow) y mayor.
                SasslaApp.alarmManager!!.setExactAndAllowWhileIdle(
                        AlarmManager.RTC_WAKEUP,
                        System.currentTimeMillis() + repeat,
                        pending
                )
            } else {
                // Compatibilidad con versiones anteriores a Android 6.0.
                SasslaApp.alarmManager!!.setExact(
                        AlarmManager.RTC_WAKEUP,
                        System.currentTimeMillis() + repeat,
                        pending
                )
            }
        }
    }
}
