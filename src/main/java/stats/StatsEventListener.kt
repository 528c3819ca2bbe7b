/*
 * Default contract for stats trackers that handle only the issue download begin and end events,
 * foreground and background, and whose initialize just returns their tracker.
 */
package stats

import app.stats.NavigationTarget
import app.stats.StatsEventType
import app.analytics.AnalyticsType
import app.stats.StatsTrackerBase

interface StatsEventListener : NavigationTarget {

  override fun getSupportedEvents(): Set<StatsEventType> {
    return setOf(
        StatsEventType.IssueDownloadBegins,
        StatsEventType.IssueDownloadEnds,
        StatsEventType.IssueBackgroundDownloadBegins,
        StatsEventType.IssueBackgroundDownloadEnds
    )
  }

  /**
   * The tracker's analytics type, used in its log prefixes.
   */
  val source: AnalyticsType

  /**
   * May return null, and initialize returns whatever this gives.
   */
  fun getStatsTracker(): StatsTrackerBase?

  override fun initialize() = getStatsTracker()
}
