/*
 * Forwards messages to android.util.Log; callers such as StatisticsTracker read isEnabled, and
 * these methods do not check it.
 */
package app.statistics

import android.util.Log

class Logger2 {
    var isEnabled = true

    fun debug(tag: String, message: String) { Log.d(tag, message) }

    fun error(tag: String, message: String, throwable: Throwable) { Log.e(tag, message, throwable) }

    fun warn(tag: String, message: String) { Log.w(tag, message) }
}
