/*
 * Hosts the EAS demo screen in a toolbar layout whose navigation button finishes the activity,
 * returning to the screen that launched it.
 */
package com.lorvirex.earthquake.usecases.tutorial

import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.WindowCompat
import app.binding.ToolbarContainerBinding

class EasDemoActivity : AppCompatActivity() {
    private lateinit var binding: ToolbarContainerBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ToolbarContainerBinding.inflate(layoutInflater)
        setContentView(binding.root)
        // Lets the content draw behind the system bars; unlike QuickGuideActivity, this activity
        // installs no inset listener of its own.
        WindowCompat.setDecorFitsSystemWindows(window, false)
        setupNavigation()
    }

    private fun setupNavigation() {
        binding.toolbar.setNavigationOnClickListener { view -> onNavigationClick(this, view) }
    }

    companion object {
        private fun onNavigationClick(activity: EasDemoActivity, view: View) {
            activity.finish()
        }
    }
}
