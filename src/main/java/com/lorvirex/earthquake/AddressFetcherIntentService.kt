/*
 * Turns a place name or a coordinate pair into addresses with the platform Geocoder on the
 * IntentService worker thread, and reports the outcome to a callback held in the shared request
 * list. Each Intent carries a request type, a name or coordinates, and a request id.
 * onHandleIntent checks these and runs a forward or reverse lookup. It then hands code 1 with an
 * error text, or code 2 with the result, to deliverResult, which finds the callback by id. On API
 * 26 and up the service first runs in the foreground under an ongoing notification, and its
 * outcome branches call stopSelfForeground to remove it and stop.
 */
package com.lorvirex.earthquake

import android.app.IntentService
import android.content.Intent
import android.graphics.Color
import android.location.Address
import android.location.Geocoder
import android.os.Build
import androidx.core.app.NotificationCompat
import common.AddressRequestManager
import common.NotificationChannels
import java.io.IOException
import java.util.Locale

class AddressFetcherIntentService : IntentService("AddressFetcherIntentService") {
    companion object {
        private const val logPrefix = "SASSLA AddressFetcherIntentService: "
        /**
         * Kept in the companion, so every service instance and any caller of getRequests work on
         * the same list; deliverResult only reads it, matching entries by requestId.
         */
        private var requests: MutableList<AddressRequestManager> = mutableListOf()
        fun getRequests(): List<AddressRequestManager> {
            return this.requests
        }
    }
    // Entrega el resultado al callback de la solicitud con el id indicado.
    private fun deliverResult(requestId: String, code: Int, result: String, address: List<Address>) {
        // Only the first entry with a matching id is called, so later duplicates get nothing; when
        // no entry matches, index is -1 and the result is dropped without notice.
        val index = requests.indexOfFirst { req ->
            req?.requestId == requestId
        }
        if (index >= 0) {
            val request = requests[index]
            request?.callback?.onResult(code, result, address)
        }
    }
    private fun stopSelfForeground() {
        // Passing true removes the notification before stopSelf ends the service.
        this.stopForeground(true)
        this.stopSelf()
    }
    override fun onHandleIntent(intent: Intent?) {
        if (intent != null) {
            // Below API 26 the service never enters the foreground, so no notification is shown
            // there.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // The channel must exist before a notification is built for the
                // "sassla-services-channel" id on API 26 and up.
                NotificationChannels.createChannels(this)
                val notification = NotificationCompat.Builder(this, "sassla-services-channel")
                    .setContentTitle("Buscando ubicación")
                    .setContentText("Buscando ubicación")
                    .setSmallIcon(R.drawable.ic_push)
                    .setColor(Color.parseColor("#A20901"))
                    .setPriority(-1)
                    .setSound(null)
                    .setShowWhen(false)
                    .setOngoing(true)
                    .setVisibility(1)
                    .setCategory(NotificationCompat.CATEGORY_PROGRESS)
                    .build()
                // The notification id is the current time in milliseconds narrowed to Int, which
                // keeps only its low 32 bits.
                this.startForeground(System.currentTimeMillis().toInt(), notification)
            }
            if (intent.extras != null) {
                // A missing or non-Int extra becomes 0, which the type check below rejects.
                val requestType = (intent.extras?.get("request_type")) as? Int ?: 0
                // Accepts a boxed Array<Double> or a primitive DoubleArray; for example
                // DoubleArray [19.4, -99.1] becomes arrayOf(19.4, -99.1). Anything else falls back
                // to [0.0, 0.0], which the zero check in type 2 rejects.
                val requestTypes: Array<Double> = (intent.extras?.get("request_coords")).let { it as? Array<Double> ?: (it as? DoubleArray)?.toTypedArray() } ?: arrayOf(0.0, 0.0)
                // "none" marks a missing value, so a city passed literally as "none" is refused as
                // well.
                val requestCity: String = (intent.extras?.get("request_string")) as? String?: "none"
                // A missing id also becomes "none" and only reaches a callback registered under
                // that id.
                val requestId: String = (intent.extras?.get("request_id")) as? String ?: "none"

                // 1: búsqueda por nombre, 2: búsqueda por coordenadas
                if (requestType != 0 && requestType <= 2) {
                    when (requestType) {
                        1 -> {
                            if (requestCity != "none") {
                                // Addresses come back in the device's default locale.
                                val geocoder = Geocoder(this, Locale.getDefault())
                                var addresses: List<Address>? = null
                                try {
                                    @Suppress("DEPRECATION")
                                    addresses = geocoder.getFromLocationName(requestCity, 15)
                                } catch (e: IOException) {
                                    println("${logPrefix}Error al geocodificar: Posible error de conexión. - ${e.message}")
                                    this.deliverResult(requestId, 1, "Error al geocodificar: Posible error de conexión. - ${e.message}", emptyList())
                                    this.stopSelfForeground()
                                } catch (e: IllegalArgumentException) {
                                    println("${logPrefix}Error al geocodificar: Coordenadas inválidas. - ${e.message}")
                                    this.deliverResult(requestId, 1, "Error al geocodificar: Coordenadas inválidas. - ${e.message}", emptyList())
                                    this.stopSelfForeground()
                                } catch (e: Exception) {
                                    println("${logPrefix}Error al geocodificar: ${e.message}")
                                    this.deliverResult(requestId, 1, "Error al geocodificar: ${e.message}", emptyList())
                                    this.stopSelfForeground()
                                }
                                // After any caught exception addresses is still null, so control
                                // also reaches the null branch below once the error has been
                                // delivered.
                                if (addresses != null) {
                                    if (addresses.isEmpty()) {
                                        println("${logPrefix}La busqueda no obtuvo resultados.")
                                        this.deliverResult(requestId, 1, "Error al geocodificar: La busqueda no obtuvo resultados.", emptyList())
                                        this.stopSelfForeground()
                                    } else {
                                        // The whole list is sent, with its toString form as the
                                        // text.
                                        this.deliverResult(requestId, 2, addresses.toString(), addresses)
                                        this.stopSelfForeground()
                                    }
                                } else {
                                    println("${logPrefix}Error al geocodificar: Address es nulo.")
                                    this.stopSelfForeground()
                                }
                            } else {
                                println("${logPrefix}Error al geocodificar: La cadena es inválida.")
                                this.stopSelfForeground()
                            }
                        }
                        2 -> {
                            // Exactly two values are needed: index 0 is passed as latitude and
                            // index 1 as longitude.
                            if (requestTypes.size == 2) {
                                // A coordinate that is exactly 0.0 in either position counts as
                                // invalid, so the geocoder is never called for it.
                                if (requestTypes[0] != 0.0 && requestTypes[1] != 0.0) {
                                    val geocoder = Geocoder(this, Locale.getDefault())
                                    var addresses: List<Address>? = null
                                    try {
                                        @Suppress("DEPRECATION")
                                        addresses = geocoder.getFromLocation(requestTypes[0], requestTypes[1], 1)
                                    } catch (e: IOException) {
                                        println("${logPrefix}Error al geocodificar: Posible error de conexión. - ${e.message}")
                                        this.deliverResult(requestId, 1,"Error al geocodificar: Posible error de conexión. - ${e.message}", emptyList())
                                        this.stopSelfForeground()
                                    } catch (e: IllegalArgumentException) {
                                        println("${logPrefix}Error al geocodificar: Coordenadas inválidas. - ${e.message}")
                                        this.deliverResult(requestId, 1,"Error al geocodificar: Coordenadas inválidas. - ${e.message}", emptyList())
                                        this.stopSelfForeground()
                                    } catch (e: Exception) {
                                        println("${logPrefix}Error al geocodificar: ${e.message}")
                                        this.deliverResult(requestId, 1,"Error al geocodificar: ${e.message}", emptyList())
                                        this.stopSelfForeground()
                                    }
                                    if (addresses != null) {
                                        if (addresses.isEmpty()) {
                                            println("${logPrefix}La busqueda no obtuvo resultados.")
                                            this.deliverResult(requestId, 1,"Error al geocodificar: La busqueda no obtuvo resultados.", emptyList())
                                            this.stopSelfForeground()
                                        } else {
                                            val addressFormatted = mutableListOf<String>()
                                            val max = addresses[0].maxAddressLineIndex
                                            if (max >= 0) {
                                                for (i in 0..max) addressFormatted.add(addresses[0].getAddressLine(i))
                                            }
                                            // Code 2 carries the formatted lines plus the address
                                            // itself wrapped in a one-element list.
                                            this.deliverResult(requestId, 2, addressFormatted.joinToString(separator = "\n"), listOf(addresses[0]))
                                            this.stopSelfForeground()
                                        }
                                    }else {
                                        println("${logPrefix}Error al geocodificar: Address es nulo.")
                                        this.stopSelfForeground()
                                    }
                                }else {
                                    println("${logPrefix}Error al geocodificar: Coordenadas inválidas.")
                                    this.stopSelfForeground()
                                }
                            }else {
                                println("${logPrefix}Error al geocodificar: La lista de latitud/longitud es inválida.")
                                this.stopSelfForeground()
                            }
                        }
                    }
                }else {
                    // Reached for type 0 and for any type above 2.
                    println("${logPrefix}Error al geocodificar: Tipo de solicitud inválida.")
                    this.stopSelfForeground()
                }
            }else {
                // An Intent without extras cannot name a request id, so no callback is told.
                println("${logPrefix}La solicitud contiene elementos nulos.")
                this.stopSelfForeground()
            }
        }else {
            println("${logPrefix}Error al leer la solicitud.")
            this.stopSelfForeground()
        }
    }
}
