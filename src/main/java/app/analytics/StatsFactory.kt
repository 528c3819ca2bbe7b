/*
 * Chooses and builds one statistics tracker per AnalyticsType from the injected helpers, handing
 * each tracker only the helpers it takes, and returns what that tracker's initialize() yields.
 * Each call constructs a new tracker.
 */
package app.analytics

import android.content.Context
import androidx.work.WorkManager
import app.config.AppConfig
import app.config.PreferencesHelper
import app.datamanager.DataManager
import app.mapp.MappStatsTracker
import app.remotelog.StatsWorkerRemoteLog
import app.session.factory.CxenseStatsTracker
import app.statistics2.MpsStatsTracker
import app.stats.StatsTrackerBase
import app.tracking.PianoStatsTracker
import app.util.DateUtil
import app.util.DeviceHelper
import javax.inject.Inject
import stats.StatsEventLogger

/**
 * Builds the tracker of each analytics framework. A tracker whose framework is not active
 * (initialize returns null) is not created.
 */
class StatsFactory @Inject constructor(
    private val context: Context,
    private val preferencesHelper: PreferencesHelper,
    private val assetsHelper: AppConfig,
    private val deviceHelper: DeviceHelper,
    private val dateUtil: DateUtil,
    private val dataManager: DataManager,
    private val workManager: WorkManager
) {

    /**
     * The when has no else branch, so a new AnalyticsType constant will not compile until it gets
     * a case here.
     */
    fun createTracker(analyticsType: AnalyticsType): StatsTrackerBase? = when (analyticsType) {
        AnalyticsType.Mapp -> MappStatsTracker(context, preferencesHelper, assetsHelper)
        AnalyticsType.Cxense -> CxenseStatsTracker(context, preferencesHelper, assetsHelper)
        AnalyticsType.PianoAnalytics -> PianoStatsTracker(context, preferencesHelper, assetsHelper)
        // Unlike the trackers above, this one takes the AppConfig before the PreferencesHelper;
        // only it and StatsEventLogger get the WorkManager.
        AnalyticsType.MpsAnalytics -> MpsStatsTracker(context, assetsHelper, preferencesHelper, workManager)
        AnalyticsType.MpsServer -> StatsEventLogger(assetsHelper, preferencesHelper, workManager)
        AnalyticsType.RemoteLog -> StatsWorkerRemoteLog(context, assetsHelper, preferencesHelper, deviceHelper, dateUtil, dataManager)
    }.initialize()
}
