/*
 * Holds a widget stats event with the widget name and an optional URL.
 */
package app.stats

data class StatsWrapperWidget(
        override val statsEvent: StatsEventType,
        val widgetName: String,
        val url: String? = null
) : StatsWrapper()
