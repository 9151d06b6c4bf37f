package app.cloudmessage

import android.app.Activity
import android.content.BroadcastReceiver
import android.os.Parcelable
import android.os.Process
import android.util.Log
import app.cloudmessage2.CloudMessage
import app.cloudmessage2.CloudMessageProcessRequest
import app.cloudmessage2.MessageMetadata
import app.cloudmessage2.MessagePriority
import app.notification.CloudMessageFilter
import app.notification.NotificationPoster
import app.time.ServerTimeSync
import logging.ErrorLogger
import logging.Logger
import concurrency.AppScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext
import com.lorvirex.earthquake.provider.cloud_messaging.model.CloudMessageData
import com.lorvirex.earthquake.provider.cloud_messaging.model.CloudMessageSource
import java.util.Objects

object CloudMessageProcessor {
    private fun finishProcessing(
        rawIntent: CloudMessageProcessRequest,
        startedAt: Long?,
        source: BroadcastReceiver?,
        result: BroadcastReceiver.PendingResult?
    ) {
        Objects.toString(rawIntent)
        Objects.toString(source)
        Objects.toString(result)

        // A result code can only be set on an ordered broadcast.
        if (source != null && source.isOrderedBroadcast() && result != null) {
            result.setResultCode(Activity.RESULT_OK)
        }
        // startedAt is null on the rejected-request path, so no duration is logged there.
        if (startedAt != null) {
            ServerTimeSync.getCorrectedCurrentTimeMillis()

            Objects.toString(rawIntent)
            Objects.toString(source)
            Objects.toString(result)
            val elapsed = ServerTimeSync.getCorrectedCurrentTimeMillis() - startedAt
            Logger.log("Message process took: $elapsed ms.")
        }
        // Runs on every path, so the wake lock taken for a wakeful intent is given back once per
        // request.
        WakeLockManager.endWakefulIntent(rawIntent.metadata)

        result?.finish()
    }

    private fun buildAndDispatch(intent: CloudMessageProcessRequest, data: CloudMessageData, receivedAt: Long): CloudMessage {
        // Missing name or source extras fall back to "unknown" and UNKNOWN, so metadata is always
        // built.
        val protoName = intent.metadata.getStringExtra("com.lorvirex.earthquake.CLOUD_MESSAGE_PROTO_NAME_EXTRA") ?: "unknown"
        val sourceExtra = intent.metadata.getParcelableExtra<Parcelable>("com.lorvirex.earthquake.CLOUD_MESSAGE_PROTO_SOURCE_EXTRA")
        val source = sourceExtra as? CloudMessageSource ?: CloudMessageSource.UNKNOWN

        val metadata = MessageMetadata(protoName, source)

        // Priority is High only when the extra is present and true; otherwise Normal.
        val isHigh = intent.metadata.getBooleanExtra("com.lorvirex.earthquake.CLOUD_MESSAGE_HIGH_PRIORITY_EXTRA", false)
        val priority = if (isHigh) MessagePriority.High else MessagePriority.Normal

        priority.displayName()
        metadata.toString()
        Objects.toString(data)
        Logger.log("Processor received message at $receivedAt with ${priority.displayName()} priority")

        val wrapper = CloudMessage(receivedAt, priority, metadata, data)

        // Every decoded message is returned whether or not the filter lets it be posted.
        if (CloudMessageFilter.shouldNotify(wrapper)) {
            NotificationPoster.post(data)
            wrapper.toString()
            Logger.log("Message posted on the UI.")
        } else {
            wrapper.toString()
            Logger.log("Message discarded due to non-compliance with criteria.")
        }
        return wrapper
    }

    private suspend fun processCloudMessage(receivedAt: Long, intent: CloudMessageProcessRequest, source: BroadcastReceiver?, result: BroadcastReceiver.PendingResult?) {
        ServerTimeSync.getCorrectedCurrentTimeMillis()
        Objects.toString(intent)
        Objects.toString(source)
        Objects.toString(result)

        try {
            // Failing to raise the thread priority is logged and processing goes on at the current
            // priority.
            Process.setThreadPriority(Process.THREAD_PRIORITY_FOREGROUND)

            Thread.currentThread().name
            Thread.currentThread().priority
        } catch (e: Exception) {

            Thread.currentThread().name
            Thread.currentThread().priority
            ErrorLogger.logError(e)
        }

        // A null result means the body could not be decoded; it is logged and skipped, but the
        // request is still finished below.
        val data = intent.protocol.decode(intent.rawMessage)

        if (data != null) {
            val message = buildAndDispatch(intent, data, receivedAt)
            Log.d("CloudMsgProcessor", "Cloud Message handled successfully: $message")

        } else {
            Objects.toString(intent)
            Logger.log("Invalid message body. Ignored.")
        }

        // The broadcast result is completed on the main thread
        withContext(Dispatchers.Main.immediate) {
            finishProcessing(intent, receivedAt, source, result)
        }
    }

    fun handleRequest(intent: CloudMessageProcessRequest, source: BroadcastReceiver?, result: BroadcastReceiver.PendingResult?) {
        Objects.toString(intent)
        Objects.toString(source)
        Objects.toString(result)

        // Requests with another action or with no extras are finished at once, so the pending
        // result and any wakeful hold are still released.
        if (intent.metadata.action != "com.lorvirex.earthquake.PROCESS_CLOUD_MESSAGE" || intent.metadata.extras == null) {
            Objects.toString(intent)
            Logger.log("Invalid message request. Ignored.")

            finishProcessing(intent, null, source, result)
            return
        }

        // Defaults to 0 when the extra is absent, and the elapsed time logged at the end is then
        // measured from that zero.
        val receivedAt = intent.metadata.getLongExtra("com.lorvirex.earthquake.CLOUD_MESSAGE_RECEIVED_AT_EXTRA", 0L)

        // With a pending result, the broadcast stays open until finishProcessing calls finish on
        // it from the coroutine.
        if (result != null) {
            AppScope.scope.launch {
                processCloudMessage(receivedAt, intent, source, result)
            }
        } else {
            // runBlocking returns once launch has queued the job; the processing itself still runs
            // later on AppScope.
            runBlocking {
                AppScope.scope.launch {
                    processCloudMessage(receivedAt, intent, source, result)
                }
            }
        }
    }
}
