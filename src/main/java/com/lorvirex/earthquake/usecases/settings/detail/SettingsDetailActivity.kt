/*
 * Shows one settings detail screen picked by a string read from the launching intent in onCreate.
 * On each onResume, setupToolbar sets a matching title and replaces the content frame with a
 * DetailPreferencesFragment whose arguments carry that same string; an unknown type gets the
 * generic title and no fragment. Two document-picker launchers let the user pick a custom sound.
 * Each picked URI goes through isValidSoundUri, which checks the clip's length and moves the
 * persisted read permission over to it; only after that does the launcher save the URI in
 * PreferenceStore and show a toast.
 */
package com.lorvirex.earthquake.usecases.settings.detail

import android.app.Activity
import android.content.Intent
import android.media.MediaMetadataRetriever
import android.net.Uri
import android.os.Bundle
import android.widget.Toast
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import app.binding.ToolbarFrameBinding
import app.preferences.PreferenceKey
import app.preferences.PreferenceStore
import app.resources.ColorResourceIds
import com.lorvirex.earthquake.R.string as StringRes
import app.settings.detail.DetailPreferencesFragment
import insets.EdgeToEdgeHelper

class SettingsDetailActivity : AppCompatActivity() {
    /**
     * SETTINGS_DETAIL_TYPE_EXTRA is used both to read the incoming intent extra and to pass the
     * type to the fragment, and SwitchDetailActivity declares the same string.
     */
    companion object {
        private const val SETTINGS_DETAIL_TYPE_EXTRA =
            "com.lorvirex.earthquake.usecases.settings.ACTIVITY_DETAIL_TYPE_EXTRA"
        private const val notificationsDetailType = "notifications"
        private const val accessibilityDetailType = "accessibility"
        private const val eewDetailType = "eew"

        /**
         * Accepts the sound only if its duration lies within the given bounds; on success the
         * previously selected sound's read permission is released and the new one is persisted.
         */
        fun isValidSoundUri(
            activity: Activity,
            uri: Uri,
            isDefaultSoundOnly: Boolean,
            maxLength: Long = 6*1000,
            minLength: Long = 500,
        ): Boolean {
            try {
                // If this first descriptor comes back null, the block is skipped and the method
                // returns false further down. Any exception, such as a missing file or a denied
                // read, is caught at the end and also yields false.
                activity.contentResolver.openFileDescriptor(uri, "r")?.use { descriptor ->
                    val mmr = MediaMetadataRetriever()
                    // The retriever reads through a second descriptor from
                    // openAssetFileDescriptor, not the one held by use above.
                    mmr.setDataSource(activity.contentResolver.openAssetFileDescriptor(uri, "r")?.fileDescriptor)
                    // The duration comes back as a millisecond string. A missing or non-numeric
                    // value becomes null and is treated as a rejection below.
                    val duration = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)?.toLongOrNull()
                    mmr.release()

                    // The range is inclusive. With the defaults 500..6000, a 6000 ms clip passes
                    // and 6001 ms fails. A null duration makes let return null, which is not true,
                    // so the sound is rejected.
                    if(duration?.let { it in minLength..maxLength } != true) {
                        return false
                    }
                    else {
                        // The flag picks whose old permission is dropped: the stored
                        // minor-earthquake URI when true, the stored alert URI otherwise.
                        if(isDefaultSoundOnly){
                            val oldSelection = PreferenceStore.getString(
                                PreferenceKey.MINOR_EARTHQUAKES_SOUND_SELECTION_URI,
                                ""
                            )
                            if(oldSelection.isNotEmpty()) {
                                // Releasing may fail if the permission is no longer held;
                                // runCatching swallows that so the new selection still goes
                                // through.
                                runCatching {
                                    activity.contentResolver.releasePersistableUriPermission(
                                        Uri.parse(oldSelection),
                                        Intent.FLAG_GRANT_READ_URI_PERMISSION
                                    )
                                }
                            }
                        }
                        else {
                            val oldSelection = PreferenceStore.getString(
                                PreferenceKey.ALERT_SOUND_SELECTION_URI,
                                ""
                            )
                            if(oldSelection.isNotEmpty()) {
                                runCatching {
                                    activity.contentResolver.releasePersistableUriPermission(
                                        Uri.parse(oldSelection),
                                        Intent.FLAG_GRANT_READ_URI_PERMISSION
                                    )
                                }
                            }
                        }

                        // The persisted grant keeps the URI readable across restarts. It is taken
                        // after the release, so reselecting the same URI releases and then
                        // re-takes it. This method does not save the URI; the caller does that on
                        // true.
                        activity.contentResolver.takePersistableUriPermission(uri, Intent.FLAG_GRANT_READ_URI_PERMISSION)

                        return true
                    }
                }
                // Reached only when openFileDescriptor returned null.
                return false
            } catch (e: Exception) {
                return false
            }
        }
    }

    private lateinit var binding: ToolbarFrameBinding

    /**
     * Recomputed on every access from detailType. An empty or unrecognised type falls back to the
     * generic settings title.
     */
    private val titleText: String
        get() = when(detailType) {
            notificationsDetailType -> resources.getString(StringRes.notificationsTitle)
            accessibilityDetailType -> resources.getString(StringRes.accessibilityTitle)
            eewDetailType -> resources.getString(StringRes.eewTitle)
            PreferenceKey.ALERT_SOUND_SELECTION.key -> resources.getString(StringRes.alertSoundSelectionTitle)
            PreferenceKey.MINOR_EARTHQUAKES_SOUND_SELECTION.key -> resources.getString(StringRes.minorEarthquakesSoundSelectionTitle)
            PreferenceKey.SEMAPHORE_WIDGETS.key -> resources.getString(StringRes.semaphoreWidgetsTitle)
            else -> resources.getString(StringRes.settingsTitle)
        }

    /**
     * Stays empty until onCreate reads the extra, and an empty value matches no branch below.
     */
    private var detailType: String = ""
        get() = field

    /**
     * Registered as a property initializer, so registration happens during construction, before
     * the activity is started, as the Activity Result API requires. Uses the default 500..6000 ms
     * bounds and the minor-earthquake permission slot.
     */
    val minorSoundLauncher = registerForActivityResult(
        ActivityResultContracts.OpenDocument()
    ) { uri ->
        uri?.let {
            if(isValidSoundUri(this, it, true)) {
                PreferenceStore.putString(PreferenceKey.MINOR_EARTHQUAKES_SOUND_SELECTION_URI, it.toString())
                Toast.makeText(this, resources.getString(StringRes.soundSelectionSaved), Toast.LENGTH_LONG).show()
            }
            else {
                Toast.makeText(this, resources.getString(StringRes.soundSelectionRejected), Toast.LENGTH_LONG).show()
            }
        }
    }

    /**
     * Alert sounds must last 9500..65000 ms, so a 10 s clip is accepted and a 5 s one is rejected.
     * The flag false makes the validator release the old alert URI permission.
     */
    val alertSoundLauncher = registerForActivityResult(
        ActivityResultContracts.OpenDocument()
    ) { uri ->
        uri?.let {
            if(isValidSoundUri(
                    this,
                    uri,
                    false,
                    65000,
                    9500
                )) {
                PreferenceStore.putString(PreferenceKey.ALERT_SOUND_SELECTION_URI, it.toString())
                Toast.makeText(this, resources.getString(StringRes.soundSelectionSaved), Toast.LENGTH_LONG).show()
            }
            else {
                Toast.makeText(this, resources.getString(StringRes.soundSelectionRejected), Toast.LENGTH_LONG).show()
            }
        }
    }

    /**
     * Every recognised type yields the same fragment class; only the argument string differs, and
     * that string always equals detailType. Unknown types return null.
     */
    private fun createFragment(): Fragment? {
        return when(detailType) {
            eewDetailType -> {
                val fragment = DetailPreferencesFragment()
                val bundle = Bundle()
                bundle.putString(SETTINGS_DETAIL_TYPE_EXTRA, eewDetailType)
                fragment.arguments = bundle
                fragment
            }
            notificationsDetailType -> {
                val fragment = DetailPreferencesFragment()
                val bundle = Bundle()
                bundle.putString(SETTINGS_DETAIL_TYPE_EXTRA, notificationsDetailType)
                fragment.arguments = bundle
                fragment
            }
            accessibilityDetailType -> {
                val fragment = DetailPreferencesFragment()
                val bundle = Bundle()
                bundle.putString(SETTINGS_DETAIL_TYPE_EXTRA, accessibilityDetailType)
                fragment.arguments = bundle
                fragment
            }
            PreferenceKey.ALERT_SOUND_SELECTION.key -> {
                val fragment = DetailPreferencesFragment()
                val bundle = Bundle()
                bundle.putString(SETTINGS_DETAIL_TYPE_EXTRA, PreferenceKey.ALERT_SOUND_SELECTION.key)
                fragment.arguments = bundle
                fragment
            }
            PreferenceKey.MINOR_EARTHQUAKES_SOUND_SELECTION.key -> {
                val fragment = DetailPreferencesFragment()
                val bundle = Bundle()
                bundle.putString(SETTINGS_DETAIL_TYPE_EXTRA, PreferenceKey.MINOR_EARTHQUAKES_SOUND_SELECTION.key)
                fragment.arguments = bundle
                fragment
            }
            PreferenceKey.SEMAPHORE_WIDGETS.key -> {
                val fragment = DetailPreferencesFragment()
                val bundle = Bundle()
                bundle.putString(SETTINGS_DETAIL_TYPE_EXTRA, PreferenceKey.SEMAPHORE_WIDGETS.key)
                fragment.arguments = bundle
                fragment
            }
            else -> {
                null
            }
        }
    }

    private fun showFragment(fragment: Fragment) {
        // Skips the transaction once the activity is finishing or destroyed.
        if(isDestroyed || isFinishing) return

        supportFragmentManager.beginTransaction().apply {
            // replace rather than add, so each onResume swaps in a fresh fragment instead of
            // stacking one per resume.
            replace(ColorResourceIds.frame_content, fragment)
            commit()
        }
    }

    private fun setupToolbar() {
        binding.toolbar.apply {
            title = titleText
            setNavigationOnClickListener {
                finish()
            }
        }

        // With no fragment for this type, the method returns after the toolbar is set, leaving the
        // frame empty.
        showFragment(createFragment() ?: return)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ToolbarFrameBinding.inflate(layoutInflater)
        setContentView(binding.root)
        EdgeToEdgeHelper.applyEdgeToEdge(window, false)
        // A missing extra or missing extras bundle both become "", which shows the generic title
        // and no fragment.
        detailType = intent.extras?.getString(SETTINGS_DETAIL_TYPE_EXTRA, "") ?: ""
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, so returning to this screen rebuilds the title and recreates the
        // fragment each time.
        setupToolbar()
    }
}
