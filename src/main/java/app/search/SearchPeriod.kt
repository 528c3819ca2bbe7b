/*
 * Named time spans a search can cover, from last week to all.
 */
package app.search

enum class SearchPeriod {
    LAST_WEEK,
    LAST_MONTH,
    LAST_QUARTER,
    LAST_YEAR,
    ALL
}
