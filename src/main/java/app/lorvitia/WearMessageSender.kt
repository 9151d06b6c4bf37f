/*
 * Forwards cloud messages to a bonded Huawei wearable through a bounded queue that one coroutine
 * drains. Callers enqueue with isDeliverable. The loop then resolves a device, which it caches for
 * two minutes, pings the peer app, waits a second, and sends the message serialized as JSON as a
 * P2P payload. Callback-style HiWear tasks are turned into suspend calls through per-call channels
 * with five-second timeouts.
 */
package app.lorvitia

import concurrency.AppScope
import app.serialization.JsonProvider
import com.huawei.wearengine.HiWear
import com.huawei.wearengine.device.Device
import com.huawei.wearengine.device.DeviceClient
import com.huawei.wearengine.p2p.Message
import com.huawei.wearengine.p2p.PingCallback
import com.huawei.wearengine.p2p.SendCallback
import com.lorvirex.earthquake.core.ApplicationCore
import com.lorvirex.earthquake.provider.cloud_messaging.model.CloudMessageData
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withTimeoutOrNull
import kotlinx.serialization.encodeToString

object WearMessageSender {
    
    /**
     * Created when the object is first accessed, so ApplicationCore.context must be set by then or
     * the !! throws.
     */
    private val deviceClient: DeviceClient = HiWear.getDeviceClient(ApplicationCore.context!!)

    /**
     * Sends and pings through this client reach only the peer package and fingerprint set here.
     */
    private val messageClient = HiWear.getP2pClient(ApplicationCore.context!!).apply {
        setPeerPkgName("com.lorvirex.earthquake.huawei")
        setPeerFingerPrint("PEER_FINGERPRINT_PLACEHOLDER")
    }

    /**
     * The cached target and the time it was resolved are read and written only by the queue loop
     * below.
     */
    private var device: Device? = null
    private var deviceTimestamp: Long = 0

    /**
     * Buffers at most five pending messages; once it is full, trySend fails instead of suspending
     * the caller.
     */
    private val messageQueue = Channel<CloudMessageData>(5)

    init {
        // There is a single consumer, so messages go out one at a time in arrival order, and a
        // slow lookup or the one-second delay holds back the rest.
        AppScope.scope.launch {
            for (message in messageQueue) {
                // Look up the wearable again when none is known or the last lookup is stale
                if(device == null || System.currentTimeMillis() - deviceTimestamp >= 2 * 60 * 1_000) {
                    // If no device is found, this message is dropped and the timestamp stays
                    // unchanged, so the next message retries the lookup. For example, a device
                    // found at t=0 is reused until t=120000 ms.
                    device = fetchDevice() ?: continue
                    deviceTimestamp = System.currentTimeMillis()
                }

                if(device == null) continue

                // Waits up to five seconds for the ping answer before each send.
                checkAppInstalled(device!!)
                delay(1_000)
                val data = JsonProvider.json.encodeToString(message)
                sendPayload(data, device!!)
            }
        }
    }

    /**
     * Returns false when five messages are already waiting or the channel is closed; true means
     * only that the message was queued.
     */
    fun isDeliverable(message: CloudMessageData): Boolean {
        return messageQueue.trySend(message).isSuccess
    }

    /**
     * Picks the first bonded device that is connected with product type 0, or has product type 2;
     * it yields null on no match, a failed task or no answer within five seconds.
     */
    private suspend fun fetchDevice(): Device? {
        val callback = Channel<Device?>()

        deviceClient.bondedDevices
            .addOnSuccessListener { devices ->
                devices.forEach {
                    if((it.isConnected && it.productType == 0) || it.productType == 2) {
                        callback.trySend(it)
                        return@addOnSuccessListener
                    }
                }

                callback.trySend(null)
            }
            .addOnFailureListener { callback.trySend(null) }

        return withTimeoutOrNull(5_000) {
            callback.receive()
        }
    }

    /**
     * The payload is the UTF-8 JSON bytes with encryption turned off, and the send outcome is not
     * passed back to the loop.
     */
    private fun sendPayload(data: String, device: Device) {
        val message = Message.Builder()
            .setPayload(data.toByteArray())
            .setEnableEncrypt(false)
            .build()

        val sendCallback = object: SendCallback {
            override fun onSendProgress(progress: Long) {}
            override fun onSendResult(resultCode: Int) {}
        }

        messageClient.send(device, message, sendCallback)
            .addOnSuccessListener {  }
            .addOnFailureListener {  }
    }

    /**
     * Returns true only when the ping reports code 202; any other code, a failed task or a timeout
     * gives false.
     */
    private suspend fun checkAppInstalled(device: Device): Boolean {
        val callback = Channel<Boolean>()

        messageClient.ping(device, object: PingCallback {
            override fun onPingResult(errCode: Int) {
                if(errCode == 202) {
                    callback.trySend(true)
                } else {
                    callback.trySend(false)
                }
            }
        })
        .addOnFailureListener { callback.trySend(false) }

        val isInstalled = withTimeoutOrNull(5_000) {
            callback.receive()
        }

        return isInstalled ?: false
    }
}
