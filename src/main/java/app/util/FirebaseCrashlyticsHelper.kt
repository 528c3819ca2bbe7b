/*
 * Sets up Firebase and keeps Crashlytics custom keys in step with the user's logging preference
 * and the open reader. initFirebase must run first, because every other public method checks
 * isInitialized and does nothing when no FirebaseApp exists. updateCrashlyticsCollection switches
 * collection on or off. When on, it writes device and session keys on a background thread. When
 * off, it blanks those keys. The PDF and article reader screens set and reset their own PDF_ and
 * HTML_ prefixed keys, and setCustomKeys and reset are aliases for the PDF pair.
 */
package app.util

import android.content.Context
import android.webkit.WebSettings
import at.apa.pdfwlclient.whitelabel.R
import com.google.firebase.FirebaseApp
import com.google.firebase.FirebaseOptions
import com.google.firebase.crashlytics.FirebaseCrashlytics
import app.config.AppConfig
import app.config.LoginHelper
import app.config.PreferencesHelper
import app.datamanager.DataManager
import io.reactivex.Completable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import timber.log.Timber

class FirebaseCrashlyticsHelper(
    private val context: Context,
    private val dataManager: DataManager,
    private val deviceHelper: DeviceHelper,
    private val preferencesHelper: PreferencesHelper,
    private val assetsHelper: AppConfig,
    private val loginHelper: LoginHelper
) {

    /**
     * Written as the "Region" key when the database has no region or its name is null.
     */
    private val defaultRegionName = "not set"

    /**
     * Becomes true as soon as any FirebaseApp exists, not only the default one.
     */
    fun isInitialized(context: Context): Boolean = FirebaseApp.getApps(context).isNotEmpty()

    /**
     * Applies the stored preference to Crashlytics collection. Before initFirebase has created an
     * app, it leaves collection untouched. When off, the default keys are overwritten with empty
     * values instead of being left from an earlier session.
     */
    fun updateCrashlyticsCollection() {
        if (isInitialized(context)) {
            if (preferencesHelper.isSettingsCrashlyticsLoggingEnabled()) {
                Timber.v("Firebase -> Crashlytics -> setCrashlyticsCollectionEnabled to true")
                FirebaseCrashlytics.getInstance().setCrashlyticsCollectionEnabled(true)
                setDefaultCustomKeysAsync()
            } else {
                Timber.v("Firebase -> Crashlytics -> setCrashlyticsCollectionEnabled to false")
                FirebaseCrashlytics.getInstance().setCrashlyticsCollectionEnabled(false)
                resetDefaultCustomKeys()
            }
        }
    }

    /**
     * Skipped unless the Crashlytics setting is on and Firebase is initialized. The keys are
     * written inside the block passed to Completable.k.
     */
    fun setDefaultCustomKeysAsync() {
        // The keys read the database and the WebView user agent, so they are gathered on the io
        // scheduler rather than on the caller's thread.
        if (preferencesHelper.isSettingsCrashlyticsLoggingEnabled() && isInitialized(context)) {
            Completable.fromAction { setDefaultCustomKeys(this) }
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .unsubscribeOn(Schedulers.io())
                .subscribe()
        }
    }

    /**
     * Called with this from setDefaultCustomKeysAsync, so every field read through helper belongs
     * to this same instance.
     */
    private fun setDefaultCustomKeys(helper: FirebaseCrashlyticsHelper) {
        Timber.v("Firebase -> Crashlytics -> setDefaultCustomKeys")
        val instance = FirebaseCrashlytics.getInstance()
        instance.setCustomKey("DeviceId", helper.deviceHelper.deviceId)
        instance.setCustomKey("isLoggedIn", helper.loginHelper.isLoggedIn())
        instance.setCustomKey("ClientVersion", helper.assetsHelper.userAgent)
        // The safe call and elvis cover both a missing region and a region without a name.
        instance.setCustomKey("Region", helper.dataManager.getDatabaseHelper().getRegion()?.name ?: helper.defaultRegionName)
        // These build-identifying values are fixed strings in the code, not read from the app at
        // runtime.
        instance.setCustomKey("MPSVersion", "7.2.4.0")
        instance.setCustomKey("SvnRevision", "9334:6206fb867")
        instance.setCustomKey("BuildDate", "2024-06-19-1257")
        instance.setCustomKey("Local issues", helper.dataManager.getIssueModelDatabaseHelper().getLocalIssuesSummary())

        instance.setCustomKey("App-Standby-Bucket", AppUtils.getAppStandbyBucketName2(context))

        instance.setCustomKey("WebView-UserAgent", WebSettings.getDefaultUserAgent(context))
        // The tracker UUID is written only when MPS analytics logging is on and a UUID is stored.
        // Otherwise the key keeps any value it already had.
        if (helper.preferencesHelper.isSettingsMpsAnalyticsLoggingEnabled()) {
            val statisticsUuid = helper.preferencesHelper.getStatisticsUuid()
            if (statisticsUuid != null) {
                instance.setCustomKey("apaStatisticsTrackerUuid", statisticsUuid)
            }
        }
    }


    /**
     * Overwrites each default key with an empty string, or false for isLoggedIn, rather than
     * removing it. Only isInitialized is checked, because this runs right after the Crashlytics
     * preference has been turned off.
     */
    private fun resetDefaultCustomKeys() {
        if (isInitialized(context)) {
            Timber.v("Firebase -> Crashlytics -> resetDefaultCustomKeys")
            val instance = FirebaseCrashlytics.getInstance()
            instance.setCustomKey("DeviceId", "")
            instance.setCustomKey("isLoggedIn", false)
            instance.setCustomKey("ClientVersion", "")
            instance.setCustomKey("Region", "")
            instance.setCustomKey("MPSVersion", "")
            instance.setCustomKey("SvnRevision", "")
            instance.setCustomKey("BuildDate", "")
            instance.setCustomKey("Local issues", "")
            instance.setCustomKey("App-Standby-Bucket", "")
            instance.setCustomKey("WebView-UserAgent", "")

            // Mirrors setDefaultCustomKeys: with MPS analytics logging off, an earlier tracker
            // UUID value is left in place.
            if (preferencesHelper.isSettingsMpsAnalyticsLoggingEnabled()) {
                instance.setCustomKey("apaStatisticsTrackerUuid", "")
            }
        }
    }

    /**
     * Builds FirebaseOptions from four string resources. The default app is initialized only when
     * it doesn't exist yet, so repeated calls create nothing new. An IllegalArgumentException
     * raised along the way is logged rather than propagated.
     */
    fun initFirebase() {
        val applicationId = context.packageName
        try {
            val projectId = context.getString(R.string.project_id)
            val googleAppId = context.getString(R.string.google_app_id)
            val gcmSenderId = context.getString(R.string.gcm_defaultSenderId)
            val firebaseApiKey = context.getString(R.string.firebaseApiKey)
            Timber.logVerbose("Firebase -> init for $applicationId with projectId $projectId, applicationId $googleAppId, apiKey $firebaseApiKey, gcmSenderId $gcmSenderId")
            val firebaseOptions = FirebaseOptions.Builder().setProjectId(projectId).setApplicationId(googleAppId)
                .setGcmSenderId(gcmSenderId).setApiKey(firebaseApiKey).build()
            // Matches by name, so an existing secondary app doesn't stop the default app from
            // being created.
            val needToInitializeFirebase = FirebaseApp.getApps(context).none { it.name == FirebaseApp.DEFAULT_APP_NAME }
            if (needToInitializeFirebase) {
                FirebaseApp.initializeApp(context, firebaseOptions)
            }
        } catch (ex: IllegalArgumentException) {
            Timber.e(ex, "Firebase -> (Push, Analytics) not set in branding-flavors.gradle")
        }
    }

    /**
     * Records which issue and news item the article reader shows, so a crash report carries the
     * position. Nothing is written unless logging is enabled and Firebase is initialized.
     */
    fun setArticleReaderCustomKeys(
        issueId: String, isFullyDownloaded: Boolean, currentNewsItemId: String, currentPosition: Int,
        oldPositionOfViewpager: Int
    ) {
        if (preferencesHelper.isSettingsCrashlyticsLoggingEnabled() && isInitialized(context)) {
            Timber.v("Firebase -> Crashlytics -> setArticleReaderCustomKeys ${""} issueId: $issueId, isFullyDownloaded: $isFullyDownloaded, currentNewsItemId: $currentNewsItemId, currentPosition: $currentPosition, oldPositionOfViewpager: $oldPositionOfViewpager")
            val instance = FirebaseCrashlytics.getInstance()
            instance.setCustomKey("HTML_issueId", issueId)
            instance.setCustomKey("HTML_issueFullyDownloaded", isFullyDownloaded)
            instance.setCustomKey("HTML_newsItemId", currentNewsItemId)
            instance.setCustomKey("HTML_currentPosition", currentPosition)
            instance.setCustomKey("HTML_oldPositionOfViewpager", oldPositionOfViewpager)
        }
    }

    /**
     * The two position keys are reset to an empty string, so after a reset they hold a string
     * rather than the int written by setArticleReaderCustomKeys.
     */
    fun resetArticleReaderCustomKeys() {
        if (preferencesHelper.isSettingsCrashlyticsLoggingEnabled() && isInitialized(context)) {
            Timber.v("Firebase -> Crashlytics -> resetArticleReaderCustomKeys")
            val instance = FirebaseCrashlytics.getInstance()
            instance.setCustomKey("HTML_issueId", "")
            instance.setCustomKey("HTML_issueFullyDownloaded", false)
            instance.setCustomKey("HTML_newsItemId", "")
            instance.setCustomKey("HTML_currentPosition", "")
            instance.setCustomKey("HTML_oldPositionOfViewpager", "")
        }
    }

    /**
     * Describes a two-page spread: issue state, left and right page id, number and download flag,
     * and the current index and page count.
     */
    fun setPDFReaderCustomKeys(
        issueId: String, isFullyDownloaded: Boolean, numberOfPages: Int,
        pageIdLeft: String, pageNumberLeft: String, pageLeftFullyDownloaded: Boolean,
        pageIdRight: String, pageNumberRight: String, pageRightFullyDownloaded: Boolean,
        currentIndex: Int
    ) {
        if (preferencesHelper.isSettingsCrashlyticsLoggingEnabled() && isInitialized(context)) {
            Timber.v("Firebase -> Crashlytics -> setPDFReaderCustomKeys ${""} issueId: $issueId, isFullyDownloaded=$isFullyDownloaded, pageIdLeft: $pageIdLeft, pageNumberLeft: $pageNumberLeft, pageLeftFullyDownloaded: $pageLeftFullyDownloaded, pageIdRight: $pageIdRight, pageNumberRight: $pageNumberRight, pageRightFullyDownloaded: $pageRightFullyDownloaded, currentIndex: $currentIndex, numberOfPages: $numberOfPages")
            val instance = FirebaseCrashlytics.getInstance()
            instance.setCustomKey("PDF_issueId", issueId)
            instance.setCustomKey("PDF_issueFullyDownloaded", isFullyDownloaded)
            instance.setCustomKey("PDF_pageIdLeft", pageIdLeft)
            instance.setCustomKey("PDF_pageNumberLeft", pageNumberLeft)
            instance.setCustomKey("PDF_pageLeftFullyDownloaded", pageLeftFullyDownloaded)
            instance.setCustomKey("PDF_pageIdRight", pageIdRight)
            instance.setCustomKey("PDF_pageNumberRight", pageNumberRight)
            instance.setCustomKey("PDF_pageRightFullyDownloaded", pageRightFullyDownloaded)
            instance.setCustomKey("PDF_currentIndex", currentIndex)
            instance.setCustomKey("PDF_numberOfPages", numberOfPages)
        }
    }

    /**
     * As with the article keys, the int-valued keys PDF_currentIndex and PDF_numberOfPages are
     * reset to empty strings.
     */
    fun resetPDFReaderCustomKeys() {
        if (preferencesHelper.isSettingsCrashlyticsLoggingEnabled() && isInitialized(context)) {
            Timber.v("Firebase -> Crashlytics -> resetPDFReaderCustomKeys")
            val instance = FirebaseCrashlytics.getInstance()
            instance.setCustomKey("PDF_issueId", "")
            instance.setCustomKey("PDF_issueFullyDownloaded", false)
            instance.setCustomKey("PDF_pageIdLeft", "")
            instance.setCustomKey("PDF_pageNumberLeft", "")
            instance.setCustomKey("PDF_pageLeftFullyDownloaded", false)
            instance.setCustomKey("PDF_pageIdRight", "")
            instance.setCustomKey("PDF_pageNumberRight", "")
            instance.setCustomKey("PDF_pageRightFullyDownloaded", false)
            instance.setCustomKey("PDF_currentIndex", "")
            instance.setCustomKey("PDF_numberOfPages", "")
        }
    }

    /**
     * Forwards every argument unchanged to setPDFReaderCustomKeys, so the same preference and
     * initialization checks apply.
     */
    fun setCustomKeys(
        issueId: String, isFullyDownloaded: Boolean, numberOfPages: Int,
        pageIdLeft: String, pageNumberLeft: String, pageLeftFullyDownloaded: Boolean,
        pageIdRight: String, pageNumberRight: String, pageRightFullyDownloaded: Boolean,
        currentIndex: Int
    ) = setPDFReaderCustomKeys(
        issueId, isFullyDownloaded, numberOfPages, pageIdLeft, pageNumberLeft, pageLeftFullyDownloaded,
        pageIdRight, pageNumberRight, pageRightFullyDownloaded, currentIndex
    )

    /**
     * Resets only the PDF_ keys; the HTML_ and default keys keep their values.
     */
    fun reset() = resetPDFReaderCustomKeys()
}
