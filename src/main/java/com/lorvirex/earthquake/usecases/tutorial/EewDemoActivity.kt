/*
 * Hosts the EEW demo screen in a fragment-container layout whose toolbar navigation button
 * finishes the activity, returning to the screen that opened it.
 */
package com.lorvirex.earthquake.usecases.tutorial

import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.WindowCompat
import app.binding.FragmentContainerBinding

class EewDemoActivity : AppCompatActivity() {
    private lateinit var binding: FragmentContainerBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = FragmentContainerBinding.inflate(layoutInflater)
        setContentView(binding.root)
        // Lets the content draw behind the system bars; this activity sets no inset listener,
        // unlike QuickGuideActivity.
        WindowCompat.setDecorFitsSystemWindows(window, false)
        setupNavigation()
    }

    private fun setupNavigation() {
        binding.toolbar.setNavigationOnClickListener { view -> onNavigationClick(this, view) }
    }

    companion object {
        private fun onNavigationClick(activity: EewDemoActivity, view: View) {
            activity.finish()
        }
    }
}
