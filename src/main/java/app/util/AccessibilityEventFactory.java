/*
 * Returns a newly constructed AccessibilityEvent on every call, never a shared instance.
 */
package app.util;

import android.view.accessibility.AccessibilityEvent;

public abstract class AccessibilityEventFactory {
  public static AccessibilityEvent create() {
    return new AccessibilityEvent();
  }
}
