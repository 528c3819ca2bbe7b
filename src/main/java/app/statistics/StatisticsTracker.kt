/*
 * Process-wide logging entry point that drops messages while disabled and otherwise forwards them
 * to one Logger2, adding a fixed tracker prefix to debug and warn text.
 */
package app.statistics

object StatisticsTracker {

    private var logger = Logger2()

    fun debug(tag: String, message: String) { if (isEnabled) logger.debug(tag, "ApaStatisticsTracker -> $message") }
    fun error(tag: String, message: String, throwable: Throwable) { if (isEnabled) logger.error(tag, message, throwable) }
    /**
     * Backed by the logger's flag, so setting it here or on the logger changes the same state.
     */
    var isEnabled: Boolean
        get() = logger.isEnabled
        set(v) { logger.isEnabled = v }
    fun warn(tag: String, message: String) { if (isEnabled) logger.warn(tag, "ApaStatisticsTracker -> $message") }
}
