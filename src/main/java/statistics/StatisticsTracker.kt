package statistics

import app.di.getModules
import at.apa.statistictracker.data.model.statisticevent.MpsStatisticEvent
import at.apa.statistictracker.data.model.statisticevent.StatisticEvent
import app.configuration.AppConfiguration
import kotlin.time.DurationUnit
import kotlin.time.toDuration
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import app.statistics.StatisticsTracker as Logger
import org.koin.core.context.GlobalContext
import org.koin.core.context.startKoin
import org.koin.core.context.stopKoin
import app.session.SessionStore
import periodic.startPeriodic
import userproperty.UserProperty
import app.statistics.StatisticsRepository

/**
 * The [StatisticsTracker] is responsible for managing the tracked events.
 *
 * The library allows an application to track [StatisticEvent]s (see [trackStatisticEvent]).
 * [MpsStatisticEvent]s that are too short or too long are discarded.
 *
 * Moreover, developers are allowed to track so called user properties (see [setUserProperty]).
 *
 * While the tracker is started (see [start]), the stored events are dispatched periodically to the backend.
 *
 * @property configuration The [AppConfiguration] containing the configuration parameter for the tracker.
 */
class StatisticsTracker(
  private val configuration: AppConfiguration
) {
  private val repository: StatisticsRepository
  private val scheduler: SessionStore

  init {
    // Koin's context is global. Stopping it first lets a second tracker replace the modules
    // instead of failing because Koin is already started.
    stopKoin()
    startKoin {
      modules(getModules(configuration))
    }
    Logger.isEnabled = configuration.isEnabled
    Logger.debug(TAG, "Initializing  ApaStatisticsTracker")

    // Resolved from the modules built from this configuration, so this must come after startKoin.
    repository = GlobalContext.get().get()
    scheduler = GlobalContext.get().get<SessionStore>()
  }

  /**
   * Non-null exactly while started. start() and stop() keep this.
   */
  private var dispatchJob: Job? = null

  /**
   * Determines whether the event should be discarded.
   */
  private fun shouldDiscardEvent(statisticEvent: MpsStatisticEvent): Boolean {
    // Discard events which are too long
    if (statisticEvent.duration() != null && statisticEvent.duration()!! >= MAX_DURATION) {
      Logger.debug(TAG, "Event " + statisticEvent.name() + " is too long, " + MAX_DURATION + " seconds or more")
      return true
    }

    // A missing duration counts as too short. For example, 2 seconds is discarded and 3 is kept.
    if (statisticEvent.name() == "TimedPresentPDFPage") {
      if (statisticEvent.duration() == null || statisticEvent.duration()!! < MIN_DURATION_PDF) {
        Logger.debug(TAG, "Event " + statisticEvent.name() + " will not be sent, duration: " + statisticEvent.duration() + " is shorter than $MIN_DURATION_PDF")
        return true
      }
    }

    // Both article events share the 5-second minimum. A missing duration counts as too short.
    if (statisticEvent.name() == "TimedPresentArticleInPDF" || statisticEvent.name() == "TimedPresentArticle") {
      if (statisticEvent.duration() == null || statisticEvent.duration()!! < MIN_DURATION_ARTICLE) {
        Logger.debug(TAG, "Event " + statisticEvent.name() + " will not be sent, duration: " + statisticEvent.duration() + " is shorter than $MIN_DURATION_ARTICLE")
        return true
      }
    }

    return false
  }

  /**
   * All durations are in seconds. MAX_DURATION is 20 * 60 = 1200, so 1199 is kept and 1200 is
   * discarded.
   */
  companion object {
    /**
     * Events lasting this many seconds or longer are not tracked.
     */
    private const val MAX_DURATION = 20 * 60

    // TimedPresentPDFPage
    private const val MIN_DURATION_PDF = 3
    private const val MIN_DURATION_ARTICLE = 5
    private const val TAG = "ApaStatisticsTracker"
  }

  /**
   * Sets a user property.
   *
   * @param userProperty to be set.
   */
  fun setUserProperty(userProperty: UserProperty) {
    Logger.debug(TAG, "setUserProperty() with user property $userProperty")
    // Runs on IO, so this call may return before the property is stored.
    scheduler.launch (Dispatchers.IO) { repository.setUserProperty(userProperty) }
  }

  fun start() {
    Logger.debug(TAG, "start()")
    // A repeated start() keeps the running job rather than launching a second periodic dispatch.
    if (dispatchJob == null) {
      // Configured interval and initial delay are read as seconds.
      dispatchJob = startPeriodic(
        scheduler,
        configuration.dispatchInterval().toDuration(DurationUnit.SECONDS),
        configuration.initialDelay().toDuration(DurationUnit.SECONDS),
        repository::dispatchStatisticEventsToBackend,
      )
    } else {
      Logger.warn(TAG, "start() - Already started")
    }
  }

  fun stop() {
    Logger.debug(TAG, "stop()")

    // stop scheduler
    dispatchJob?.cancel()
    // Cleared so a later start() can schedule again.
    dispatchJob = null

    // dispatch in background
    scheduler.launch(Dispatchers.IO) {
      // Sends events stored since the last periodic dispatch, because the periodic job was just
      // cancelled.
      repository.dispatchStatisticEventsToBackend()
    }
  }

  /**
   * Tracks a statistic event which will be sent to the backend.
   *
   * @param statisticEvent to be tracked.
   */
  fun trackStatisticEvent(statisticEvent: StatisticEvent) {
    Logger.debug(TAG, "trackStatisticEvent() with statistic event $statisticEvent")
    // Only MpsStatisticEvent is filtered. Every other event is always stored.
    if (statisticEvent is MpsStatisticEvent && shouldDiscardEvent(statisticEvent)) {
      return
    }
    // Stored on IO, so this call may return before the event is persisted.
    scheduler.launch(Dispatchers.IO) {
      repository.trackStatisticEvent(statisticEvent)
    }
  }
}
