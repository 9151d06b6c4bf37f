/*
 * Opens a settings page and routes view deep links to a settings detail screen. Both onCreate and
 * onNewIntent pass the intent to handleIntent, so a link opens a detail screen whether the
 * activity is new or already running. handleIntent checks the action, host and path, then
 * openDetail picks the activity from the screen segment and forwards the detail type as an extra.
 */
package com.lorvirex.earthquake.usecases.settings

import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import app.binding.FragmentHostBinding
import com.lorvirex.earthquake.R.string as StringRes
import insets.EdgeToEdgeHelper
import com.lorvirex.earthquake.usecases.settings.detail.SettingsDetailActivity
import com.lorvirex.earthquake.usecases.settings.detail.two_state_preferences.SwitchDetailActivity

class SettingsActivity : AppCompatActivity() {

    private lateinit var binding: FragmentHostBinding

    private fun handleIntent(intent: Intent?) {
        if (intent == null || intent.action != Intent.ACTION_VIEW || intent.data == null) {
            return
        }

        // Expected path like: "/app/settings/detail/eew", which directly corresponds to
        // page -> detail -> detail_type
        val data = intent.data!!
        val host = data.host
        val path = data.path
        val segments = data.pathSegments

        // Links for any other host are ignored.
        if (host != resources.getString(StringRes.DEEP_LINK_HOST)) return
        if (path == null || segments.isEmpty()) return
        // This is a substring test, so the prefix may appear anywhere in the path.
        if (!path.contains("/app/settings")) return

        // For "/app/settings/detail/eew" the segments are app, settings, detail, eew, so index 3
        // gives "eew" and index 2 gives "detail"; a shorter path returns here.
        val detailType = segments.getOrNull(3) ?: return
        val screen = segments.getOrNull(2) ?: return
        openDetail(screen, detailType)
    }

    private fun openDetail(screen: String, detailType: String) {
        // Any screen value other than "detail" or "two_state" opens nothing.
        if (screen == "detail") {
            val intent = Intent(this, SettingsDetailActivity::class.java)
                .putExtra("com.lorvirex.earthquake.usecases.settings.ACTIVITY_DETAIL_TYPE_EXTRA", detailType)
            startActivity(intent)
        } else if (screen == "two_state") {
            val intent = Intent(this, SwitchDetailActivity::class.java)
                .putExtra("com.lorvirex.earthquake.usecases.settings.ACTIVITY_DETAIL_TYPE_EXTRA", detailType)
            startActivity(intent)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        binding = FragmentHostBinding.inflate(layoutInflater)
        setContentView(binding.root)
        EdgeToEdgeHelper.setEdgeToEdge(window, false)

        handleIntent(intent)
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        handleIntent(intent)
    }

    companion object
}
