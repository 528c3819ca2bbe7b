package app.analytics

/**
 * The statistics frameworks the app reports to; StatsManager keeps one tracker per type.
 */
enum class AnalyticsType {
    Mapp,
    Cxense,
    PianoAnalytics,
    MpsAnalytics,
    MpsServer,
    RemoteLog,
}
