/*
 * Runs the launch screen: it checks Google Play services, starts notification channels and
 * background scheduling, and connects billing. The billing callback then starts the location flow.
 * That flow either reuses a stored manual location or checks permissions, GPS state and the
 * current fix. The fix is reverse geocoded and saved through LocationStore before the screen moves
 * to MenuActivity or WelcomeActivity. Dialogs, settings screens and the search screens return
 * through onActivityResult and onRequestPermissionsResult, which use request codes to re-enter the
 * flow. The isActive, billingReady, geocodingDone and locationTimeout fields are shared across
 * these callbacks, so they gate dialogs and timeouts and make navigation happen only once.
 */
package com.lorvirex.earthquake

import com.lorvirex.earthquake.usecases.menu.ui.MenuActivity
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.IntentSender
import android.content.pm.PackageManager
import android.location.Address
import android.location.Geocoder
import android.location.Location
import android.location.LocationManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Looper
import android.provider.Settings
import android.view.LayoutInflater
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailability
import com.google.android.gms.common.api.ResolvableApiException
import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationCallback
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationResult
import com.google.android.gms.location.LocationServices
import com.google.android.gms.location.LocationSettingsRequest
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.crashlytics.FirebaseCrashlytics
import common.Analytics
import executors.BackgroundExecutor
import common.BillingManager
import app.location.LocationStore
import common.NotificationChannels
import app.preferences.PreferenceStore
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Everything here runs from main-thread callbacks except the geocoder query, which runs on
 * BackgroundExecutor; that query's result callback also runs there.
 */
class SplashScreenActivity : AppCompatActivity() {
    /**
     * LocationStore provides defaults(context), a list whose index 0 stands in for a locality and
     * index 1 for an address line, and save(...), which stores the chosen coordinates and names.
     */
    private val locationRepository = LocationStore
    /**
     * This Analytics instance is used only for its location and background permission checks and
     * requests; event logging goes through Analytics.events instead.
     */
    private val permissionHelper = Analytics()
    private val preferences = PreferenceStore
    /**
     * Stays null until startLocationFlow assigns it; checkGpsAndLocate dereferences it with !!, so
     * that method must only run after startLocationFlow has set it.
     */
    private var fusedLocationClient: FusedLocationProviderClient? = null
    /**
     * Also assigned in startLocationFlow; while it is null, checkGpsAndLocate treats both
     * providers as disabled.
     */
    private var locationManager: LocationManager? = null
    /**
     * Built by requestLocationUpdates and removed from the fused client in onLocationUnavailable,
     * onDestroy and on its own first result.
     */
    private var locationCallback: LocationCallback? = null
    /**
     * Holds the pending 5-second runnable from checkGpsAndLocate so a new attempt or an arriving
     * fix can cancel it through cancelLocationTimeout.
     */
    private var locationTimeout: Runnable? = null
    /**
     * True from onCreate/onResume until onStop/onDestroy, and cleared by openMainScreen just
     * before it navigates. Dialogs, timeouts, the billing callback and navigation all check it,
     * which keeps a late callback from acting on a screen that is gone or already left.
     */
    private var isActive = false
    /**
     * Makes the billing callback start the location flow at most once while this instance lives,
     * even if BillingManager calls back more than once.
     */
    private var billingReady = false

    /**
     * Written on the executor thread and read by the main-thread timeout, hence volatile. Once
     * true, later reverseGeocode calls in this instance skip the query, so their address list
     * stays empty and they report failure.
     */
    @Volatile
    private var geocodingDone = false

    /**
     * Order matters: the flags are set before checkGoogleServices, because the billing callback
     * that checkGoogleServices registers reads isActive and billingReady.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Registra el inicio de la app.
        Analytics.events.logEvent("sassla_app_launch", null, this)

        // Verifica el origen de instalación de la app.
        val origin: String? = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R)
            // getInstallSourceInfo exists from API 30; older releases fall back to the deprecated
            // getInstallerPackageName. Either call can yield null when no installer is recorded.
            this.packageManager.getInstallSourceInfo(this.packageName).installingPackageName
        else
            @Suppress("DEPRECATION") this.packageManager.getInstallerPackageName(this.packageName)

        // Any other installer name, including null (logged as the text "null"), only records an
        // event; startup continues the same way.
        if (origin != "com.android.vending")
            Analytics.events.logEvent(
                "sassla_app_unauthorized_launch",
                mapOf("origin" to origin.toString()), this
            )

        // The layout must be set before checkGoogleServices, which may show dialogs on this
        // activity.
        setContentView(R.layout.activity_splash_screen)

        isActive = true // Initialize is active
        geocodingDone = false // Initialize as not done
        billingReady = false // Initialize as not ready
        checkGoogleServices()

    }

    /**
     * Location updates are removed here so the fused client stops calling back into a destroyed
     * activity. Handler runnables still pending are not removed, but with isActive false they do
     * nothing.
     */
    override fun onDestroy() {
        super.onDestroy()

        isActive = false // Update is active
        geocodingDone = false // Reset as not done
        billingReady = false // Reset as not ready

        // Only the callback registered by requestLocationUpdates needs removal; the lastLocation
        // task in checkGpsAndLocate is one-shot.
        locationCallback?.let { callback -> fusedLocationClient?.removeLocationUpdates(callback) }

        fusedLocationClient = null
        locationManager = null
        locationCallback = null
    }

