/*
 * Base for timed stats events; it records the creation time and a mutable progress value.
 */
package app.stats

sealed class TimedStatsWrapper : StatsWrapper() {
    /**
     * Epoch milliseconds, captured when each instance is constructed.
     */
    val createdAt: Long = System.currentTimeMillis()
    var progressValue: Double = 0.0
}
