/*
 * Sends the four issue download events to the server by scheduling one background work request per
 * event through WorkManager. Each event type maps to a fixed event name, and the work is enqueued
 * under a name built from that event name and the issue id.
 */
package stats

import androidx.work.ExistingWorkPolicy
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
import at.apa.pdfwlclient.data.workmanager.StatsEventWorker
import app.analytics.AnalyticsType
import app.config.AppConfig
import app.config.PreferencesHelper
import app.stats.StatsEventData
import app.stats.StatsEventType
import app.stats.StatsTrackerBase
import app.util.logVerbose
import timber.log.Timber

class StatsEventLogger(private val assetsHelper: AppConfig,
                       private val preferencesHelper: PreferencesHelper,
                       private val workManager: WorkManager) : StatsTrackerBase(), StatsEventListener {

  override val source: AnalyticsType = AnalyticsType.MpsServer

  /**
   * Delegates explicitly to StatsEventListener's default, so the supported set is exactly the four
   * download events.
   */
  override fun getSupportedEvents(): Set<StatsEventType> {
    return super<StatsEventListener>.getSupportedEvents()
  }

  override fun isEnabled() = true

  override fun getStatsTracker(): StatsTrackerBase = this

  override fun onIssueDownloadBegins(statsEventData: StatsEventData) {
    logStatsEvent(statsEventData)
  }

  override fun onIssueDownloadEnds(statsEventData: StatsEventData) {
    logStatsEvent(statsEventData)
  }

  override fun onIssueBackgroundDownloadBegins(statsEventData: StatsEventData) {
    logStatsEvent(statsEventData)
  }

  override fun onIssueBackgroundDownloadEnds(statsEventData: StatsEventData) {
    logStatsEvent(statsEventData)
  }

  private fun logStatsEvent(statsEventData: StatsEventData) {
    // Any other event type maps to null, and nothing is scheduled for it.
    val eventType = when (statsEventData.type) {
      StatsEventType.IssueDownloadBegins -> "ISSUE_DOWNLOAD_BEGIN"
      StatsEventType.IssueDownloadEnds -> "ISSUE_DOWNLOAD_END"
      StatsEventType.IssueBackgroundDownloadBegins -> "ISSUE_BG_DOWNLOAD_BEGIN"
      StatsEventType.IssueBackgroundDownloadEnds -> "ISSUE_BG_DOWNLOAD_END"
      else -> null
    }

    if (eventType != null) {
      val workName = StatsEventWorker.createWorkName(eventType, statsEventData.issueId)

      logVerbose(Timber, "Stats -> ${source.name} -> logIssueDownloadStatus with worker (work: $workName) for ${statsEventData.type}")

      // REPLACE means that a new event producing the same work name replaces pending work under
      // that name, so at most one request per name is queued.
      val workPolicy = ExistingWorkPolicy.REPLACE
      // The result is cast because enqueueUniqueWork takes a OneTimeWorkRequest. Any other request
      // type would throw ClassCastException here.
      val work = StatsEventWorker.scheduleJob(eventType, statsEventData.issueId) as OneTimeWorkRequest
      workManager.enqueueUniqueWork(workName, workPolicy, work)
    }
  }
}
