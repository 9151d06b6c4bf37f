/*
 * Accessibility service that only writes each received event to the debug log. Interruptions are
 * ignored, and the companion object holds nothing.
 */
package com.lorvirex.earthquake.provider.accessibility

import android.accessibilityservice.AccessibilityService
import android.view.accessibility.AccessibilityEvent
import push.DebugLogger

class AppAccessibilityService : AccessibilityService() {
	
	companion object {
	}
	
	override fun onAccessibilityEvent(event: AccessibilityEvent?) {
		DebugLogger.v("AppAccessibilityService.onAccessibilityEvent.event=$event")
	}
	
	override fun onInterrupt() {
	}
	
}
