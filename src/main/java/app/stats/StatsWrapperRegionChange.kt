/*
 * Holds a region change stats event with the region shortcut string.
 */
package app.stats

data class StatsWrapperRegionChange(
    override val statsEvent: StatsEventType,
    val regionShortCut: String
) : StatsWrapper()