    /**
     * Notification channels exist only from API 26, hence the version check. The first-open
     * channel is created while the "is_first_open" preference is true or missing (it defaults to
     * true).
     */
    private fun initAppServices() {
        // Inicia los canales de comunicación.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Registra la creación del canal en la primera apertura de la app.
            if (preferences.getBoolean("is_first_open", true))
                NotificationChannels.createFirstOpenChannel(this)
            NotificationChannels.createDefaultChannel(this)
        }

        // Both calls run on every launch that reaches a usable Play services result, before
        // billing connects.
        SasslaApp.startMonitoring()
        SasslaApp.startMonitorService()

    }

    /**
     * Obtiene la dirección de una ubicación geográfica
     *
     * Latitud es una coordenada que especifica la ubicación norte-sur de un punto
     * sobre la superficie de la Tierra. Las latitudes se miden en grados.
     *
     * Longitud es una coordenada que especifica la ubicación este-oeste de un punto
     * sobre la superficie de la Tierra. Las longitudes se miden en grados.
     *
     * @param latitude Ubicación norte-sur.
     * @param longitude Ubicación este-oeste.
     * @param callback Devuelve la dirección y un indicador de estado de la operación.
     *
     */
    private fun reverseGeocode(
        latitude: Double,
        longitude: Double,
        callback: (Boolean, Address?) -> Unit
    ) {
        // Two paths race here. A timeout runs on the main handler after 8 s, and the blocking
        // getFromLocation query, capped at one result, is handed to BackgroundExecutor. The
        // timeout only reports failure if geocodingDone is still false. Non-timeout callbacks run
        // on the executor thread, not the main thread.
        val geocoder = Geocoder(this, Locale.getDefault())

        val timeout = object : Runnable {

            override fun run() {
                // The timeout is never cancelled when geocoding finishes; this check is what turns
                // it into a no-op after success or after the screen stops.
                if (isActive && !geocodingDone) {
                    Toast.makeText(
                        this@SplashScreenActivity,
                        "Ocurrió un error al leer tu ubicación.",
                        Toast.LENGTH_SHORT
                    ).show()
                    Analytics.events.logEvent(
                        "sassla_geocoder_timeout",
                        null, this@SplashScreenActivity
                    )
                    callback(false, null) // La ejecución de la petición se canceló.
                } else {
                    // Reached when the lookup already finished or the screen is inactive; the
                    // runnable has already run, so nothing else is reported.
                    SasslaApp.mainHandler?.removeCallbacks(this)
                }
            }

        }

        SasslaApp.mainHandler?.removeCallbacks(timeout)

        // NOTA: Timeout = 8 segundos.
        SasslaApp.mainHandler?.postDelayed(timeout, 8000)

        // The work is queued on the main handler first and only then handed to the executor, so
        // the blocking geocoder call never runs on the main thread.
        SasslaApp.mainHandler?.post {

            BackgroundExecutor.instance.execute {

                // The empty default is what the isEmpty check below sees when the query was
                // skipped or threw.
                var addresses = listOf<Address>() // Inicializa vacía.

                try {

                    // Skips the query when an earlier call in this instance already finished
                    // geocoding.
                    if (!geocodingDone) {
                        @Suppress("DEPRECATION")
                        addresses = geocoder.getFromLocation(latitude, longitude, 1)
                    }

                    // Set even when the query returned no results. After this, a pending 8-second
                    // timeout does nothing.
                    geocodingDone = true

                } catch (e: IOException) {
                    // Catch network or other I/O problems.
                    println(logPrefix + "Error al geocodificar: Posible error de conexión. - ${e.message}")
                    callback(false, null) // La ejecución de la petición no se canceló, terminó con error.
                } catch (e: IllegalArgumentException) {
                    // Catch invalid latitude or longitude values.
                    println(logPrefix + "Error al geocodificar: Coordenadas inválidas. - ${e.message}")
                    callback(false, null) // La ejecución de la petición no se canceló, terminó con error.
                } catch (e: Exception) {
                    // Catch errors not specified.
                    println(logPrefix + "Error al geocodificar: ${e.message}")
                    callback(false, null) // La ejecución de la petición no se canceló, terminó con error.
                }

                // Example: one match gives callback(true, addresses[0]); zero matches, or a
                // skipped query, give callback(false, null).
                if (addresses.isEmpty()) {
                    println(logPrefix + "La busqueda no obtuvo resultados.")
                    callback(false, null) // La ejecución de la petición no se canceló, terminó con error.
                } else
                    callback(true, addresses[0])

            }

        }

    }

    /**
     * Comprueba que el GPS esté activado.
     *
     * network_provider -> Determina la ubicación usando señales de redes celulares y Wi-Fi.
     * gps_provider -> Determina la ubicación usando el GPS.
     *
     * El GPS puede seguir desactivado,
     * el usuario puede seleccionar su ubicación manualmente.
     */
    private fun checkGpsAndLocate() {

        // Both the network and GPS providers must be on. If either is off, or if locationManager
        // is null (null != true is true), the disabled-GPS dialog is shown instead.
        if (locationManager?.isProviderEnabled(LocationManager.NETWORK_PROVIDER) != true ||
            locationManager?.isProviderEnabled(LocationManager.GPS_PROVIDER) != true
        ) {

            // The dialog is posted only while the screen is active; otherwise the method simply
            // returns and the flow waits for the next resume path.
            if (isActive) {

                try {

                    SasslaApp.mainHandler?.post { showGpsDisabledDialog() }

                } catch (e: Exception) {
                    FirebaseCrashlytics.getInstance().recordException(e)
                    println(logPrefix + "Error al mostrar diálogo GPS: ${e.localizedMessage}")
                }

            }

            // No timeout is scheduled on this path; the flow continues from the dialog choice
            // through request code 1 (settings) or 4 (manual search).
            return
        }

        // A success listener may receive a null Location when no fix is cached, which
        // onLocationReceived turns into a live update request; a failure also falls back to live
        // updates.
        fusedLocationClient!!.lastLocation
            .addOnFailureListener { onLocationFailed(it) }
            .addOnSuccessListener { onLocationReceived(it) }

        // Si no se obtiene la ubicación a tiempo, muestra el error.
        val timeout = object : Runnable {

            // Runs 5 s after the request unless cancelled. If still active, it stops updates and
            // shows the not-found dialog; otherwise it ends silently.
            override fun run() {
                if (isActive) {
                    onLocationUnavailable()

                } else {
                    SasslaApp.mainHandler?.removeCallbacks(this)
                }
            }

        }

        // Cancels a timeout still pending from an earlier attempt.
        cancelLocationTimeout()
        // Kept so onLocationReceived and the update callback can cancel exactly this runnable when
        // a fix arrives.
        locationTimeout = timeout
        // After 5 s the "location not found" dialog appears while the screen is active, unless a
        // location has arrived first. openMainScreen then clears isActive, which turns a late
        // timeout into a no-op.
        SasslaApp.mainHandler?.postDelayed(timeout, 5000)

    }

    /**
     * Idempotent: calling it with no pending timeout only sets the field to null again.
     */
    private fun cancelLocationTimeout() {
        locationTimeout?.let { SasslaApp.mainHandler?.removeCallbacks(it) }
        locationTimeout = null
    }

    /**
     * Muestra el diálogo "GPS desactivado".
     */
    private fun showGpsDisabledDialog() {

        // The dialog is not cancelable, so the user must choose one of the two buttons. Manual
        // entry continues under request code 4; the settings screen returns under code 1 and
        // rechecks the providers.
        MaterialAlertDialogBuilder(this).setCancelable(false)
            .setTitle("GPS desactivado")
            .setMessage("SASSLA requiere que actives tu GPS para estimar intensidad y tiempo de llegada de los sismos a tu ubicación.\n\nTambién puedes seleccionar tu ubicación manualmente.")
            .setNegativeButton("Ingresar ubicación manualmente") { _, _ -> openManualLocation() }
            .setPositiveButton("Activar GPS") { _, _ -> openLocationSettings() }
            .show()

    }

    /**
     * Abre la configuración del celular para activar el GPS, y vuelve a comprobar el GPS
     * una vez que se regresa a la app.
     */
    private fun openLocationSettings() {

        // Muestra la pantalla de configuraciones de localización.
        @Suppress("DEPRECATION")
        startActivityForResult(
            Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS),
            1
        )

    }

    /**
     * Abre la interfaz para seleccionar la ubicación.
     */
    private fun openManualLocation() {

        // Seleccionar ubicación.
        @Suppress("DEPRECATION")
        startActivityForResult(
            Intent(this, SearchLocationActivity::class.java),
            4
        )

        // Log firebase.
        Analytics.events.logEvent("sassla_gps_denied", null, this)

    }

    /**
     * A failed lastLocation is recorded in Crashlytics and then retried as live high-accuracy
     * updates rather than being treated as final.
     */
    private fun onLocationFailed(exception: Exception) {

        FirebaseCrashlytics.getInstance().recordException(exception)

        println(logPrefix + "Error al obtener la última ubicación conocida: ${exception.localizedMessage}")

        // Solicitar última ubicación.
        requestLocationUpdates()

    }

    /**
     * A null Location means no cached fix exists, so the else branch requests live updates and the
     * pending 5-second timeout keeps running.
     */
    private fun onLocationReceived(location: Location?) {

        if (location != null) {

            // Cancelled before geocoding starts, so the 5-second dialog cannot interrupt a
            // geocoder lookup that may take up to 8 s.
            cancelLocationTimeout()

            // Coordinates are stored as their Double text, e.g. 19.5 becomes "19.5".
            val filterLatitude = location.latitude.toString()
            val filterLongitude = location.longitude.toString()

            // Determina la localidad y la dirección de la ubicación.
            reverseGeocode(location.latitude, location.longitude) { status, address ->

                if (status) {
                    // Fallback order: locality, then adminArea, then defaults()[0]. Example: an
                    // address with no locality but adminArea "Jalisco" stores "Jalisco".
                    val addressLocality = address?.locality ?: address?.adminArea
                    ?: locationRepository.defaults(this)[0]

                    val addressFeature = address?.getAddressLine(0)
                        ?: locationRepository.defaults(this)[1]

                    // Either branch saves the real coordinates; only the names fall back to
                    // defaults when geocoding fails.
                    locationRepository.save(
                        filterLatitude,
                        filterLongitude,
                        addressLocality,
                        addressFeature, this
                    )

                } else
                    locationRepository.save(
                        filterLatitude,
                        filterLongitude,
                        locationRepository.defaults(this)[0],
                        locationRepository.defaults(this)[1], this
                    )

                // Marks the location as GPS-derived, so startLocationFlow takes the GPS branch on
                // the next launch.
                preferences.putBoolean("main_location_manually", false)
                // Called from the geocoder callback, which normally runs on the executor thread.
                openMainScreen()

            }

        } else
            requestLocationUpdates() // Pide las última ubicación y actualiza en onLocationResult

    }

    /**
     * Comprueba la disponibilidad de los servicios de Google e inicia los servicios de la app.
     */
    private fun checkGoogleServices() {
        // Verificar que el dispositivo incluya los servicios de Google.
        val client = GoogleApiAvailability.getInstance()
        // The result code decides whether startup continues (SUCCESS, SERVICE_UPDATING), stops
        // with a blocking dialog (missing, invalid, disabled, update required), or matches no
        // branch and does nothing.
        val result = client.isGooglePlayServicesAvailable(this)

        /*
            int   SUCCESS  = 0
            int   SERVICE_MISSING  = 1
            int   SERVICE_VERSION_UPDATE_REQUIRED  = 2
            int   SERVICE_DISABLED  = 3
            int   SERVICE_INVALID  = 9
            int   SERVICE_UPDATING  = 18
         */

        when (result) {
            // SERVICE_UPDATING is treated like SUCCESS. Services, alarms and the EBS refresh are
            // started before billing, and the location flow only begins once the billing callback
            // runs.
            ConnectionResult.SUCCESS, ConnectionResult.SERVICE_UPDATING -> {

                initAppServices()
                scheduleLocationCheck() // Inicia el LocationChecker.

                scheduleEbsRefresh()

                // The location flow is started from inside this callback, so if BillingManager
                // never calls back, the splash screen stays up.
                BillingManager.instance.connect(this) { resultCode, billingResult ->

                    println(logPrefix + "startBillingService")

                    // Ignores callbacks that arrive after the screen stopped or after one callback
                    // was already handled.
                    if (isActive && !billingReady) {

                        billingReady = true // Actualiza a "Ready".

                        // Only resultCode 4 with a non-null billingResult launches BillingManager;
                        // every other outcome just logs, and the location flow starts in both
                        // cases.
                        if (resultCode == 4 && billingResult != null)
                            BillingManager.instance.launch(billingResult, this)
                        else
                            println(logPrefix + "Error al iniciar BillingClient.")

                        // Inicia la solicitud de permisos.
                        startLocationFlow()

                    }

                }

                // Logged once per launch that passes the Play services check, independent of how
                // billing turns out.
                Analytics.events.logEvent("sassla_app_session", null, this)

                // The stored value is printed only when it equals the default "Unregistered"; any
                // stored token shows as "Registered".
                val fcmToken = PreferenceStore.getString(
                    "ebs_current_fcm_token_key",
                    "Unregistered"
                )
                // El token no se escribe en el log.
                println(
                    logPrefix + "FCM TOKEN: " +
                            if (fcmToken == "Unregistered") fcmToken else "Registered"
                )

            }

            // These three results cannot continue. The dialog is not cancelable, and its only
            // button logs device details and closes the activity.
            ConnectionResult.SERVICE_MISSING, ConnectionResult.SERVICE_INVALID,
            ConnectionResult.SERVICE_DISABLED -> {

                // Diálogo de error: Servicios de Google faltantes.
                MaterialAlertDialogBuilder(this).setTitle("SASSLA requiere los servicios de Google")
                    .setMessage("Para ejecutar la aplicación es necesario que tu dispositivo incluya los servicios de Google.")
                    .setCancelable(false)
                    .setPositiveButton("Aceptar") { _, _ ->

                        // Log Firebase: Errores de Google APIS.
                        Analytics.events.logEvent(
                            "sassla_app_google_apis_failed",
                            mapOf(
                                "device_manufacturer" to @Suppress("DEPRECATION") Build.MANUFACTURER.capitalize(Locale.getDefault()),
                                "device_model" to Build.MODEL,
                                "os" to Build.VERSION.SDK_INT.toString()
                            ), this
                        )

                        // Finaliza la app.
                        finish()

                    }
                    .show()

            }
            // Handled like the missing case except for the message: the button logs the same event
            // and closes the activity.
            ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED -> {

                // Diálogo de error: Servicios desactualizados.
                MaterialAlertDialogBuilder(this).setTitle("SASSLA requiere que actualices los servicios de Google")
                    .setMessage("Actualiza los servicios de Google para continuar usando la app.")
                    .setCancelable(false)
                    .setPositiveButton("Aceptar") { _, _ ->

                        // Log Firebase: Errores de Google APIS.
                        Analytics.events.logEvent(
                            "sassla_app_google_apis_failed",
                            mapOf(
                                "device_manufacturer" to @Suppress("DEPRECATION") Build.MANUFACTURER.capitalize(Locale.getDefault()),
                                "device_model" to Build.MODEL,
                                "os" to Build.VERSION.SDK_INT.toString()
                            ), this
                        )

                        // Finaliza la app.
                        finish()

                    }.show()

            }
        }

    }

    /**
     * Uses request code 1, so the answer arrives in the background branch of
     * onRequestPermissionsResult.
     */
    private fun onBackgroundLocationAllowed() {
        permissionHelper.requestBackgroundPermission(this, 1, false, null)
    }

    /**
     * Shown when the user declines the background-permission prompt. "Permitir" opens app settings
     * under code 2; "Ignorar" continues with only foreground permission.
     */
    private fun showBackgroundPermissionRationale() {

        MaterialAlertDialogBuilder(this).setCancelable(false)
            .setView(
                LayoutInflater.from(this)
                    .inflate(R.layout.alert_dialog_not_granted_background_location_permission, null)
            )
            .setPositiveButton("Permitir") { _, _ -> openAppSettings() }
            .setNegativeButton("Ignorar") { _, _ -> onBackgroundGpsIgnored() }
            .show()

    }

    /**
     * Returns under request code 2, where onActivityResult reruns startLocationFlow and so
     * rechecks the permission.
     */
    private fun openAppSettings() {
        val intent = Intent()
        intent.action = Settings.ACTION_APPLICATION_DETAILS_SETTINGS
        // The package name is written out as a literal rather than read from packageName.
        intent.data = Uri.fromParts("package", "com.lorvirex.earthquake", null)

        @Suppress("DEPRECATION") startActivityForResult(intent, 2)
    }

    /**
     * Continues to the GPS check without background permission and records that choice.
     */
    private fun onBackgroundGpsIgnored() {

        checkGpsAndLocate()
        Analytics.events.logEvent("sassla_app_background_gps_denied", null, this)

    }

    /**
     * Same settings intent and request code 2 as openAppSettings; used from the denied-foreground
     * dialog.
     */
    private fun openAppSettingsFromGpsDialog() {
        val intent = Intent()
        intent.action = Settings.ACTION_APPLICATION_DETAILS_SETTINGS
        intent.data = Uri.fromParts("package", "com.lorvirex.earthquake", null)

        @Suppress("DEPRECATION") startActivityForResult(intent, 2)
    }

    /**
     * Manual search under request code 4; logs under a different event name than
     * openManualLocation.
     */
    private fun openManualLocationFromPermission() {

        // Abre la interfaz de selección de ubicación.
        @Suppress("DEPRECATION") startActivityForResult(
            Intent(this, SearchLocationActivity::class.java), 4
        )

        // Log firebase.
        Analytics.events.logEvent("sassla_app_gps_denied", null, this)

    }

    /**
     * Same settings intent and code 2 as the other settings helpers; used when the background
     * request is denied.
     */
    private fun openAppSettingsOnDenied() {
        val intent = Intent()
        intent.action = Settings.ACTION_APPLICATION_DETAILS_SETTINGS
        intent.data = Uri.fromParts("package", "com.lorvirex.earthquake", null)

        @Suppress("DEPRECATION") startActivityForResult(intent, 2)
    }

    /**
     * Despite its name, this logs the same background-denied event as onBackgroundGpsIgnored
     * before continuing to the GPS check.
     */
    private fun onForegroundGpsIgnored() {

        checkGpsAndLocate()
        Analytics.events.logEvent("sassla_app_background_gps_denied", null, this)

    }

    /**
     * Entry point for every retry. A stored manual location skips GPS entirely; otherwise clients
     * are created, then permission decides between the GPS check and the permission dialog.
     */
    private fun startLocationFlow() {

        // The preference defaults to false, so a fresh install takes the GPS branch.
        if (!preferences.getBoolean("main_location_manually", false)) {
            // Clients are recreated on every GPS-branch run, replacing any earlier instances.
            fusedLocationClient = LocationServices.getFusedLocationProviderClient(this)

            // The nullable cast yields null instead of throwing if the system service is
            // unavailable.
            locationManager = getSystemService(Context.LOCATION_SERVICE) as LocationManager?

            if (fusedLocationClient == null || locationManager == null) {

                Toast.makeText(
                    this, "Ocurrió un error al iniciar servicios de ubicación. " +
                            "No se puede ejecutar la app. Contacta a soporte.",
                    Toast.LENGTH_LONG
                ).show()

                // Stops the flow with only a toast; nothing reschedules it.
                return

            }

            // With permission, the flow goes straight to the provider check; without it, the
            // permission dialog is posted to the main handler.
            if (permissionHelper.hasLocationPermission(false, context = this)) {

                // Verifica que el GPS se encuentre encendido.
                checkGpsAndLocate()

            } else {

                try {

                    SasslaApp.mainHandler?.post { showPermissionDeniedDialog() }

                } catch (e: Exception) {
                    println(logPrefix + "Error al mostrar diálogo de permiso denegado: ${e.localizedMessage}")
                }

            }

        } else {

            // Missing values default to the empty string, which the next check treats as "no
            // manual location".
            val latitude = preferences.getString("user_location_latitude", "")
            val longitude = preferences.getString("user_location_longitude", "")

            // Example: latitude "" clears the manual flag and re-enters this method, which now
            // takes the GPS branch, so it recurses at most once.
            if (latitude == "" || longitude == "") {
                preferences.putBoolean("main_location_manually", false)
                startLocationFlow() // Reloop.

            } else
                openMainScreen() // Usuario seleccionó su ubicación.

        }

    }

    /**
     * Muestra el diálogo de permiso de ubicación.
     */
    private fun showPermissionDeniedDialog() {

        // Not cancelable. "Continuar con GPS" requests permission under code 0; "Ingresar
        // manualmente" shows a second choice dialog rather than opening search directly.
        MaterialAlertDialogBuilder(this).setCancelable(false)
            .setView(
                LayoutInflater.from(this).inflate(R.layout.alert_dialog_location_permission, null)
            )
            .setNegativeButton("Ingresar manualmente") { _, _ ->
                showManualEntryChoice()
            }
            .setPositiveButton("Continuar con GPS") { _, _ ->
                continueWithGps()
            }
            .show()

    }

    /**
     * Offers settings (code 2, which restarts the flow) or the manual search screen (code 4).
     */
    private fun showManualEntryChoice() {
        MaterialAlertDialogBuilder(this).setCancelable(false)
            .setView(
                LayoutInflater.from(this)
                    .inflate(R.layout.alert_dialog_not_granted_location_permission, null)
            )
            .setNeutralButton("Usar GPS") { _, _ ->
                // Abre la configuración de la app.
                // El usuario otorga el permiso.
                // Continua la solicitud del GPS.
                openAppSettingsDialog()
            }
            .setPositiveButton("Ingresar ubicación manual") { _, _ ->
                openManualLocationChoice()
            }
            .show()

    }

    /**
     * Same settings intent and code 2 as the other settings helpers.
     */
    private fun openAppSettingsDialog() {
        val intent = Intent()
        intent.action = Settings.ACTION_APPLICATION_DETAILS_SETTINGS
        intent.data = Uri.fromParts("package", "com.lorvirex.earthquake", null)

        @Suppress("DEPRECATION") startActivityForResult(intent, 2)
    }

    /**
     * Opens the search screen under code 4, handled in onActivityResult.
     */
    private fun openManualLocationChoice() {

        // Abre la interfaz para seleccionar la ubicación.
        @Suppress("DEPRECATION") startActivityForResult(
            Intent(this, SearchLocationActivity::class.java), 4
        )

        Analytics.events.logEvent("sassla_gps_denied", null, this)

    }

    /**
     * Request code 0 routes the answer to the foreground branch of onRequestPermissionsResult.
     */
    private fun continueWithGps() {
        permissionHelper.requestLocationPermission(this, 0, false, null)
    }

    /**
     * Stops any live updates first, so a fix arriving after the timeout cannot also navigate.
     */
    private fun onLocationUnavailable() {

        locationCallback?.let { callback -> fusedLocationClient?.removeLocationUpdates(callback) }

        // Guards against showing a dialog on an activity that is finishing or destroyed.
        if (isActive && !this.isDestroyed && !this.isFinishing) {

            try {

                SasslaApp.mainHandler?.post { showLocationNotFoundDialog() }

            } catch (e: Exception) {

                println(logPrefix + "Error al mostrar diálogo de error de ubicación: ${e.localizedMessage}")
                FirebaseCrashlytics.getInstance().recordException(e)

            } finally {

                // In the finally block, the event is logged even when posting the dialog throws.
                Analytics.events.logEvent("sassla_unable_find_user_location", null, this)

            }

        }

    }

    /**
     * Not cancelable. "Reintentar" restarts the whole flow; the neutral button opens manual search
     * under code 4.
     */
    private fun showLocationNotFoundDialog() {

        MaterialAlertDialogBuilder(this).setCancelable(false)
            .setTitle("No fue posible encontrar tu ubicación")
            .setMessage("Asegúrate de estar al aire libre. Si el problema persiste contacta al soporte.\n\nTambién puedes seleccionar tu ubicación manualmente.")
            .setNeutralButton("Ingresar ubicación manualmente") { _, _ -> openSearchFromNotFound() }
            .setPositiveButton("Reintentar") { _, _ -> retryLocation() }
            .show()

    }

    /**
     * Unlike the other manual-search helpers, this one logs no event.
     */
    private fun openSearchFromNotFound() {

        // Abre la interfaz de selección de ubicación.
        @Suppress("DEPRECATION")
        startActivityForResult(
            Intent(this, SearchLocationActivity::class.java), 4
        )

    }

    /**
     * Restarts from startLocationFlow, so the manual-location and permission checks run again
     * before a new fix is requested.
     */
    private fun retryLocation() {

        // Reintenta.
        startLocationFlow()

    }

    /**
     * Inicia la actividad principal [BottomNavigationActivity] si ya existe una sesión
     * iniciada o la actividad [WelcomeActivity] sino.
     */
    private fun openMainScreen() {

        // isActive is cleared before startActivity in both branches, so a second caller (another
        // callback or timeout) finds it false and cannot navigate twice.
        if (isActive) {

            val firebaseAuth = FirebaseAuth.getInstance()

            if (firebaseAuth.currentUser != null) {

                isActive = false // Update is active
                // Forwards the launch intent's "earthquake-record" extra when it is a String;
                // otherwise the extra is put as null.
                startActivity(
                    Intent(this, MenuActivity::class.java).putExtra(
                        "earthquake-record", intent.extras?.get("earthquake-record") as? String
                    )
                )

                finish()

            } else {

                isActive = false // Update is active
                // With no signed-in Firebase user, the welcome screen opens instead, and the
                // launch extra is not forwarded.
                startActivity(Intent(this, WelcomeActivity::class.java))

                finish()

            }

        }

    }

    /**
     * Programa la actualización del registro en EBS.
     */
    private fun scheduleEbsRefresh() {

        // Failures are logged and recorded in Crashlytics so that scheduling problems never stop
        // startup.
        try {
            EBSRegistrationRefresher.scheduleRefresh(this)
        } catch (e: Exception) {
            println(logPrefix + "Error al programar servicio de actualización EBS: ${e.localizedMessage}")
            FirebaseCrashlytics.getInstance().recordException(e)
        }

    }

    /**
     * Programa el servicio [LocationChecker] que actualiza la ubicación del usuario.
     */
    private fun scheduleLocationCheck() {

        // Same handling as scheduleEbsRefresh: an exception is recorded and startup continues.
        try {
            LocationChecker.scheduleAlarm(this)
        } catch (e: Exception) {
            println(logPrefix + "Error al programar servicio de ubicación: ${e.localizedMessage}")
            FirebaseCrashlytics.getInstance().recordException(e)
        }

    }

    /**
     * Verifica la configuración de ubicación y solicita las actualizaciones de
     * la ubicación; usa la primera ubicación recibida.
     */
    private fun requestLocationUpdates() {

        // Reached from the lastLocation fallbacks; if startLocationFlow could not create both
        // clients, this logs an event and stops.
        if (fusedLocationClient == null || locationManager == null) {

            Toast.makeText(
                this,
                "Ocurrió un error al iniciar servicios de ubicación. No se puede ejecutar la app. Contacta a soporte",
                Toast.LENGTH_LONG
            ).show()

            // Log Firebase: Busqueda de ubicación.
            Analytics.events.logEvent("sassla_error_init_fused_location", null, this)

            return

        }


        // High accuracy with a 1-second interval; in practice only the first delivered result is
        // used.
        val locationRequest = LocationRequest.create()
            .setInterval(1_000)
            .setFastestInterval(1_000)
            .setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY)

        // The device location settings are checked first; updates are requested only if that check
        // succeeds.
        val locationSettingsRequest =
            LocationSettingsRequest.Builder().addLocationRequest(locationRequest).build()

        val settingsClient = LocationServices.getSettingsClient(this)
        val checkLocationSettingsTask =
            settingsClient.checkLocationSettings(locationSettingsRequest)

        // One-shot callback: on its first result it unregisters itself and cancels the 5-second
        // timeout, then geocodes only the first location in the batch.
        locationCallback = object : LocationCallback() {

            override fun onLocationResult(locationResult: LocationResult) {

                // Removed before geocoding, so a second batch cannot start another geocode and
                // save.
                fusedLocationClient?.removeLocationUpdates(this)
                cancelLocationTimeout()

                for (location in locationResult.locations) {

                    // Mirrors onLocationReceived: real coordinates are always saved, and names
                    // fall back to LocationStore defaults.
                    reverseGeocode(location.latitude, location.longitude) { success, address ->

                        val latitude = location.latitude.toString()
                        val longitude = location.longitude.toString()

                        if (success) {

                            val addressLocality = address?.locality ?: address?.adminArea
                            ?: locationRepository.defaults(this@SplashScreenActivity)[0]

                            val addressFeature = address?.getAddressLine(0)
                                ?: locationRepository.defaults(this@SplashScreenActivity)[1]

                            locationRepository.save(
                                latitude, longitude, addressLocality, addressFeature,
                                this@SplashScreenActivity
                            )

                        } else
                            locationRepository.save(
                                latitude, longitude,
                                locationRepository.defaults(this@SplashScreenActivity)[0],
                                locationRepository.defaults(this@SplashScreenActivity)[1],
                                this@SplashScreenActivity
                            )

                        // Clears the manual flag, then navigates; openMainScreen does nothing if
                        // the screen is no longer active.
                        preferences.putBoolean("main_location_manually", false)
                        openMainScreen()

                    }

                    // Solo se usa la primera ubicación.
                    break
                }
            }

        }

        // A resolvable failure shows the system prompt to change location settings, which returns
        // under request code 3; other failures are only recorded.
        checkLocationSettingsTask.addOnFailureListener { exception ->

            if (exception is ResolvableApiException) {
                try {
                    exception.startResolutionForResult(
                        this@SplashScreenActivity, 3
                    )
                } catch (e: IntentSender.SendIntentException) {
                    // Ignore the error.
                }
            } else {
                FirebaseCrashlytics.getInstance().recordException(exception)
                println(logPrefix + "Error al leer error de verificación de configuración de ubicación: ${exception.localizedMessage}")
            }

        }

        // Updates are delivered on the main looper, so onLocationResult runs on the main thread.
        checkLocationSettingsTask.addOnSuccessListener { response ->
            locationCallback?.let { callback ->
                fusedLocationClient?.requestLocationUpdates(
                    locationRequest,
                    callback,
                    Looper.getMainLooper()
                )
            }
        }

    }

    /**
     * Request codes: 1 is location settings, 2 is app settings, 3 is the settings-resolution
     * prompt, 4 is the search screen and 5 is the main-location selection screen.
     */
    @Suppress("DEPRECATION")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Codes 1 and 3-OK recheck the providers directly; codes 2 and 3-not-OK restart the whole
        // flow from the permission check.
        when (requestCode) {
            1 -> {
                checkGpsAndLocate()
            }
            2 -> {
                startLocationFlow()
            }
            3 -> {
                if (resultCode == Activity.RESULT_OK) {
                    checkGpsAndLocate()
                } else {
                    startLocationFlow()
                }
            }
            4 -> {

                // Only resultCode 2 from the search screen is handled; any other result leaves the
                // splash screen without a next step.
                when (resultCode) {

                    // Ubicación seleccionada.
                    2 -> {
                        // The search screen returns an Address under "location-result"; a missing
                        // extra or another type becomes null.
                        val address: Address? =
                            data?.extras?.get("location-result") as? Address

                        if (address != null) {

                            // The provider names given to these Location objects are labels only;
                            // the distance uses just the coordinates.
                            val lastLocation = Location("AddressLocation")
                            lastLocation.latitude = address.latitude
                            lastLocation.longitude = address.longitude

                            // Fixed reference point for the coverage check below.
                            val cdmx = Location("CDMXLocation")
                            cdmx.latitude = 19.4326077
                            cdmx.longitude = -99.133208

                            // Convierte los metros a kilometros.
                            val km = lastLocation.distanceTo(cdmx).toInt() / 1_000

                            // distanceTo gives metres as a Float; toInt then integer division by
                            // 1000 truncates. Example: 1,000,999 m gives 1000 km, which is
                            // accepted; 1,001,000 m gives 1001 km, which shows the out-of-coverage
                            // toast.
                            val radius = 1_000

                            if (km <= radius) {

                                // The selection screen gets a timestamp id built with Locale.US
                                // (so digits stay ASCII) plus the address fields, and returns
                                // under code 5.
                                startActivityForResult(
                                    Intent(
                                        this@SplashScreenActivity,
                                        MainLocationSelectionActivity::class.java
                                    ).putExtra(
                                        "location-id",
                                        SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US).format(
                                            Date()
                                        )
                                    ).putExtra("location-address", address.getAddressLine(0))
                                        .putExtra("location-admin-area", address.adminArea)
                                        .putExtra("location-longitude", address.longitude)
                                        .putExtra("location-latitude", address.latitude),
                                    5
                                )

                            } else {
                                // The user stays on the splash screen and may start another
                                // search.
                                Toast.makeText(
                                    this@SplashScreenActivity,
                                    "La ubicación está fuera del área de cobertura, elije otra localidad.",
                                    Toast.LENGTH_LONG
                                ).show()
                            }
                        } else
                            Toast.makeText(
                                this@SplashScreenActivity,
                                "Ocurrió un error al obtener la ubicación.",
                                Toast.LENGTH_LONG
                            ).show()
                    }

                }

            }
            // RESULT_CANCELED continues into the app with the chosen location; RESULT_FIRST_USER
            // restarts the location flow; any other result leaves the screen as it is.
            5 -> {

                when (resultCode) {

                    // Inicia la app con la ubicación seleccionada.
                    Activity.RESULT_CANCELED -> {
                        openMainScreen()
                    }

                    // Vuelve a iniciar la búsqueda de ubicación.
                    Activity.RESULT_FIRST_USER -> {
                        startLocationFlow()
                    }

                }

            }
        }

    }

    /**
     * Code 0 answers the foreground request from continueWithGps; code 1 answers the background
     * request from onBackgroundLocationAllowed.
     */
    override fun onRequestPermissionsResult(
        requestCode: Int, permissions: Array<String>, grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)

        when (requestCode) {
            0 -> {
                // An empty grantResults array, as for an interrupted request, counts as a denial.
                if ((grantResults.isNotEmpty()) && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {

                    // With foreground permission granted, background permission is offered next if
                    // it is missing; otherwise the flow goes straight to the GPS check.
                    if (!permissionHelper.hasBackgroundPermission(true, this)) {

                        MaterialAlertDialogBuilder(this).setCancelable(false)
                            .setView(
                                LayoutInflater.from(this)
                                    .inflate(
                                        R.layout.alert_dialog_background_location_permission, null
                                    )
                            )
                            .setPositiveButton("Permitir") { _, _ ->
                                onBackgroundLocationAllowed()
                            }
                            .setNegativeButton("Ignorar") { _, _ ->
                                showBackgroundPermissionRationale()
                            }
                            .show()

                    } else checkGpsAndLocate()

                } else {

                    // Same choice as showManualEntryChoice but routed through its own helpers:
                    // settings under code 2, or manual search under code 4.
                    MaterialAlertDialogBuilder(this).setCancelable(false)
                        .setView(
                            LayoutInflater.from(this)
                                .inflate(R.layout.alert_dialog_not_granted_location_permission, null)
                        )
                        .setNeutralButton("Usar GPS") { _, _ ->
                            // Abre la configuración de la app.
                            // El usuario otorga el permiso.
                            // Continua la solicitud del GPS.
                            openAppSettingsFromGpsDialog()
                        }
                        .setPositiveButton("Ingresar ubicación manual") { _, _ ->
                            openManualLocationFromPermission()
                        }
                        .show()

                }
            }
            // Both outcomes reach the GPS check eventually: a grant goes directly, and a denial
            // goes through the dialog's "Ignorar" or a settings round trip.
            1 -> {
                if ((grantResults.isNotEmpty()) && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {

                    checkGpsAndLocate()

                } else {

                    // Same layout as showBackgroundPermissionRationale; "Permitir" opens settings
                    // under code 2 and "Ignorar" continues to the GPS check.
                    MaterialAlertDialogBuilder(this).setCancelable(false)
                        .setView(
                            LayoutInflater.from(this).inflate(
                                R.layout.alert_dialog_not_granted_background_location_permission,
                                null
                            )
                        )
                        .setPositiveButton("Permitir") { _, _ ->
                            openAppSettingsOnDenied()
                        }
                        .setNegativeButton("Ignorar") { _, _ ->
                            onForegroundGpsIgnored()
                        }
                        .show()

                }
            }
        }

    }

    /**
     * Restores the active flag after returning from settings or other screens, so later callbacks
     * may show dialogs and navigate again.
     */
    override fun onResume() {
        super.onResume()

        isActive = true // Update is active

    }

    /**
     * Clearing the flag while another screen covers this one turns pending timeouts and late
     * callbacks into no-ops.
     */
    override fun onStop() {
        super.onStop()

        isActive = false // Update is active

    }

    companion object {
        /**
         * Prefixed to every println here so these lines can be filtered in the log output.
         */
        private val logPrefix = "SASSLA SplashScreenActivity: "
    }

}
