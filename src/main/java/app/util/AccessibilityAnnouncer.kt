/*
 * Makes screen readers speak a given text by sending a TYPE_ANNOUNCEMENT accessibility event
 * through the system AccessibilityManager.
 */
package app.util

import android.content.Context
import android.os.Build
import android.view.accessibility.AccessibilityEvent
import android.view.accessibility.AccessibilityManager

object AccessibilityAnnouncer {

    @Suppress("DEPRECATION")
    fun announce(context: Context, announcementText: String) {
        // Nothing is sent when the manager is missing or accessibility is off;
        // sendAccessibilityEvent throws if it is called while accessibility is disabled.
        val accessibilityManager = context.getSystemService(Context.ACCESSIBILITY_SERVICE) as AccessibilityManager?
        if (accessibilityManager != null && accessibilityManager.isEnabled) {
            // AccessibilityEvent.obtain() is deprecated from API 30 on
            val accessibilityEvent: AccessibilityEvent = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) AccessibilityEventFactory.create() else AccessibilityEvent.obtain();
            accessibilityEvent.eventType = AccessibilityEvent.TYPE_ANNOUNCEMENT;
            accessibilityEvent.text.add(announcementText);
            accessibilityManager.sendAccessibilityEvent(accessibilityEvent);
        }
    }
}
