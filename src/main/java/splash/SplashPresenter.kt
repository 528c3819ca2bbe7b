/*
 * Runs the splash-screen startup against the backend and reports each outcome to the attached
 * SplashView. It checks whether a device id is stored, registers or patches the device, and
 * fetches device, settings, shelf-row, widget and optional region data through one zipped call.
 * The results are written to dataManager.databaseHelper and preferencesHelper before the view is
 * told to open the shelf. The preference isInitialAppStartCompleted is set only after a fully
 * successful init and is shared by the error paths: once it is true, most failures still open the
 * shelf instead of blocking with an error and a retry button. The presenter also holds version
 * bookkeeping, tracker consent defaults and background cleanup of issues marked for deletion.
 */
package splash

import android.app.Activity
import android.content.DialogInterface
import androidx.appcompat.app.AlertDialog
import androidx.work.WorkManager
import at.apa.pdfwlclient.data.model.UpdateVersion
import at.apa.pdfwlclient.data.model.api.ApiErrorResponse
import at.apa.pdfwlclient.data.model.api.ApplicationSettings
import at.apa.pdfwlclient.data.model.api.ClientUpdateInfo
import at.apa.pdfwlclient.data.model.api.DashboardWidgetConfig
import at.apa.pdfwlclient.data.model.api.Device
import at.apa.pdfwlclient.data.model.api.MultishelfRowConfig
import at.apa.pdfwlclient.data.model.api.Region
import at.apa.pdfwlclient.data.model.api.RegionGroup
import at.apa.pdfwlclient.data.model.api.RegisterDeviceRequest
import at.apa.pdfwlclient.data.remote.NetworkResult
import at.apa.pdfwlclient.data.remote.RetrofitException
import at.apa.pdfwlclient.data.remote.zipNetworkResult
import at.apa.pdfwlclient.data.workmanager.DeleteIssuesWorker
import at.apa.pdfwlclient.ui.BasePresenter
import at.apa.pdfwlclient.whitelabel.R
import app.config.AppConfig
import app.config.LoginHelper
import app.config.PreferencesHelper
import app.datamanager.DataManager
import app.error.ApaExceptionHandler
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import app.stats.StatsEvent
import app.stats.StatsEventType
import app.stats.StatsManager
import app.util.AppUtils
import app.util.DateUtil
import app.util.DeviceHelper
import app.util.DisposableUtils
import app.util.FeedbackMailBuilder
import app.util.IssueFiles
import app.util.UrlHelper
import app.util.logVerbose
import io.reactivex.Completable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import timber.log.Timber

/**
 * Every view access uses view?, so a result that arrives after the view is detached has no visible
 * effect. The stored data is still written.
 */
