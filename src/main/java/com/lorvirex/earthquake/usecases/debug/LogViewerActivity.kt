/*
 * Shows the live log text from Logger.logs() and, once a second, redraws a status panel. The panel
 * holds the server-corrected clock, the connection colour, the connected duration, the latency and
 * the last heartbeat. binding is set in onCreate before the polling coroutine starts and before
 * onStart attaches the log observer. The observer is removed again in onDestroy. A long press on
 * the log text toggles whether each update scrolls to the bottom.
 */
package com.lorvirex.earthquake.usecases.debug

import android.os.Bundle
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.lifecycleScope
import app.time.ServerTimeSync
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import logging.Logger
import push.DebugLogger
import com.lorvirex.earthquake.R.color as ColorIds
import app.binding.DetailsScreenBinding
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class LogViewerActivity : AppCompatActivity() {
    /**
     * Assigned in onCreate, which runs before onStart registers logObserver. Any access before
     * onCreate throws.
     */
    lateinit var binding: DetailsScreenBinding
    /**
     * When false, new log text is still shown but the view no longer jumps to the end.
     */
    private var autoScroll = true

    private val logObserver =
        Observer<String> { logText ->
            setLogText(logText)
        }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        binding = DetailsScreenBinding.inflate(layoutInflater)
        setContentView(binding.rootView)

        // Each long press flips autoScroll and toasts the new value. Returning true consumes the
        // press.
        binding.emptyText.setOnLongClickListener {
            autoScroll = !autoScroll
            Toast.makeText(this, "autoScroll=$autoScroll", Toast.LENGTH_SHORT).show()
            true
        }

        // Runs on the main thread, so views can be touched directly. lifecycleScope cancels the
        // loop when the activity is destroyed.
        lifecycleScope.launch(Dispatchers.Main.immediate) {
            val dateFormat = SimpleDateFormat("dd MMM yyyy HH:mm:ss", Locale.getDefault())
            val timeFormat = SimpleDateFormat("HH:mm:ss", Locale.getDefault())

            // The isFinishing and isDestroyed checks also stop the loop between ticks. delay(1000)
            // at the bottom sets the roughly one-second refresh.
            while (isActive && !isFinishing && !isDestroyed) {
                binding.titleText.text = dateFormat.format(Date(ServerTimeSync.getCorrectedCurrentTimeMillis()))

                if (DebugLogger.isConnected()) {
                    binding.captionText.setBackgroundColor(ContextCompat.getColor(this@LogViewerActivity, ColorIds.viewer_green))
                } else {
                    binding.captionText.setBackgroundColor(ContextCompat.getColor(this@LogViewerActivity, ColorIds.viewer_gray))
                }

                // A value of 0 means no connection start is known, so "Desconectado" is shown
                // instead of a duration.
                if (DebugLogger.connectedSinceMillis() != 0L) {
                    binding.footerText.text = formatElapsed(DebugLogger.connectedSinceMillis())
                } else {
                    binding.footerText.text = "Desconectado"
                }

                // 0 means no latency measurement yet. Otherwise 150 ms shows green, while 200 ms
                // or more shows blue.
                if (DebugLogger.latencyMs() != 0L) {
                    binding.bodyText.text = "${DebugLogger.latencyMs()} ms"
                    if (DebugLogger.latencyMs() < 200L) {
                        binding.bodyText.setTextColor(ContextCompat.getColor(this@LogViewerActivity, ColorIds.viewer_green))
                    } else {
                        binding.bodyText.setTextColor(ContextCompat.getColor(this@LogViewerActivity, ColorIds.viewer_blue))
                    }
                } else {
                    binding.bodyText.text = "-- ms"
                    binding.bodyText.setTextColor(ContextCompat.getColor(this@LogViewerActivity, ColorIds.viewer_gray))
                }

                // The time shown is the last heartbeat plus its latency. For example, a heartbeat
                // at 12:00:00.000 with 300 ms latency prints 12:00:00 after formatting.
                if (DebugLogger.lastHeartbeatMillis() != 0L) {
                    binding.subtitleText.text =
                        "HB: ${DebugLogger.heartbeatLatencyMs()} ms (${timeFormat.format(
                            Date(DebugLogger.lastHeartbeatMillis() + DebugLogger.heartbeatLatencyMs())
                        )})"
                } else {
                    binding.subtitleText.text = "HB: --"
                }

                delay(1000)
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        Logger.logs().removeObserver(logObserver)
    }

    override fun onStart() {
        super.onStart()
        // Registered with this activity as owner, so updates arrive only while it is started.
        Logger.logs().observe(this, logObserver)
    }

    private fun setLogText(text: String) {
        if (!isDestroyed && !isFinishing) {
            binding.emptyText.text = text

            if (autoScroll) {
                // scroll al final cuando cambia el texto
                binding.emptyText.post { scrollToBottom() }
            }
        }
    }

    private fun scrollToBottom() {
        // The child's full height is used as the target y, which is at least the bottom edge, so
        // the view lands at the end.
        val scrollViewHeight = binding.scrollView.getChildAt(0).height
        binding.scrollView.smoothScrollTo(0, scrollViewHeight)
    }

    companion object {
        private fun formatElapsed(startMillis: Long): String {
            // Measured against the server-corrected clock. A start time in the future or equal to
            // now gives 00:00:00.
            val elapsed: Long = ServerTimeSync.getCorrectedCurrentTimeMillis() - startMillis

            if (elapsed <= 0) {
                return "00:00:00"
            }

            // For example, 3,725,000 ms becomes 3725 s and prints 01:02:05. Hours do not wrap at
            // 24, so 90,000 s prints 25:00:00.
            val totalSeconds: Long = elapsed / 1000

            val hours: Long = totalSeconds / 3600
            val minutes: Long = (totalSeconds % 3600) / 60
            val seconds: Long = totalSeconds % 60

            return String.format(Locale.getDefault(), "%02d:%02d:%02d", hours, minutes, seconds)
        }
    }
}
