/*
 * Shows a premium dashboard screen. It inflates a view binding, draws the layout edge to edge with
 * bottom padding for the system bars, and fills in the title and summary from remote config. It
 * renders each registered feature except ALWAYS_ON and wires clicks to two info dialogs, closing
 * the screen, and the store purchase flow. A lifecycle-bound coroutine loops: it measures
 * reachability latency on the IO dispatcher, updates the latency views with a rating, then waits
 * one second. The binding must be assigned before applyWindowInsets and setupContent run, because
 * both read it.
 */
package com.lorvirex.earthquake.usecases.premium

import android.content.res.ColorStateList
import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat
import androidx.lifecycle.lifecycleScope
import com.lorvirex.earthquake.R
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import app.binding.DetailBinding
import featureui.FeatureRenderer
import features.FeatureId
import features.FeatureRegistry
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import premium.StoreProviderSession
import remoteconfig.RemoteConfigHelper
import remoteconfig.UiStringKey
import java.net.InetAddress
import java.util.concurrent.CancellationException

class PremiumDashboardActivity : AppCompatActivity() {

    companion object

    /**
     * Assigned first thing in onCreate. Reading it before that throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var binding: DetailBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = DetailBinding.inflate(layoutInflater)
        setContentView(binding.root)
        // Lets content draw behind the system bars. The inset listener below then adds bottom
        // padding so the last views are not hidden under the navigation bar.
        WindowCompat.setDecorFitsSystemWindows(window, false)
        applyWindowInsets()
        setupContent()
    }

    private fun applyWindowInsets() {
        ViewCompat.setOnApplyWindowInsetsListener(binding.root) { view, insets ->
            val bottom = insets.getInsets(WindowInsetsCompat.Type.systemBars()).bottom
            // Keeps the current left, top and right padding and sets only the bottom to the system
            // bar inset. It assigns the value rather than adding to it, so repeated inset
            // dispatches do not make the padding grow.
            view.run { setPadding(paddingLeft, paddingTop, paddingRight, bottom) }
            // Returns the insets unconsumed so child views can still react to them.
            insets
        }
    }

    private fun setupContent() {
        binding.title.text      = RemoteConfigHelper.getString(UiStringKey.PREMIUM_DASHBOARD_TITLE)
        binding.summary.text    = RemoteConfigHelper.getString(UiStringKey.PREMIUM_DASHBOARD_SUMMARY)

        binding.icon.setOnClickListener      { dialog: View -> showPremiumDialog(dialog) }

        binding.thumbnail.setOnClickListener { dialog: View -> showStatusDialog(dialog) }

        val features = FeatureRegistry.featuresFor(this)
        for(item in features){
            // Skips any item whose id matches ALWAYS_ON. Every other item is rendered into
            // listContainer in the order the registry returns them.
            if(item.id == FeatureId.ALWAYS_ON.id) continue
            FeatureRenderer.render(binding.listContainer, item)
        }

        binding.toolbar.setNavigationOnClickListener{ v: View -> onBackClicked(v) }

        binding.actionButton.setOnClickListener{ v: View -> onNavigateClicked(v) }

        // Measures the server latency once per second and shows it with a rating
        lifecycleScope.launch {
            // lifecycleScope cancels this coroutine when the activity is destroyed. The isActive
            // check and the delay both let the loop stop then.
            while (isActive) {
                // Suspends until the lookup and reachability check finish, which can take up to
                // five seconds. A full cycle is therefore that time plus the one-second delay.
                val ping = measurePing()
                withContext(Dispatchers.Main) {
                    binding.progressIndicator.visibility = View.GONE
                    binding.description.visibility = View.VISIBLE

                    // A null result shows as "-- ms".
                    binding.label.text = "${ping ?: "--"} ms"
                    if (ping != null) {
                        binding.description.text = getString(R.string.geolocation_ok)
                        binding.description.setTextColor(ContextCompat.getColor(this@PremiumDashboardActivity, R.color.geolocation_ok))
                        binding.label.setTextColor(ContextCompat.getColor(this@PremiumDashboardActivity, R.color.geolocation_data))
                        // The bounds are inclusive: 250 gives excellent, 251 gives good, 3000
                        // gives regular and 3001 gives bad. Excellent and good differ only in
                        // text, not in colour.
                        if(ping <= 250) {
                            binding.caption.text = getString(R.string.ping_excellent)
                            binding.caption.setTextColor(ContextCompat.getColor(this@PremiumDashboardActivity, R.color.geolocation_ok))
                            binding.badge.imageTintList = ColorStateList.valueOf(ContextCompat.getColor(this@PremiumDashboardActivity, R.color.geolocation_ok))
                        } else if(ping <= 500) {
                            binding.caption.text = getString(R.string.ping_good)
                            binding.caption.setTextColor(ContextCompat.getColor(this@PremiumDashboardActivity, R.color.geolocation_ok))
                            binding.badge.imageTintList = ColorStateList.valueOf(ContextCompat.getColor(this@PremiumDashboardActivity, R.color.geolocation_ok))
                        } else if(ping <= 3000) {
                            binding.caption.text = getString(R.string.ping_regular)
                            binding.caption.setTextColor(ContextCompat.getColor(this@PremiumDashboardActivity, R.color.magnitude_yellow))
                            binding.badge.imageTintList = ColorStateList.valueOf(ContextCompat.getColor(this@PremiumDashboardActivity, R.color.magnitude_yellow))
                        } else {
                            binding.caption.text = getString(R.string.ping_bad)
                            binding.caption.setTextColor(ContextCompat.getColor(this@PremiumDashboardActivity, R.color.geolocation_failed))
                            binding.badge.imageTintList = ColorStateList.valueOf(ContextCompat.getColor(this@PremiumDashboardActivity, R.color.geolocation_failed))
                        }
                    } else {
                        // Used when the host could not be resolved or reached. Both description
                        // and caption then show the detecting text.
                        binding.description.text = getString(R.string.geolocation_detecting)
                        binding.description.setTextColor(ContextCompat.getColor(this@PremiumDashboardActivity, R.color.geolocation_failed))
                        binding.label.setTextColor(ContextCompat.getColor(this@PremiumDashboardActivity, R.color.geolocation_cord))
                        binding.caption.text = getString(R.string.geolocation_detecting)
                        binding.caption.setTextColor(ContextCompat.getColor(this@PremiumDashboardActivity, R.color.geolocation_cord))
                        binding.badge.imageTintList = ColorStateList.valueOf(ContextCompat.getColor(this@PremiumDashboardActivity, R.color.geolocation_cord))
                    }
                }
                delay(1000)
            }
        }
    }

    // Round-trip time in ms, or null when the host is unreachable or lookup fails
    private suspend fun measurePing(): Long? = withContext(Dispatchers.IO) {
        try {
            // Reads the host from the "ping.host" system property and falls back to the default
            // otherwise. Name resolution can block, which is one reason this runs on the IO
            // dispatcher.
            val inet = InetAddress.getByName(System.getProperty("ping.host", "endpoint.example"))

            // The timing covers only the isReachable call, not the host lookup above it.
            val start = System.currentTimeMillis()
            // Blocks for at most 5000 ms and returns false if no reply arrives in that time.
            // Values from 3001 up to about this timeout therefore fall into the bad band.
            val reachable = inet.isReachable(5000)
            val end = System.currentTimeMillis()

            if (reachable) end - start else null
        } catch (e: Exception) {
            // Rethrows cancellation so stopping the coroutine is not turned into a null reading.
            if (e is CancellationException) throw e
            null
        }
    }

    private fun showPremiumDialog(view: View) {
        // The OK button has a null listener, so pressing it just dismisses the dialog.
        MaterialAlertDialogBuilder(this@PremiumDashboardActivity)
            .setIcon(R.mipmap.ic_launcher_premium_foreground)
            .setTitle(resources.getString(R.string.premium_status_title))
            .setMessage(resources.getString(R.string.premium_status_description))
            .setPositiveButton(resources.getString(R.string.ok), null)
            .show()
    }
    private fun showStatusDialog(view: View) {
        // Same dialog shape as showPremiumDialog, with a different icon and strings.
        MaterialAlertDialogBuilder(this@PremiumDashboardActivity)
            .setIcon(R.mipmap.ic_launcher_premium)
            .setTitle(resources.getString(R.string.premium_status_description_title))
            .setMessage(resources.getString(R.string.premium_status_description_content))
            .setPositiveButton(resources.getString(R.string.ok), null)
            .show()
    }

    private fun onBackClicked(view: View){
        // Finishing the activity leads to its destruction, which cancels the latency loop through
        // lifecycleScope.
        finish()
    }

    private fun onNavigateClicked(view: View){
        // Hands the purchase flow to StoreProviderSession, passing this activity.
        StoreProviderSession.startIapActivity(this@PremiumDashboardActivity)
    }

}
