/*
 * Runs as a foreground service that, given the send action plus an alert date and drill flag, asks
 * each configured social network provider to post for the signed-in user. onStartCommand shows the
 * notification and checks the intent, then posts to the main handler, which hands sendRequest to
 * BackgroundExecutor. sendRequest stops early when the feature is off, no user is signed in, the
 * alert is a drill or older than 15 seconds, or no provider name is set; otherwise each provider
 * callback stops the service.
 */
package com.lorvirex.earthquake

import android.app.Notification
import android.app.Service
import android.content.Intent
import android.os.Build
import android.os.IBinder
import androidx.core.app.NotificationCompat
import androidx.core.content.ContextCompat
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.google.firebase.auth.ktx.auth
import com.google.firebase.ktx.Firebase
import executors.BackgroundExecutor
import common.IntensityCalculator
import common.NotificationChannels
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.concurrent.TimeUnit

/* Servicio para enviar solicitudes a los proveedores de redes sociales */
class SocialSender : Service(){
    /**
     * Helper that sendRequest asks whether the feature is enabled, for the provider names, and to
     * send each provider request.
     */
    private val socialNetworks: IntensityCalculator = IntensityCalculator()

    @Volatile
    private var alertDate: String? = null
    @Volatile
    private var drill: Boolean = false
    /**Construye y muestra una notificación al usuario para indicarle que se está
     * conectando con sus redes sociales*/
    private fun startServiceNotification() {
        /*Código específico para versión de Android 8 o superior (API 26 - Oreo)*/
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val notificationChannels = NotificationChannels.Companion
            notificationChannels.createChannels(this)
            val channelId = "sassla-services-channel"
            val notificationTitle = "Conectándose con tus redes sociales"
            /*Crea notificación*/
            val builder = NotificationCompat.Builder(this, channelId)
                .setContentTitle(notificationTitle).setSmallIcon(R.drawable.ic_push)
                .setColor(ContextCompat.getColor(this, R.color.colorPrimaryDark)).setPriority(-1)
                .setSound(null).setVibrate(null).setShowWhen(false).setOngoing(true).setNotificationSilent()
                .setVisibility(1)
                .setCategory(Notification.CATEGORY_SERVICE).setGroup("SocialSender")
            val notification = builder.build()
            // Only on API 26 and above; onStartCommand posts the same notification with id 9, so a
            // repeat replaces it.
            startForeground(9, notification)
        }
    }
    /**Detiene el servicio y oculta la notificación al usuario*/
    fun stopSocialService(){
        startServiceNotification()
        instance = null
        // Removes the foreground notification before stopSelf ends the service; instance is
        // cleared first so SocialSender.instance no longer points at this stopped object.
        stopForeground(true)
        stopSelf()
    }


    override fun onBind(intent: Intent?): IBinder? {
        /* Return null since this is a started service*/
        return null
    }

    override fun onCreate() {
        super.onCreate()
        /**Referencia estática a esta misma clase*/
        instance = this
        /**Muestra notificación al usuario sobre este servicio*/
        startServiceNotification()
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        instance = this
        /*Código específico para versión de Android 8 o superior (API 26 - Oreo)*/
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val notificationChannels = NotificationChannels.Companion
            notificationChannels.createChannels(this)

            val channelId = "sassla-services-channel"
            val notificationTitle = "Conectándose con tus redes sociales"

            /*Crea notificación*/
            val builder = NotificationCompat.Builder(this, channelId)
                    .setContentTitle(notificationTitle).setSmallIcon(R.drawable.ic_push)
                    .setColor(ContextCompat.getColor(this, R.color.colorPrimaryDark))
                    .setPriority(-1)
                    .setSound(null).setVibrate(null)
                    .setShowWhen(false)
                    .setOngoing(true).setNotificationSilent()
                .setVisibility(1)
                .setCategory(Notification.CATEGORY_SERVICE)
                    .setGroup("SocialSender")
            val notification = builder.build()
            startForeground(9, notification)
        }
        when {
            (intent == null) or (intent?.action!="com.lorvirex.earthquake.send") -> {
                // Reached when the intent is null or its action is not the send action; the safe
                // call keeps the null case from throwing.
                logError("Error al iniciar servicio de redes sociales: Acción inválida")
                stopSocialService()
            }
            (intent?.extras==null) or (instance==null) -> {
                logError("Error al iniciar servicio de redes sociales: Sin información")
                stopSocialService()
            }
            (intent!!.extras?.getString("alert-date")==null) or (intent.extras?.get("alert-drill") !is Boolean) -> {
                logError("Error al crear solicitud: Sin información")
                stopSocialService()
            }else -> {
                // The main handler task only queues sendRequest on BackgroundExecutor, so
                // onStartCommand returns at once.
                SasslaApp.mainHandler?.post { postSendRequest(this, intent) }
            }
        }
        // If the process is killed before the service stops itself, the system restarts it and
        // redelivers this intent.
        return START_REDELIVER_INTENT
    }

    /**Envía una solicitud a cada uno de los proveedores de las redes sociales*/
    companion object {
        @Volatile
        var instance: SocialSender? = null
            private set

        val logPrefix = "SASSLA SocialSender: "

        /**
         * Every message, successes included, goes to standard output behind logPrefix.
         */
        private fun logError(error: String){ println(logPrefix + error) }

        private fun postSendRequest(sender: SocialSender, intent: Intent){
            BackgroundExecutor.instance.execute {
                sendRequest(sender, intent)
            }
        }

        private fun sendRequest(sender: SocialSender, intent: Intent) {
            // Checked before the extras are read, so a disabled feature stops the service
            // untouched.
            if(!sender.socialNetworks.isEnabled(sender)){
                logError("Se omitió solicitud: Servicio de redes sociales desactivado.")
                sender.stopSocialService()
                return
            }
            // onStartCommand already verified alert-date is a String and alert-drill a Boolean.
            sender.drill = intent.extras!!.getBoolean("alert-drill")
            sender.alertDate = intent.extras!!.getString("alert-date") as String
            // Without a signed-in user there is no uid for the provider requests.
            val currentUser = Firebase.auth.currentUser ?: run {
                logError("Error al enviar solicitud: Usuario inválido.")
                sender.stopSocialService()
                return
            }

            if (!sender.drill) {
                /*Verifica si el evento sísmico sigue siendo vigente, 15 segundos máximo*/
                val format = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US)
                // Parsed in the device's default time zone; on failure the fixed 2019 date makes
                // the delay far exceed 15 seconds, so the request is dropped.
                val date: Date = try {
                    format.parse(sender.alertDate!!)!!
                } catch (e: Exception) {
                    /**Error al decodificar fecha del evento sísmico*/
                    /**Generar un valor predeterminado para evitar fallas al calcular el intervalo*/
                    logError("Error al decodificar fecha del evento sísmico: " + e.localizedMessage)
                    format.parse("2019-01-01T00:00:00")!!
                }
                val endTimeSeconds = TimeUnit.MILLISECONDS.toSeconds(Date().time - date.time)
                // Milliseconds truncate to whole seconds: a 15.9 s delay gives 15 and still sends,
                // while 16 s stops the service.
                if(endTimeSeconds > 15){
                    logError("El evento sísmico ya no es vigente: Retraso de ${TimeUnit.MILLISECONDS.toSeconds(Date().time - date.time)}seg.")
                    sender.stopSocialService()
                    return
                }
            }else{
                logError("Se omitió solicitud: Simulacro")
                sender.stopSocialService()
                return
            }
        /*Crea y envía la solicitud a cada proveedor*/
            try{
                var requestsSent = false
                // Empty names are skipped; requestsSent records whether any request was started.
                sender.socialNetworks.getNetworks(sender).forEach {
                    if (it != "") {
                        requestsSent = true
                        /* Envía la solicitud al proveedor*/
                        sender.socialNetworks.requestProvider(sender, currentUser.uid, it) { requestSent ->
                            if (requestSent) {
                                logError("Se envió solicitud a proveedor: $it")
                            } else {
                                logError("Falló solicitud a proveedor: $it")
                            }
                            // Runs per provider when its request finishes, success or failure.
                            sender.stopSocialService()
                        }
                    }
                }
                // With no non-empty provider no callback would ever stop the service.
                if(!requestsSent){
                    /**No hay ningún proveedor válido*/
                    sender.stopSocialService()
                    return
                }

            }catch (e: Exception){
                // Failures while listing providers or starting a request are reported to
                // Crashlytics.
                FirebaseCrashlytics.getInstance().recordException(e)
                logError("Error al enviar solicitud: " + e.localizedMessage)
                sender.stopSocialService()
                return
            }
        }
    }
}
