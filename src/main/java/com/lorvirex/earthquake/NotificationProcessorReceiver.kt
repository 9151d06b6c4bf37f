/*
 * Turns an incoming broadcast's extras into a string map and shows it as a notification, either
 * directly or through NotificationProcessorService. The sassla-processor extra picks the path:
 * "receiver" shows it at once through NotificationChannels. A missing value means
 * "receiver-foreground", which queues the map in the service's companion and then starts the
 * service. Any other value does nothing.
 */
package com.lorvirex.earthquake

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import java.util.HashMap
import common.NotificationChannels

class NotificationProcessorReceiver : BroadcastReceiver()
{

    /**
     * Set at the start of each onReceive, before any use.
     */
    private lateinit var receiverContext: Context

    override fun onReceive(context: Context, intent: Intent)
    {
        receiverContext = context
        val payload = intent.extras
        if (payload !== null)
        {
            when ((payload["sassla-processor"] as? String) ?: "receiver-foreground")
            {
                "receiver" -> NotificationChannels().showNotification(
                    receiverContext.applicationContext,
                    toStringMap(payload)
                )
                "receiver-foreground" ->
                {
                    // From Android O on, the service is started with startForegroundService. The
                    // service then calls startForeground in both onCreate and onStartCommand.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
                    {
                        // The payload is queued before the service starts, and each start shows
                        // the oldest one still queued.
                        NotificationProcessorService.setPayload(
                            toStringMap(payload)
                        )
                        with(receiverContext.applicationContext) {
                            startForegroundService(
                                Intent(this, NotificationProcessorService::class.java)
                            )
                        }
                    }
                    else
                    {
                        NotificationProcessorService.setPayload(
                            toStringMap(payload)
                        )
                        with(receiverContext.applicationContext) {
                            startService(
                                Intent(this, NotificationProcessorService::class.java)
                            )
                        }
                    }
                }
            }
        }
        else
        {
            println("SASSLA NotificationProcessorReceiver: El mensaje no contiene información para crear notificaciones.")
        }
    }

    /**
     * Copies every key and stores an empty value for any extra that is not a String, so an Int
     * extra count=5 arrives with an empty value. If an exception is thrown, it returns a
     * single-entry map instead.
     */
    private fun toStringMap(bundle: Bundle): Map<String, String>
    {
        return try
        {
            val map = HashMap<String, String>()
            for (item in bundle.keySet())
            {
                val value = bundle[item] as? String ?: ""
                map[item] = value
            }
            map
        }
        catch (e: Exception)
        {
            println("SASSLA NotificationProcessorReceiver: Error al convertir bundle: ${e.localizedMessage}")
            mapOf(Pair("", ""))
        }
    }
}
