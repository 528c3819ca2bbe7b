package stats

import app.stats.NavigationTarget
import app.stats.StatsEventType

/**
 * By default a listener gets the four issue download begin/end events, foreground and background.
 */
interface StatsEventListener : NavigationTarget {

  override fun getSupportedEvents(): Set<StatsEventType> {
    return setOf(
        StatsEventType.IssueDownloadBegins,
        StatsEventType.IssueDownloadEnds,
        StatsEventType.IssueBackgroundDownloadBegins,
        StatsEventType.IssueBackgroundDownloadEnds
    )
  }
}
