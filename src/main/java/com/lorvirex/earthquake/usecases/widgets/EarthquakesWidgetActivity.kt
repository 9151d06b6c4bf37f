/*
 * Configuration screen for a home-screen earthquake widget, opened with the widget's id in its
 * intent. It marks the result as cancelled first and closes if no valid id arrived; otherwise it
 * inflates the layout, sets up the toolbar with an apply menu and hosts WidgetSettingsFragment. On
 * apply, it stores the type held by MaterialWidgetSettingsPreference under a key built from the
 * widget id, schedules EarthquakeWidgetWorker and returns RESULT_OK with that id. Leaving any
 * other way keeps the cancelled result.
 */
package com.lorvirex.earthquake.usecases.widgets

import android.appwidget.AppWidgetManager
import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import android.view.View

import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.WindowCompat
import androidx.fragment.app.Fragment

import logging.ErrorLogger
import com.lorvirex.earthquake.core.ApplicationCore
import com.lorvirex.earthquake.provider.widgets.EarthquakeWidgetWorker
import com.lorvirex.earthquake.usecases.settings.preferences.MaterialWidgetSettingsPreference

import com.lorvirex.earthquake.R.id as ViewIds
import com.lorvirex.earthquake.R.menu as MenuIds
import com.lorvirex.earthquake.R.string as StringIds

import databinding.EarthquakesWidgetBinding

import fragments.WidgetSettingsFragment

import settings.AppSettings
import app.preferences.PreferenceKey

class EarthquakesWidgetActivity : AppCompatActivity() {

    // Variables
    private lateinit var binding: EarthquakesWidgetBinding
    /**
     * Replaced in onCreate before use. For example, id 42 gives the stored key
     * "widget_preference_id_42".
     */
    private var widgetId: Int = 0

    // Functions
    private fun initViews() {
        // Set active binding
        binding.toolbar
                .apply {
                    // Set title
                    this.setTitle(this@EarthquakesWidgetActivity.resources.getString(StringIds.widget_title))

                    // Set menu
                    this@EarthquakesWidgetActivity.menuInflater.inflate(MenuIds.menu_widget, menu)

                    // Set back button
                    this.setNavigationOnClickListener { onNavigationClick(it) }

                    // Set menu click
                    this.setOnMenuItemClickListener { onMenuItemClick(it) }
                }

        // Inflate content fragment
        val fragment = WidgetSettingsFragment().apply {
            // The key string of TEST_NOTIFICATIONS_ENABLED is handed to the fragment under
            // ACTIVITY_DETAIL_TYPE_EXTRA_KEY.
            val argument = Bundle()
            argument.putString(ACTIVITY_DETAIL_TYPE_EXTRA_KEY, PreferenceKey.TEST_NOTIFICATIONS_ENABLED.key)
            this.arguments = argument
        }

        this.showFragment(fragment)
    }

    /**
     * Finishing here keeps the RESULT_CANCELED set in onCreate.
     */
    private fun onNavigationClick(view: View) {
        // Close activity
        this.finish()
    }

    /**
     * Every item is reported as handled, though only action_apply does anything.
     */
    private fun onMenuItemClick(item: MenuItem): Boolean {
        // Apply update
        if (item.itemId == ViewIds.action_apply) {
            this.confirmWidgetSelection()
        }

        // Consume click
        return true
    }

    /**
     * The preference is saved before the context check. If the context is null, the type is stored
     * but no work is scheduled, the result stays cancelled and the activity stays open.
     */
    private fun confirmWidgetSelection() {
        // Save selected widget type
        AppSettings.setPreferenceString(
                "widget_preference_id_" + this.widgetId,
                MaterialWidgetSettingsPreference.getSelectedWidgetType().key, this)

        // Trigger update
        val context = ApplicationCore.mainApplicationContext ?: run {
            ErrorLogger.logError(Exception("WidgetActivitySession.mainApplicationContext cannot be null."))
            return
        }
        EarthquakeWidgetWorker.scheduleWidgetWork(context)

        // Set result
        val intent = Intent()
        // The widget host matches the result to the widget through this id extra.
        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, this.widgetId)
        this.setResult(RESULT_OK, intent)

        // Finish activity
        this.finish()
    }

    // Show/hide content
    private fun showFragment(showFragment: Fragment) {
        // Check if activity is active or do nothing
        if (!this.isDestroyed && !this.isFinishing) {
            // Replace content
            this.supportFragmentManager.beginTransaction().run {
                // Replace removes any fragment already in the container.
                replace(ViewIds.fragment_container, showFragment)
                // The commit is not immediate; the transaction runs later on the main thread.
                commit()
            }
        }
    }

    // Overrides
    override fun onCreate(savedInstanceState: Bundle?) {
        // The cancelled result is set right after base setup. This way the early exit below, the
        // back arrow, or a failed context lookup all report cancellation.
        super.onCreate(savedInstanceState)

        // Set Canceled
        this.setResult(RESULT_CANCELED)

        // Get widget ID
        this.widgetId = intent
                ?.extras
                ?.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID) ?: AppWidgetManager.INVALID_APPWIDGET_ID

        // Missing extras or a missing id both end up as INVALID_APPWIDGET_ID through the default
        // value and the elvis operator.
        if (this.widgetId == AppWidgetManager.INVALID_APPWIDGET_ID) {
            // Close application
            this.finish()

            // Returning skips the binding, so the lateinit binding stays uninitialised and
            // initViews must not run.
            return
        }

        // Inflate binding
        this.binding = EarthquakesWidgetBinding.inflate(this.layoutInflater)

        // Set content view
        this.setContentView(this.binding.root)

        // Register fullscreen
        WindowCompat.setDecorFitsSystemWindows(this.window, false)

        // Initialize views
        this.initViews()
    }

    // Companion object
    companion object {
        // Variables
        private const val ACTIVITY_DETAIL_TYPE_EXTRA_KEY =
                "com.lorvirex.earthquake.usecases.settings.ACTIVITY_DETAIL_TYPE_EXTRA"
    }
}