class SplashPresenter(
    private val dataManager: DataManager,
    private val preferencesHelper: PreferencesHelper,
    private val assetsHelper: AppConfig,
    private val deviceHelper: DeviceHelper,
    private val statsManager: StatsManager,
    private val fileUtil: IssueFiles,
    private val apaExceptionHandler: ApaExceptionHandler,
    private val workManager: WorkManager,
    private val urlHelper: UrlHelper,
    private val dateUtil: DateUtil,
    private val loginHelper: LoginHelper,
    private val feedbackHelper: FeedbackMailBuilder,
) : BasePresenter<SplashView>() {

    private var registerDisposable: Disposable? = null
    /**
     * The current subscription to the marked-for-deletion query is disposed before a new one is
     * made, so repeated calls do not stack subscriptions.
     */
    private var issuesDisposable: Disposable? = null

    /**
     * The checks run in a fixed order: 403, then maintenance, then not-first-start, then the
     * blocking error. Example: a 500 response on the second app start reaches the third branch and
     * opens the shelf. The same 500 on the very first start shows error_initcalls and a retry
     * button.
     */
    private fun handleInitError(exception: RetrofitException) {
        if (exception.response?.code() == 403) {
            // a 403 with error "invalid_client_version" means this client version has expired
            val validationError = exception.parseErrorResponse()
            if (validationError != null && validationError.error == "invalid_client_version") {
                showClientVersionExpired(validationError)
            } else {
                view?.let {
                    it.showError(it.context.getString(R.string.error_initcalls))
                }
            }
            // The retry button appears for every 403, including after the expired-version dialog
            // has been shown.
            view?.showRetry()
        } else if (isMaintenanceException(exception)) {
            // Maintenance opens the shelf even on the very first start, so the init data is left
            // unstored.
            view?.openShelf()
        } else if (preferencesHelper.isInitialAppStartCompleted) {
            Timber.w(
                exception,
                "doAllNecessaryInitCalls() call failed. Still go to shelf because it is not first start",
            )
            view?.openShelf()
        } else {
            view?.let {
                it.showError(it.context.getString(R.string.error_initcalls))
                it.showRetry()
            }
        }
    }

    /**
     * Resource strings are the defaults for the message and the update URL, and detail entries
     * from the error body override them. If a key appears more than once, the last entry wins.
     * Because the dialog is not cancelable, the user must choose update or cancel.
     */
    private fun showClientVersionExpired(validationError: ApiErrorResponse) {
        val view = view
        // When the view is null these fall back to empty strings, but in that case no dialog is
        // shown anyway.
        var dialogMessage = view?.context?.getString(R.string.error_clientversion_expired) ?: ""
        var updateUrl = view?.context?.getString(R.string.error_clientversion_expired_url) ?: ""
        validationError.details?.forEach { detail ->
            val key = detail.key
            val message = detail.message
            // Details with a null or empty key or message are skipped, and keys other than the two
            // below are ignored.
            if (!key.isNullOrEmpty() && !message.isNullOrEmpty()) {
                if (key == "client_version_update_url") {
                    updateUrl = message
                } else if (key == "client_version_update_message") {
                    dialogMessage = message
                }
            }
        }

        if (view != null) {
            AlertDialog.Builder(view.context, R.style.AppCompatAlertDialogStyle)
                .setMessage(dialogMessage)
                .setCancelable(false)
                .setPositiveButton(
                    R.string.buttontext_update_client,
                ) { di, i -> openUpdateUrl(updateUrl, view, di, i) }
                .setNegativeButton(
                    R.string.cancel,
                ) { di, i -> closeApp(view, di, i) }
                .create()
                .show()
        }
    }

    /**
     * With an empty URL the dialog is only dismissed. No browser opens, and the retry button from
     * handleInitError stays available.
     */
    private fun openUpdateUrl(updateUrl: String, view: SplashView, di: DialogInterface, i: Int) {
        if (updateUrl.isNotEmpty()) {
            urlHelper.openExternalUrl(view.context, updateUrl)
        }
        di.dismiss()
    }

    /**
     * The view must be an Activity here, or the cast throws ClassCastException.
     * finishAndRemoveTask also removes the app from the recent-tasks list.
     */
    private fun closeApp(view: SplashView, di: DialogInterface, i: Int) {
        di.cancel()
        (view as Activity).finishAndRemoveTask()
    }

    /**
     * The server response is written out in pieces: abo settings, statistics-tracker preferences,
     * update info, features, then the settings themselves. After that the statistic frameworks are
     * initialised, and finally the device-log flag is synchronised.
     */
    private fun updateApplicationSettings(applicationSettings: ApplicationSettings) {
        Timber.v("updateApplicationSettings")
        Timber.logVerbose("applicationSettings: $applicationSettings")

        // the settings are stored under the fixed id 0
        applicationSettings.id = 0
        // The nested features and abo settings are given the same id 0 as their parent before
        // being stored.
        applicationSettings.features?.parentId = 0
        applicationSettings.aboSettings?.aboSettingsId = 0

        // When the server sends no abo settings, any stored abo settings are deleted, so a removal
        // on the server is mirrored locally.
        val aboSettings = applicationSettings.aboSettings
        if (aboSettings != null) {
            dataManager.databaseHelper.insertOrUpdateAboSettings(aboSettings)
        } else {
            val currentAboSettings = dataManager.databaseHelper.aboSettings
            if (currentAboSettings != null) {
                Timber.v("updateApplicationSettings: deleteAboSettings")

                dataManager.databaseHelper.deleteAboSettings(currentAboSettings)
            }
        }

        val statistics = applicationSettings.statisticsTrackerSettings
        // If the server omits the tracker settings, the stored base URL, API key and UUID are all
        // left untouched.
        if (statistics != null) {
            preferencesHelper.setStatisticsTrackerBaseUrl(statistics.baseUrl)
            preferencesHelper.setStatisticsTrackerApiKey(statistics.apiKey)

            // A UUID is created only once: when MPS logging is enabled and no UUID is stored yet.
            // Disabling MPS logging clears it, so re-enabling it later produces a new one.
            if (preferencesHelper.isSettingsMpsAnalyticsLoggingEnabled &&
                preferencesHelper.getStatisticsUuid().isNullOrEmpty()
            ) {
                Timber.logVerbose(
                    "updateApplicationSettings:  " +
                        "ApaStatisticsTracker -> Creating new MPS analytics UUID",
                )
                preferencesHelper.setStatisticsUuid(AppUtils.generateUuid())
            } else if (!preferencesHelper.isSettingsMpsAnalyticsLoggingEnabled) {
                preferencesHelper.clearStatisticsUuid()
            }
        }

        // A missing updateInfo is replaced with an empty ClientUpdateInfo with id 0. This way
        // insertOrUpdateClientUpdateInfo always receives a non-null value.
        if (applicationSettings.updateInfo == null) {
            applicationSettings.updateInfo = ClientUpdateInfo(0, "", "", "")
        } else {
            applicationSettings.updateInfo?.updateInfoId = 0
        }
        dataManager.databaseHelper.insertOrUpdateClientUpdateInfo(applicationSettings.updateInfo)
        dataManager.databaseHelper.insertOrUpdateApplicationFeatures(applicationSettings.features)
        dataManager.databaseHelper.insertOrUpdateApplicationSettings(applicationSettings)

        // This runs after the tracker preferences and settings above have been written.
        statsManager.initStatisticFrameworks()

        val deviceLogUser = applicationSettings.deviceLogUsername
        val deviceLogPassword = applicationSettings.deviceLogPassword
        // Device logs count as configured only when the user, password and URL are all non-empty.
        // The ActivateRemoteLogging event is logged only on the transition from off to on.
        if (!deviceLogUser.isNullOrEmpty() && !deviceLogPassword.isNullOrEmpty()) {
            val deviceLogUrl = applicationSettings.deviceLogUrl
            if (!deviceLogUrl.isNullOrEmpty()) {
                if (!preferencesHelper.isDeviceLogActivated) {
                    // initial activation of device logs
                    preferencesHelper.setDeviceLogActivated(true)
                    statsManager.logEvent(StatsEvent(StatsEventType.ActivateRemoteLogging))
                }

                // The early return skips the deactivation below, which only runs when any of the
                // three values is missing.
                return
            }
        }

        // credentials, url or the whole configuration have been removed

        if (preferencesHelper.isDeviceLogActivated) {
            preferencesHelper.setDeviceLogActivated(false)
        }
    }

    /**
     * An empty list is ignored, so the previously stored widget configs remain in place.
     */
    private fun applyDashboardWidgetConfig(dashboardWidgetConfigs: List<DashboardWidgetConfig>) {
        Timber.v("updateDashboardWidgetConfig: %s", dashboardWidgetConfigs)
        if (dashboardWidgetConfigs.isNotEmpty()) {
            dataManager.databaseHelper.insertOrUpdateDashboardWidgetConfigs(
                dashboardWidgetConfigs,
            )
        }
    }

    /**
     * The device is saved, the admin flag is set with null treated as false, the local login is
     * reconciled with the server, and the freedaysActive user property is set to "true" or "false"
     * depending on whether freedaysExpiredTime lies in the future.
     */
    private fun applyDevice(device: Device) {
        Timber.v("updateDevice")
        Timber.logVerbose("device: $device")
        dataManager.databaseHelper.saveDevice(device)
        preferencesHelper.setDeviceAdmin(device.isAdminDevice ?: false)

        // Only an explicit false from the server triggers the local logout. A null aboLoggedIn
        // leaves the local login untouched.
        if (device.aboLoggedIn == false && loginHelper.isLoggedIn()) {
            Timber.v(
                "Device logged in locally and logged out on the server side -> Logging out locally",
            )
            loginHelper.logoutUserLocally2(true, false)
        }
        statsManager.setUserProperty(
            "freedaysActive",
            dateUtil.isFuture(device.freedaysExpiredTime).toString(),
        )
    }

    private fun applyMultishelfRowConfigs(multishelfRowConfigs: List<MultishelfRowConfig>) {
        Timber.v("updateMultiShelfRowConfig: %s", multishelfRowConfigs)
        // An empty list leaves both the stored configs and the fenlatro preference unchanged.
        if (multishelfRowConfigs.isNotEmpty()) {
            dataManager.databaseHelper.insertOrUpdateMultishelfRowConfigs(multishelfRowConfigs)

            // a single row config keeps its category id, otherwise -1 is stored

            if (multishelfRowConfigs.size == 1) {
                val singleRowConfig = multishelfRowConfigs[0]
                preferencesHelper.setReplaceMultishelfWithFenlatro(
                    singleRowConfig.categoryId ?: -1,
                )
            } else {
                preferencesHelper.setReplaceMultishelfWithFenlatro(-1)
            }
        }
    }

    /**
     * The stored selection is carried over onto the fresh server list. Each region is assigned a
     * region group, a fallback group is created when needed, and the reshow flag is stored. The
     * stored regions and groups are then replaced completely.
     */
    private fun applyRegions(serverRegions: List<Region>) {
        val regionGroups: MutableList<RegionGroup> = ArrayList()

        val selectedRegion = dataManager.databaseHelper.selectedRegion
        // If a region is selected, its shortcut is also reported as the "region" user property.
        val selectedRegionShortcut: String = selectedRegion?.let {
            statsManager.setUserProperty("region", it.shortCut)
            it.shortCut ?: ""
        } ?: ""
        Timber.v(
            "updateRegions -> selectedRegionShortcut=$selectedRegionShortcut",
        )

        // The regions screen must be shown again unless the server list still contains the
        // selected region. Example: stored selection "W" and server regions [N, S] store true.
        var reshowRegionsScreen = true

        serverRegions.forEach { region ->
            if (region.shortCut == selectedRegionShortcut) {
                region.selected = true
                reshowRegionsScreen = false

                Timber.v(
                    "updateRegions -> selected region already set, no need to reshow regionScreen ($region)",
                )
            }
            // Only the first group of each region is used. Groups are collected without
            // duplicates, based on RegionGroup equality.
            val rg = region.regionGroups?.firstOrNull()
            if (rg != null) {
                Timber.v("updateRegions -> server sent regionGroup for ${region.shortCut}: $rg")
                region.regionGroupShortcut = rg.shortcut
                if (!regionGroups.contains(rg)) {
                    regionGroups.add(rg)
                }
            } else {
                Timber.v(
                    "updateRegions -> server sent no regionGroups for ${region.shortCut}, use default one.",
                )
                // The label comes from resources and is null when the view is detached. Every
                // region without a group shares the one "default_rg" shortcut.
                val defaultLabel = view?.context?.getString(R.string.region_mpsdefault)
                val defaultRegionGroup = RegionGroup("default_rg", defaultLabel)
                region.regionGroupShortcut = defaultRegionGroup.shortcut
                if (!regionGroups.contains(defaultRegionGroup)) {
                    regionGroups.add(defaultRegionGroup)
                }
            }
        }

        preferencesHelper.setReshowRegionsScreen(reshowRegionsScreen)

        Timber.v(
            "updateRegions -> reshow regions screen=$reshowRegionsScreen, " +
                "serverRegions=$serverRegions, regionGroups=$regionGroups",
        )

        val helper = dataManager.databaseHelper
        // Everything is cleared first, so regions the server no longer sends disappear. Groups are
        // inserted before the regions that refer to them through regionGroupShortcut.
        helper.removeAllRegionsAndGroups()
        helper.insertOrUpdateRegionGroups(ArrayList(regionGroups))
        helper.insertOrUpdateRegions(serverRegions)
    }

    /**
     * A maintenance state is recognised only by an UNEXPECTED error kind whose message contains
     * this exact phrase. Any other wording falls through to the normal error handling.
     */
    private fun isMaintenanceException(retrofitException: RetrofitException): Boolean {
        return retrofitException.kind == RetrofitException.RetrofitErrorKind.UNEXPECTED &&
            !retrofitException.message.isNullOrEmpty() &&
            retrofitException.message?.contains("MaintenanceException - skip all following calls to backend.") == true
    }

    private fun deleteLegacyFiles() {
        fileUtil.deleteOldDirs(assetsHelper.pathDeleteOldDirs)
    }

    /**
     * The query runs on the io scheduler, and results are handled on the main thread. A non-empty
     * list is handed to WorkManager as a single DeleteIssuesWorker request. The subscription is
     * also added to the base presenter's subscriptions when that container exists.
     */
    fun loadIssuesMarkedForDeletion() {
        DisposableUtils.dispose(issuesDisposable)
        issuesDisposable = dataManager.issueModelDatabaseHelper.markedForDeletionIssues
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .unsubscribeOn(Schedulers.io())
            .subscribe({ issues ->
                if (issues.isNotEmpty()) {
                    Timber.v(
                        "Found %s marked for deletion issues. IDs: %s",
                        issues.size,
                        issues,
                    )
                    workManager.enqueue(DeleteIssuesWorker.createRequest(issues))
                }
            }, { exception ->
                Timber.e(exception, "Fetching issues marked for deletion failed")
            }).also { subscriptions?.add(it) }
    }

    fun deleteLegacyDirectories() {
        // only until the initial app start has been completed
        if (!preferencesHelper.isInitialAppStartCompleted) {
            Timber.v("deleteLegacyDirectories()")
            // The deletion runs on the io scheduler without any result handling. The directories
            // to remove come from the app configuration.
            Completable.fromAction {
                deleteLegacyFiles()
            }.subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .subscribe()
        }
    }

    /**
     * checkViewAttached runs before any request is made. zipNetworkResult receives five suspending
     * calls, and the fifth is null when regions are disabled. In that case regions arrives as null
     * in onSuccess and applyRegions is skipped. Only the final view step is switched to the main
     * dispatcher. On error, only a RetrofitException reaches handleInitError. Any other failure is
     * logged and leaves the view unchanged.
     */
    suspend fun doAllNecessaryInitCalls() {
        Timber.v("SplashPresenter: doAllNecessaryInitCalls")
        checkViewAttached()

        // A null call, rather than an empty-list call, marks regions as not requested.
        val regionsCall: (suspend () -> NetworkResult<List<Region>>)? =
            if (assetsHelper.isRegionsAvailable) {
                suspend { dataManager.getRegions() }
            } else {
                null
            }

        zipNetworkResult(
            suspend { dataManager.getDevice() },
            suspend { dataManager.getApplicationSettings(assetsHelper.aboAuthMode) },
            suspend { dataManager.getMultishelfRowConfig() },
            suspend { dataManager.getDashboardWidgetConfig() },
            regionsCall,
            onError = {
                Timber.e(it, "SplashPresenter: There was an error: doAllNecessaryInitCalls")
                withContext(Dispatchers.Main) {
                    (it as? RetrofitException)?.let { retrofitException ->
                        handleInitError(retrofitException)
                    }
                }
            },
            onSuccess = { device, applicationSettings, multishelfRowConfigs, dashboardWidgetConfigs, regions ->
                applyDevice(device)
                updateApplicationSettings(applicationSettings)
                applyMultishelfRowConfigs(multishelfRowConfigs)
                applyDashboardWidgetConfig(dashboardWidgetConfigs)
                regions?.let { validRegions ->
                    applyRegions(validRegions)
                }

                withContext(Dispatchers.Main) {
                    Timber.v("SplashPresenter: onComplete doAllNecessaryInitCalls")
                    // Setting this flag before openShelf means that later failures of init or
                    // patch calls fall back to opening the shelf.
                    preferencesHelper.setInitialAppStartCompleted(true)
                    view?.openShelf()
                }
            },
        )
    }

    /**
     * Checks if it is an update or a new installation
     *
     * @return UpdateVersion
     */
    val updateVersion: UpdateVersion
        /**
         * Reading the property runs getUpdateVersion, which also saves the current version. A
         * second read in the same run therefore reports no update. The JvmName keeps this getter
         * from clashing on the JVM with the explicit getUpdateVersion() method.
         */
        @JvmName("updateVersionValue") get() = getUpdateVersion()

    /**
     * The stored user agent is compared with the current one. An empty stored value means a first
     * installation, and an identical value means no update. Otherwise the first character after
     * the '/' decides a major update, the second character decides a minor one, and anything else
     * is a bugfix. Example: "App/4.1" to "App/5.0" compares '4' with '5' and results in major.
     */
    fun getUpdateVersion(): UpdateVersion {
        val updateVersion = UpdateVersion()
        val oldVersion = preferencesHelper.clientLastVersion
        val newVersion = assetsHelper.userAgent

        // find out update type between versions
        when {
            oldVersion == "" -> updateVersion.setFirstInstallation()
            oldVersion == assetsHelper.userAgent -> updateVersion.setNoUpdate()
            else -> {
                // Both user agents need a '/' followed by at least two characters. Only the
                // segment after the first '/' is compared.
                val oldVersionString: String = oldVersion.split("/")[1]
                val newVersionString: String = newVersion.split("/")[1]
                updateVersion.oldVersion = oldVersionString
                val firstVersion = oldVersionString.substring(0, 1)
                val firstActualVersion = newVersionString.substring(0, 1)
                when {
                    firstVersion != firstActualVersion -> updateVersion.setMajor()
                    oldVersionString.substring(1, 2) != newVersionString.substring(1, 2) -> updateVersion.setMinor()
                    else -> updateVersion.setBugfix()
                }
            }
        }

        // log current version
        when {
            updateVersion.isFirstInstallation -> Timber
                .v("getUpdateVersion() firstInstallation (current version: %s)", newVersion)
            updateVersion.isNoUpdate -> Timber
                .v("getUpdateVersion() isNoUpdate (current version: %s)", newVersion)
            updateVersion.isBugfix -> Timber
                .v(
                    "getUpdateVersion() isBugfix (old version: %s, current version: %s)",
                    updateVersion.oldVersion,
                    newVersion,
                )
            updateVersion.isMajor -> Timber
                .v(
                    "getUpdateVersion() isMajor (old version: %s, current version: %s)",
                    updateVersion.oldVersion,
                    newVersion,
                )
            updateVersion.isMinor -> Timber
                .v(
                    "getUpdateVersion() isMinor (old version: %s, current version: %s)",
                    updateVersion.oldVersion,
                    newVersion,
                )
        }

        // save new versionName
        preferencesHelper.setClientLastVersion(newVersion)
        // The current version has already been stored at this point, so the next start compares
        // against it.
        return updateVersion
    }

    /**
     * Sets and saves the switchstates to their default values.
     */
    fun initDefaultValuesForTrackers() {
        Timber.logVerbose("SplashActivity: initDefaultValuesForTrackersBeforeOnboarding")

        // A tracker's default switch state is written only when the tracker is active in the
        // configuration and the user has no stored setting for it yet. If any tracker handled this
        // way is configured to appear in onboarding, the flag becomes true.
        var setShowLogTrackersDefaultValueOnAppStart = false

        // Example: Firebase is active, no Firebase setting is stored, and its onboarding flag is
        // true. The default is stored, the flag becomes true, and the privacy dialog and
        // onboarding are reset below.
        if (assetsHelper.isLoggingFirebaseAnalyticsActive && !preferencesHelper.isSettingsStatisticsFirebaseLoggingEnabledSetting) {
            setShowLogTrackersDefaultValueOnAppStart =
                assetsHelper.isDsgvoOnboardingShowFirebaseAnalytics
            preferencesHelper.setSettingsStatisticsFirebaseLoggingEnabled(
                assetsHelper.isDsgvoDefaultSwitchstateFirebaseAnalytics,
            )
        }

        if (assetsHelper.isLoggingMappIsActive && !preferencesHelper.isSettingsStatisticsMappLoggingSetting) {
            setShowLogTrackersDefaultValueOnAppStart =
                setShowLogTrackersDefaultValueOnAppStart || assetsHelper.isDsgvoOnboardingShowMapp
            preferencesHelper.setSettingsStatisticsMappLoggingEnabled(
                assetsHelper.isDsgvoDefaultSwitchstateMapp,
            )
        }

        if (assetsHelper.isLoggingCxenseIsActive && !preferencesHelper.isSettingsStatisticsCxenseLoggingSetting) {
            setShowLogTrackersDefaultValueOnAppStart =
                setShowLogTrackersDefaultValueOnAppStart || assetsHelper.isDsgvoOnboardingShowCxense
            preferencesHelper.setSettingsStatisticsCxenseLoggingEnabled(
                assetsHelper.isDsgvoDefaultSwitchstateCxense,
            )
        }

        if (assetsHelper.isLoggingPianoAnalyticsIsActive && !preferencesHelper.isSettingsStatisticsPianoAnalyticsLoggingSetting) {
            setShowLogTrackersDefaultValueOnAppStart =
                setShowLogTrackersDefaultValueOnAppStart || assetsHelper.isDsgvoOnboardingShowPianoAnalytics
            preferencesHelper.setSettingsStatisticsPianoAnalyticsLoggingEnabled(
                assetsHelper.isDsgvoDefaultSwitchstatePianoAnalytics,
            )
        }

        if (assetsHelper.isLoggingOewaIsActive && !preferencesHelper.isSettingsStatisticsOeWaLoggingSetting) {
            setShowLogTrackersDefaultValueOnAppStart =
                setShowLogTrackersDefaultValueOnAppStart || assetsHelper.isDsgvoOnboardingShowOewa
            preferencesHelper.setSettingsStatisticsOeWaLoggingEnabled(
                assetsHelper.isDsgvoDefaultSwitchstateOewa,
            )
        }

        if (assetsHelper.isLoggingMpsAnalyticsIsActive && !preferencesHelper.hasSettingsMpsAnalyticsLoggingSetting) {
            setShowLogTrackersDefaultValueOnAppStart =
                setShowLogTrackersDefaultValueOnAppStart || assetsHelper.isDsgvoOnboardingShowMpsAnalytics
            preferencesHelper.setSettingsMpsAnalyticsLoggingEnabled(
                assetsHelper.isDsgvoDefaultSwitchstateMpsAnalytics,
            )
        }

        // Unlike the trackers above, Crashlytics has no active check in the configuration. Its
        // default is written whenever no setting is stored.
        if (!preferencesHelper.hasCrashlyticsLoggingSetting()) {
            setShowLogTrackersDefaultValueOnAppStart =
                setShowLogTrackersDefaultValueOnAppStart || assetsHelper.isDsgvoOnboardingShowCrashlytics
            preferencesHelper.setSettingsCrashlyticsLoggingEnabled(
                assetsHelper.isDsgvoDefaultSwitchstateCrashlytics,
            )
        }

        // Resetting both flags makes the privacy dialog and onboarding appear again, so the user
        // can see the newly defaulted switches.
        if (setShowLogTrackersDefaultValueOnAppStart) {
            preferencesHelper.setPrivacyDialogShown(false)
            preferencesHelper.setOnboardingFinished(false)
        }
    }

    /**
     * The device data is sent with the client version, locale, OS version and model. The device
     * type is set only for the two recognised values, compared case-insensitively, and any other
     * type is left unset. The push token is included only when one is stored.
     */
    suspend fun patchDevice() {
        Timber.v("SplashPresenter: patchDeviceCall")
        checkViewAttached()

        val device = Device("")
        device.clientVersion = assetsHelper.userAgent
        device.locale = deviceHelper.locale
        device.osVersion = deviceHelper.osVersion
        device.deviceModel = deviceHelper.deviceModel

        if (deviceHelper.deviceType.equals("AndroidNormal", ignoreCase = true)) {
            device.deviceType = "AndroidNormal"
        } else if (deviceHelper.deviceType.equals("AndroidLarge", ignoreCase = true)) {
            device.deviceType = "AndroidLarge"
        }

        val pushToken = preferencesHelper.pushToken
        if (pushToken.isNotEmpty()) {
            device.pushToken = pushToken
        }

        // Error handling follows this order. A 400 whose message starts with
        // invalid_grant_deviceid shows the invalid-device dialog. A 401 with Bad credentials
        // clears the backend token and always ends in the error path. Otherwise the same
        // maintenance and not-first-start fallbacks apply as for the init calls. Non-Retrofit
        // errors are only logged.
        when (val result = dataManager.updateDevice(device)) {
            is NetworkResult.Success -> {
                Timber.v("SplashPresenter: patchDeviceCall: onComplete")
                view?.onDevicePatched()
            }
            is NetworkResult.Error -> {
                val exception = result.error
                Timber.e(exception, "SplashPresenter: There was an error: patchDevice")
                if (exception is RetrofitException) {
                    var fromMessage = false
                    val errorMessage = apaExceptionHandler.getMessage(exception)
                    // This dialog and the success callback are called in the caller's context.
                    // Only the branch below switches to the main dispatcher.
                    if (exception.response?.code() == 400 && errorMessage.startsWith("invalid_grant_deviceid")) {
                        view?.showInvalidDeviceIdDialog()
                    } else {
                        if (exception.response?.code() == 401 && errorMessage.startsWith("Bad credentials")) {
                            preferencesHelper.setBackendAuthToken("")
                            // Setting fromMessage blocks the shelf fallback. Even on a later
                            // start, bad credentials show error_device_patch and a retry button.
                            fromMessage = true
                        }

                        withContext(Dispatchers.Main) {
                            if (isMaintenanceException(exception)) {
                                view?.openShelf()
                            } else if (preferencesHelper.isInitialAppStartCompleted &&
                                !fromMessage
                            ) {
                                Timber.w(
                                    exception,
                                    "Patch device call failed. Still go to shelf because it is not first start",
                                )
                                view?.openShelf()
                            } else {
                                view?.let {
                                    it.showError(it.context.getString(R.string.error_device_patch))
                                    it.showRetry()
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * The request carries the device type, the device id and the user agent. Only a response with
     * a non-empty deviceId counts as registered: that id is stored and onDeviceRegistered is
     * called. An empty id is reported like a failure. A failure that is not a RetrofitException is
     * only logged, and the view gets no callback.
     */
    suspend fun registerDevice() {
        Timber.v("SplashPresenter: doDeviceRegisterCall")

        DisposableUtils.dispose(registerDisposable)
        checkViewAttached()

        val registerDevice =
            RegisterDeviceRequest(
                deviceHelper.deviceType,
                deviceHelper.deviceId,
                assetsHelper.userAgent,
            )

        when (val result = dataManager.registerDevice(registerDevice)) {
            is NetworkResult.Success -> {
                val response = result.data
                Timber.logVerbose("SplashPresenter: registerDevice onComplete -> device-id $response")
                val deviceId = response.deviceId
                // The stored deviceId is what checkDeviceRegistered later tests.
                if (!deviceId.isNullOrEmpty()) {
                    preferencesHelper.setDeviceId(deviceId)
                    view?.onDeviceRegistered()
                } else {
                    Timber.d("SplashPresenter: registerDevice().getDeviceId() returned null")
                    view?.let {
                        it.showRegistrationError(it.context.getString(R.string.error_device_registration))
                        it.showRetry()
                    }
                }
            }
            is NetworkResult.Error -> {
                val exception = result.error
                Timber.e(exception, "SplashPresenter: There was an error: registerDevice")
                if (exception is RetrofitException) {
                    // The handler's message is appended after ": ". Example: a failure with
                    // message "timeout" shows "<error_device_registration>: timeout".
                    val additionalError: String = apaExceptionHandler.getMessage(exception)
                    view?.let {
                        it.showRegistrationError(
                            it.context.getString(R.string.error_device_registration) +
                                ": " + additionalError,
                        )
                        it.showRetry()
                    }
                }
            }
        }
    }

    /**
     * A device counts as registered whenever a non-empty deviceId is stored in preferences. The
     * server is not contacted for this check.
     */
    fun checkDeviceRegistered() {
        Timber.v("SplashPresenter: check if device is registered")

        if (!preferencesHelper.deviceId.isNullOrEmpty()) {
            Timber.v("SplashPresenter: device already registered")
            view?.onDeviceAlreadyRegistered()
        } else {
            Timber.v("SplashPresenter: device not registered")
            view?.onDeviceNotRegistered()
        }
    }

    /**
     * Nothing is sent while no view is attached, because the mail builder needs the view's
     * context.
     */
    fun showFeedbackDialog() {
        view?.let { feedbackHelper.sendFeedbackMail(it.context, true) }
    }
}
