/*
 * Keeps the app's settings, login data, timestamps and reader state as key-value pairs in two
 * SharedPreferences files owned by one PreferencesHelper. A plain file is opened in the
 * constructor, and an encrypted file is opened later on a background IO coroutine. Most members
 * pair a getter, which reads one fixed key with a default, with a setter that writes that key
 * through apply(); the new value is visible to the next read at once, while the disk write happens
 * later. Only the ABO_PASSWORD and APA_STATISTICS_TRACKER_API_KEY accessors, removeFromPrefs and
 * clearAll touch the encrypted file, and each must handle it still being null. The later members
 * are aliases that forward to the accessors above under other names, with @JvmName keeping their
 * JVM signatures apart.
 */
package app.config

import android.content.Context
import android.content.SharedPreferences
import android.util.Pair
import androidx.security.crypto.EncryptedSharedPreferences
import androidx.security.crypto.MasterKeys
import java.io.IOException
import java.security.GeneralSecurityException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import timber.log.Timber

/**
 * The Context is used synchronously in init to open the plain store and is kept by the background
 * coroutine until the encrypted store is created. Accessors may be called right after
 * construction, but anything backed by securePrefs sees null until that coroutine has finished.
 */
class PreferencesHelper(context: Context) {
    /**
     * Assigned once in the init block below, before the constructor returns, so every plain-store
     * accessor can read it without a null check.
     */
    private val prefs: SharedPreferences

    @Volatile
    private var securePrefs: SharedPreferences? = null

    /**
     * The key contains a space and is matched exactly. The same flag is also returned by
     * isDebugModeEnabled, isDeveloperMenuEnabled, isDashboardMeasurementEnabled and the
     * isDeveloperModeCall function.
     */
    val isDeveloperMode: Boolean
        get() = prefs.getBoolean("DEVELOPER MODE", false)

    fun setDeveloperMode(isDeveloperMode: Boolean) {
        prefs.edit().putBoolean("DEVELOPER MODE", isDeveloperMode).apply()
    }

    /**
     * False when never stored; setDisableScreenlockInReader stores its argument unchanged, and
     * isKeepScreenOnEnabled returns this same flag.
     */
    val isDisableScreenlockInReader: Boolean
        get() = prefs.getBoolean("DISABLE_SCREENLOCK_IN_READER", false)

    fun setDisableScreenlockInReader(lockScreen: Boolean) {
        prefs.edit().putBoolean("DISABLE_SCREENLOCK_IN_READER", lockScreen).apply()
    }

    /**
     * The caller's default is returned only while the key has never been written. Values are
     * stored as Long, matching the widening done in setKeySettingsDownloadSize.
     */
    fun getKeySettingsDownloadSize(defaultDownloadSize: Long): Long {
        return prefs.getLong("KEY_SETTINGS_DOWNLOAD_SIZE", defaultDownloadSize)
    }

    /**
     * Widens the Int to Long so that getKeySettingsDownloadSize can read it with getLong;
     * SharedPreferences throws ClassCastException if a key read with getLong holds a value of
     * another type.
     */
    fun setKeySettingsDownloadSize(size: Int) {
        prefs.edit().putLong("KEY_SETTINGS_DOWNLOAD_SIZE", size.toLong()).apply()
    }

    /**
     * Defaults to true, unlike most flags here, so the option counts as on until it is explicitly
     * stored as false.
     */
    val isKeySettingsDownloadSizeOption: Boolean
        get() = prefs.getBoolean("KEY_SETTINGS_DOWNLOAD_SIZE_OPTION", true)

    fun setKeySettingsDownloadSizeOption(enabled: Boolean) {
        prefs.edit().putBoolean("KEY_SETTINGS_DOWNLOAD_SIZE_OPTION", enabled).apply()
    }

    val isSettingsAutomaticDeletionEnabled: Boolean
        get() = prefs.getBoolean("SETTINGS_AUTOMATIC_DELETION_ENABELD", false)

    fun setSettingsAutomaticDeletionEnabled(value: Boolean) {
        prefs.edit().putBoolean("SETTINGS_AUTOMATIC_DELETION_ENABELD", value).apply()
    }

    /**
     * Defaults to false; hasCrashlyticsLoggingSetting tells a stored false apart from a value that
     * was never written.
     */
    val isSettingsCrashlyticsLoggingEnabled: Boolean
        get() = prefs.getBoolean("SETTINGS_CRASHLYTICS_LOGGING_ENABELD", false)

    fun setSettingsCrashlyticsLoggingEnabled(value: Boolean) {
        prefs.edit().putBoolean("SETTINGS_CRASHLYTICS_LOGGING_ENABELD", value).apply()
    }

    var isSettingsStatisticsCxenseLoggingEnabled: Boolean
        get() = prefs.getBoolean("SETTINGS_STATISTICS_CXENSE_LOGGING_ENABLED", false)
        /**
         * Renames the property's JVM setter, because its default name
         * setSettingsStatisticsCxenseLoggingEnabled(boolean) would clash with the explicit
         * function below. Kotlin callers can still assign the property or call the function, and
         * both write the same key. Every "...Prop" setter in this class follows the same pattern.
         */
        @JvmName("setSettingsStatisticsCxenseLoggingEnabledProp")
        set(value) = setSettingsStatisticsCxenseLoggingEnabled(value)

    fun setSettingsStatisticsCxenseLoggingEnabled(value: Boolean) {
        prefs.edit().putBoolean("SETTINGS_STATISTICS_CXENSE_LOGGING_ENABLED", value).apply()
    }

    var isSettingsMpsAnalyticsLoggingEnabled: Boolean
        get() = prefs.getBoolean("SETTINGS_MPS_ANALYTICS_LOGGING_ENABELD", false)
        @JvmName("setSettingsMpsAnalyticsLoggingEnabledProp")
        set(value) = setSettingsMpsAnalyticsLoggingEnabled(value)

    fun setSettingsMpsAnalyticsLoggingEnabled(value: Boolean) {
        prefs.edit().putBoolean("SETTINGS_MPS_ANALYTICS_LOGGING_ENABELD", value).apply()
    }

    var isSettingsStatisticsMappLoggingEnabled: Boolean
        get() = prefs.getBoolean("SETTINGS_STATISTICS_MAPP_LOGGING_ENABLED", false)
        @JvmName("setSettingsStatisticsMappLoggingEnabledProp")
        set(value) = setSettingsStatisticsMappLoggingEnabled(value)

    fun setSettingsStatisticsMappLoggingEnabled(value: Boolean) {
        prefs.edit().putBoolean("SETTINGS_STATISTICS_MAPP_LOGGING_ENABLED", value).apply()
    }

    /**
     * Read-only here; the isSettingsStatisticsOewaLoggingEnabled var further down (lowercase "wa")
     * reads and writes this same key.
     */
    val isSettingsStatisticsOeWaLoggingEnabled: Boolean
        get() = prefs.getBoolean("SETTINGS_STATISTICS_OEWA_LOGGING_ENABLED", false)

    fun setSettingsStatisticsOeWaLoggingEnabled(value: Boolean) {
        prefs.edit().putBoolean("SETTINGS_STATISTICS_OEWA_LOGGING_ENABLED", value).apply()
    }

    var isSettingsStatisticsFirebaseLoggingEnabled: Boolean
        get() = prefs.getBoolean("SETTINGS_STATISTICS_FIREBASE_LOGGING_ENABLED", false)
        @JvmName("setSettingsStatisticsFirebaseLoggingEnabledProp")
        set(value) = setSettingsStatisticsFirebaseLoggingEnabled(value)

    fun setSettingsStatisticsFirebaseLoggingEnabled(value: Boolean) {
        prefs.edit().putBoolean("SETTINGS_STATISTICS_FIREBASE_LOGGING_ENABLED", value).apply()
    }

    var isSettingsStatisticsPianoAnalyticsLoggingEnabled: Boolean
        get() = prefs.getBoolean("SETTINGS_STATISTICS_PIANO_ANALYTICS_LOGGING_ENABLED", false)
        @JvmName("setSettingsStatisticsPianoAnalyticsLoggingEnabledProp")
        set(value) = setSettingsStatisticsPianoAnalyticsLoggingEnabled(value)

    fun setSettingsStatisticsPianoAnalyticsLoggingEnabled(value: Boolean) {
        prefs.edit().putBoolean("SETTINGS_STATISTICS_PIANO_ANALYTICS_LOGGING_ENABLED", value).apply()
    }

    /**
     * Returns 7 when nothing has been stored.
     */
    val settingsAutomaticDeletionNumber: Int
        get() = prefs.getInt("SETTINGS_AUTOMATIC_DELETION_NUMBER", 7)

    fun setSettingsAutomaticDeletionNumber(numberOfIssues: Int) {
        prefs.edit().putInt("SETTINGS_AUTOMATIC_DELETION_NUMBER", numberOfIssues).apply()
    }

    /**
     * 0 until setLastStartApp is first called; the setter stores whatever Long it is given, and no
     * unit is imposed here.
     */
    val lastStartApp: Long
        get() = prefs.getLong("LAST_START_APP", 0)


    fun setLastStartApp(lastAppStart: Long) {
        prefs.edit().putLong("LAST_START_APP", lastAppStart).apply()
    }

    /**
     * putString with null removes the key, so setting aboRoot to null makes the getter return its
     * null default again.
     */
    var aboRoot: String?
        get() = prefs.getString("KEY_SETTINGS_ABO_ROOT", null)
        @JvmName("setAboRootProp")
        set(value) = setAboRoot(value)

    fun setAboRoot(root: String?) {
        prefs.edit().putString("KEY_SETTINGS_ABO_ROOT", root).apply()
    }

    /**
     * Strips leading and trailing characters whose code is at most ' ' (spaces, tabs, newlines and
     * other control characters); for example, a stored "  12345\n" is returned as "12345". The
     * setter stores the text untrimmed, and a missing key gives "". loginToken and getSyncUserId
     * return this same trimmed value.
     */
    var aboNumber: String
        get() = prefs.getString("KEY_SETTINGS_ABONUMMER", "")?.trim { it <= ' ' } ?: ""
        @JvmName("setAboNumberProp")
        set(value) = setAboNumber(value)

    fun setAboNumber(aboNumber: String) {
        prefs.edit().putString("KEY_SETTINGS_ABONUMMER", aboNumber).apply()
    }

    /**
     * Kept in the encrypted store; a password stored in the plain one (by an earlier version, or
     * while the encrypted store was not ready) is still read from there.
     */
    var aboPassword: String?
        get() = securePrefs?.getString("ABO_PASSWORD", null) ?: prefs.getString("ABO_PASSWORD", "")
        @JvmName("setAboPasswordProp")
        set(value) = setAboPassword(value)

    /**
     * A null password removes the key, and aboPassword then returns "" rather than null. Goes to
     * the plain store only while the encrypted one is not ready.
     */
    fun setAboPassword(password: String?) {
        // Copied into a local because Kotlin will not smart-cast a mutable @Volatile property, and
        // so that both steps below use one instance even if the background assignment lands in
        // between.
        val secure = securePrefs
        if (secure != null) {
            // The encrypted store is written first, then any plain copy is removed. Without that
            // removal, a later setAboPassword(null) would delete only the encrypted key, and the
            // getter would fall back to the old plain value.
            secure.edit().putString("ABO_PASSWORD", password).apply()
            prefs.edit().remove("ABO_PASSWORD").apply()
        } else {
            // Reached when the encrypted store is not open yet or failed to open. The password
            // goes to the plain file, where the getter still finds it. A later call made once the
            // encrypted store exists writes there and removes this copy.
            prefs.edit().putString("ABO_PASSWORD", password).apply()
        }
    }

    var aboUserFreeDays: String?
        get() = prefs.getString("ABO_USER_FREE_DAYS", null)
        @JvmName("setAboUserFreeDaysProp")
        set(value) = setAboUserFreeDays(value)

    fun setAboUserFreeDays(aboUserFreeDays: String?) {
        prefs.edit().putString("ABO_USER_FREE_DAYS", aboUserFreeDays).apply()
    }

    /**
     * Null when never stored; the same holds for aboUserId below.
     */
    val aboUserDisplayName: String?
        get() = prefs.getString("ABO_USER_DISPLAY_NAME", null)

    fun setAboUserDisplayName(aboUseDisplayName: String?) {
        prefs.edit().putString("ABO_USER_DISPLAY_NAME", aboUseDisplayName).apply()
    }

    val aboUserId: String?
        get() = prefs.getString("ABO_USER_ID", null)

    fun setAboUserId(aboUserId: String?) {
        prefs.edit().putString("ABO_USER_ID", aboUserId).apply()
    }

    /**
     * Defaults to true, so the account counts as valid until setAboAccountIsValid(false) is
     * stored.
     */
    var isAboAccountIsValid: Boolean
        get() = prefs.getBoolean("ABO_ACCOUNT_IS_VALID", true)
        @JvmName("setAboAccountIsValidProp")
        set(value) = setAboAccountIsValid(value)

    fun setAboAccountIsValid(valid: Boolean) {
        prefs.edit().putBoolean("ABO_ACCOUNT_IS_VALID", valid).apply()
    }

    /**
     * The four USERGUIDANCE_SHOW_* flags default to true, so each hint counts as pending until it
     * is turned off. setShowUserGuidanceFirst to Fourth write them in this order: secondary menu,
     * PDF reader gestures, archive date picker, HTML reader icons.
     */
    val isUserguidanceShowSecondaryMenu: Boolean
        get() = prefs.getBoolean("USERGUIDANCE_SHOW_SECONDARY_MENU", true)

    fun setUserguidanceShowSecondaryMenu(show: Boolean) {
        prefs.edit().putBoolean("USERGUIDANCE_SHOW_SECONDARY_MENU", show).apply()
    }

    val isUserguidanceShowPdfreaderGestures: Boolean
        get() = prefs.getBoolean("USERGUIDANCE_SHOW_PDFREADER_GESTURES", true)

    fun setUserguidanceShowPdfreaderGestures(show: Boolean) {
        prefs.edit().putBoolean("USERGUIDANCE_SHOW_PDFREADER_GESTURES", show).apply()
    }

    val isUserguidanceShowArchiveDatepicker: Boolean
        get() = prefs.getBoolean("USERGUIDANCE_SHOW_ARCHIVE_DATEPICKER", true)

    fun setUserguidanceShowArchiveDatepicker(show: Boolean) {
        prefs.edit().putBoolean("USERGUIDANCE_SHOW_ARCHIVE_DATEPICKER", show).apply()
    }

    val isUserguidanceShowHtmlreaderIcons: Boolean
        get() = prefs.getBoolean("USERGUIDANCE_SHOW_HTMLREADER_ICONS", true)

    fun setUserguidanceShowHtmlreaderIcons(show: Boolean) {
        prefs.edit().putBoolean("USERGUIDANCE_SHOW_HTMLREADER_ICONS", show).apply()
    }

    val isArticleReaderDarkmode: Boolean
        get() = prefs.getBoolean("ARTICLEREADER_DARKMODE", false)

    fun setArticleReaderDarkmode(isDarkMode: Boolean) {
        prefs.edit().putBoolean("ARTICLEREADER_DARKMODE", isDarkMode).apply()
    }

    val isDeviceLogActivated: Boolean
        get() = prefs.getBoolean("DEVICE_LOG_ACTIVATED", false)

    fun setDeviceLogActivated(activated: Boolean) {
        prefs.edit().putBoolean("DEVICE_LOG_ACTIVATED", activated).apply()
    }

    /**
     * Null when never stored; getBookmarkDeviceId turns that null into "".
     */
    val deviceId: String?
        get() = prefs.getString("DEVICE_ID", null)

    fun setDeviceId(deviceId: String?) {
        prefs.edit().putString("DEVICE_ID", deviceId).apply()
    }

    val isDeviceAdmin: Boolean
        get() = prefs.getBoolean("DEVICE_IS_ADMIN", false)

    fun setDeviceAdmin(isAdminDevice: Boolean) {
        prefs.edit().putBoolean("DEVICE_IS_ADMIN", isAdminDevice).apply()
    }

    /**
     * This getter also writes. With the flag off, it first stores PREFERRED_VIEWER_TYPE_PDF, and
     * because apply() updates the in-memory map at once, the read below returns that value,
     * whatever was stored before. With the flag on, it returns the stored type, or the PDF type if
     * none was stored or the type was set to null.
     */
    fun getPreferredViewerType(isPreferredViewerEnabled: Boolean): String? {
        if (!isPreferredViewerEnabled) {
            setPreferredViewerType("PREFERRED_VIEWER_TYPE_PDF")
        }
        return prefs.getString("PREFERRED_VIEWER_TYPE", "PREFERRED_VIEWER_TYPE_PDF")
    }

    fun setPreferredViewerType(preferredViewerType: String?) {
        prefs.edit().putString("PREFERRED_VIEWER_TYPE", preferredViewerType).apply()
    }

    // Falls back to the given value while the user has not chosen a setting
    fun isEpaperLandscapeScaleToWidth(getEpaperIssueFitsLayoutHeight: Boolean): Boolean {
        // contains() decides because getBoolean alone cannot tell a stored false from an absent
        // key. Once either value is stored, the argument is ignored; for example, a stored false
        // with argument true gives false.
        return if (prefs.contains("EPAPER_LANDSCAPE_SCALE_TO_WIDTH")) prefs.getBoolean("EPAPER_LANDSCAPE_SCALE_TO_WIDTH", false)
        else getEpaperIssueFitsLayoutHeight
    }

    fun setEpaperLandscapeScaleToWidth(toggle: Boolean) {
        prefs.edit().putBoolean("EPAPER_LANDSCAPE_SCALE_TO_WIDTH", toggle).apply()
    }

    val isLockHtmlOpening: Boolean
        get() = prefs.getBoolean("LOCK_HTML_OPENING", false)

    fun setLockHtmlOpening(lockHtmlOpening: Boolean) {
        prefs.edit().putBoolean("LOCK_HTML_OPENING", lockHtmlOpening).apply()
    }

    /**
     * Never null: an absent key and a null from getString both become "".
     */
    val currentlyOpenIssueId: String
        get() = prefs.getString("CURRENTLY_OPEN_ISSUE_ID", "") ?: ""

    fun setCurrentlyOpenIssueId(issueId: String) {
        prefs.edit().putString("CURRENTLY_OPEN_ISSUE_ID", issueId).apply()
    }

    /**
     * Counts entries of LAST_CLICKED_ARTICLE_SET by type prefix and returns the PDF count minus
     * the HTML count; entries with any other prefix are ignored. saveLastClickedArticle keeps one
     * entry per type and issue, so for example {"PDF#1#a", "PDF#2#b", "HTML#1#c"} gives 2 - 1 = 1.
     * An empty set gives 0.
     */
    val clickedArticleBalance: Int
        get() {
            var pdf = 0
            var html = 0
            // The non-null default makes getStringSet return a non-null set here, so the !! does
            // not fail when the key is absent.
            val clickedArticleSet = prefs.getStringSet("LAST_CLICKED_ARTICLE_SET", HashSet<String>())!!

            for (lastClickedArticle in clickedArticleSet) {
                if (lastClickedArticle.startsWith("HTML")) {
                    html += 1
                } else if (lastClickedArticle.startsWith("PDF")) {
                    pdf += 1
                }
            }
            return pdf - html
        }

    val isPrivacyDialogShown: Boolean
        get() = prefs.getBoolean("PRIVACY_DIALOG_SHOWN", false)

    fun setPrivacyDialogShown(privacyDialogHasBeenShown: Boolean) {
        prefs.edit().putBoolean("PRIVACY_DIALOG_SHOWN", privacyDialogHasBeenShown).apply()
    }

    /**
     * This and the other LAST_CHECK_* timestamps below return 0 until first set; each stores the
     * Long it is given unchanged.
     */
    val lastCheckLivecontentXml: Long
        get() = prefs.getLong("LAST_CHECK_LIVECONTENT_XML", 0)

    fun setLastCheckLivecontentXml(timeInMillis: Long) {
        prefs.edit().putLong("LAST_CHECK_LIVECONTENT_XML", timeInMillis).apply()
    }

    val lastCheckRestDashboard: Long
        get() = prefs.getLong("LAST_CHECK_REST_DASHBOARD", 0)

    fun setLastCheckRestDashboard(timeInMillis: Long) {
        prefs.edit().putLong("LAST_CHECK_REST_DASHBOARD", timeInMillis).apply()
    }

    val lastCheckRestMultishelf: Long
        get() = prefs.getLong("LAST_CHECK_REST_MULTISHELF", 0)

    fun setLastCheckRestMultishelf(timeInMillis: Long) {
        prefs.edit().putLong("LAST_CHECK_REST_MULTISHELF", timeInMillis).apply()
    }

    val lastCheckRestFenlatro: Long
        get() = prefs.getLong("LAST_CHECK_REST_FENLATRO", 0)

    fun setLastCheckRestFenlatro(timeInMillis: Long) {
        prefs.edit().putLong("LAST_CHECK_REST_FENLATRO", timeInMillis).apply()
    }

    val lastCheckTopArticlesWidget: Long
        get() = prefs.getLong("LAST_CHECK_TOP_ARTICLES_WIDGET", 0)

    fun setLastCheckTopArticlesWidget(timeInMillis: Long) {
        prefs.edit().putLong("LAST_CHECK_TOP_ARTICLES_WIDGET", timeInMillis).apply()
    }

    /**
     * "" when never stored.
     */
    val clientLastVersion: String
        get() = prefs.getString("CLIENT_LAST_VERSION", "") ?: ""

    fun setClientLastVersion(clientLastVersion: String) {
        prefs.edit().putString("CLIENT_LAST_VERSION", clientLastVersion).apply()
    }

    fun setInitialAppStartCompleted(initialAppStartCompleted: Boolean) {
        prefs.edit().putBoolean("INITIAL_APP_START_COMPLETED", initialAppStartCompleted)
            .apply()
    }

    val isInitialAppStartCompleted: Boolean
        get() = prefs.getBoolean("INITIAL_APP_START_COMPLETED", false)


    val backendAuthToken: String
        get() = prefs.getString("BACKEND_AUTH_TOKEN", "") ?: ""

    fun setBackendAuthToken(token: String) {
        prefs.edit().putString("BACKEND_AUTH_TOKEN", token).apply()
    }

    val backendAuthTokenExpirationDate: Long
        get() = prefs.getLong("BACKEND_AUTH_TOKEN_EXPIRATION_DATE", 0L)

    fun setBackendAuthTokenExpirationDate(time: Long) {
        prefs.edit().putLong("BACKEND_AUTH_TOKEN_EXPIRATION_DATE", time).apply()
    }

    /**
     * REFRESH_TOKEN is a different key from OAUTH2_REFRESH_TOKEN; saveRefreshToken further down
     * writes the OAuth2 one, not this one.
     */
    var refreshToken: String
        get() = prefs.getString("REFRESH_TOKEN", "") ?: ""
        @JvmName("setRefreshTokenProp")
        set(value) = setRefreshToken(value)

    fun setRefreshToken(refreshToken: String) {
        prefs.edit().putString("REFRESH_TOKEN", refreshToken).apply()
    }

    val pushToken: String
        get() = prefs.getString("PUSH_TOKEN", "") ?: ""

    fun setPushToken(pushToken: String) {
        prefs.edit().putString("PUSH_TOKEN", pushToken).apply()
    }

    /**
     * Returns 100 when nothing has been stored.
     */
    val htmlreaderCurrentTextSize: Int
        get() = prefs.getInt("HTMLREADER_CURRENT_TEXT_SIZE", 100)

    fun setHtmlreaderCurrentTextSize(fontSizeInPercent: Int) {
        val editor = prefs.edit()
        editor.putInt("HTMLREADER_CURRENT_TEXT_SIZE", fontSizeInPercent)
        editor.apply()
    }

    val isOnboardingFinished: Boolean
        get() = prefs.getBoolean("ONBOARDING_FINISHED", false)

    fun setOnboardingFinished(value: Boolean) {
        prefs.edit().putBoolean("ONBOARDING_FINISHED", value).apply()
    }

    /**
     * Null when never set, or after clearStatisticsUuid or removeMpsAnalyticsUuid has removed it.
     */
    val statisticsUuid: String?
        get() = prefs.getString("APA_STATISTICS_UUID", null)

    fun setStatisticsUuid(uuidString: String) {
        prefs.edit().putString("APA_STATISTICS_UUID", uuidString).apply()
    }

    fun clearStatisticsUuid() {
        removeFromPrefs("APA_STATISTICS_UUID")
    }

    val statisticsTrackerBaseUrl: String?
        get() = prefs.getString("APA_STATISTICS_TRACKER_BASE_URL", null)

    fun setStatisticsTrackerBaseUrl(baseUrl: String) {
        prefs.edit().putString("APA_STATISTICS_TRACKER_BASE_URL", baseUrl).apply()
    }

    /**
     * Read only from the encrypted store, with no plain fallback. It is null before the background
     * creation finishes, when creation failed, or when no key was stored.
     */
    val statisticsTrackerApiKey: String?
        get() = securePrefs?.getString("APA_STATISTICS_TRACKER_API_KEY", null)

    fun setStatisticsTrackerApiKey(apiKey: String) {
        // While securePrefs is null this call does nothing, and the key is not written to either
        // store.
        securePrefs?.edit()?.putString("APA_STATISTICS_TRACKER_API_KEY", apiKey)?.apply()
    }

    /**
     * The has* properties use contains(), so each is true once any value has been written, even
     * false, and false only while the key is absent.
     */
    val hasCrashlyticsLoggingSetting: Boolean
        get() = prefs.contains("SETTINGS_CRASHLYTICS_LOGGING_ENABELD")

    val hasSettingsStatisticsCxenseLoggingSetting: Boolean
        get() = prefs.contains("SETTINGS_STATISTICS_CXENSE_LOGGING_ENABLED")

    val hasSettingsMpsAnalyticsLoggingSetting: Boolean
        get() = prefs.contains("SETTINGS_MPS_ANALYTICS_LOGGING_ENABELD")

    val hasSettingsStatisticsMappLoggingSetting: Boolean
        get() = prefs.contains("SETTINGS_STATISTICS_MAPP_LOGGING_ENABLED")

    val hasSettingsStatisticsOeWaLoggingSetting: Boolean
        get() = prefs.contains("SETTINGS_STATISTICS_OEWA_LOGGING_ENABLED")

    val hasSettingsStatisticsFirebaseLoggingSetting: Boolean
        get() = prefs.contains("SETTINGS_STATISTICS_FIREBASE_LOGGING_ENABLED")

    val hasSettingsStatisticsPianoAnalyticsLoggingSetting: Boolean
        get() = prefs.contains("SETTINGS_STATISTICS_PIANO_ANALYTICS_LOGGING_ENABLED")

    val isSettingsShowBlocksOnEreader: Boolean
        get() = prefs.getBoolean("SETTINGS_SHOW_BLOCKS_ON_EREADER", false)

    fun setSettingsShowBlocksOnEreader(show: Boolean) {
        prefs.edit().putBoolean("SETTINGS_SHOW_BLOCKS_ON_EREADER", show).apply()
    }

    /**
     * Null when never stored or after clearPremiumContentTypes. Passing null to
     * setPremiumContentTypes also removes the key. Android documents the set returned by
     * getStringSet as one that must not be modified.
     */
    val premiumContentTypes: Set<String>?
        get() = prefs.getStringSet("PREMIUM_CONTENT_TYPES", null)

    fun setPremiumContentTypes(premiumContentTypes: Set<String>?) {
        prefs.edit().putStringSet("PREMIUM_CONTENT_TYPES", premiumContentTypes).apply()
    }

    var oauth2AccessToken: String
        get() = prefs.getString("OAUTH2_ACCESS_TOKEN", "") ?: ""
        @JvmName("setOauth2AccessTokenProp")
        set(value) = setOauth2AccessToken(value)

    fun setOauth2AccessToken(token: String) {
        prefs.edit().putString("OAUTH2_ACCESS_TOKEN", token).apply()
    }

    /**
     * 0 when never stored.
     */
    var oauth2AccessTokenExpirationDateInMillis: Long
        get() = prefs.getLong("OAUTH2_ACCESS_TOKEN_EXPIRATION_DATE_IN_MILLIS", 0)
        @JvmName("setOauth2AccessTokenExpirationDateInMillisProp")
        set(value) = setOauth2AccessTokenExpirationDateInMillis(value)


    fun setOauth2AccessTokenExpirationDateInMillis(expirationDateInMillis: Long) {
        prefs.edit().putLong("OAUTH2_ACCESS_TOKEN_EXPIRATION_DATE_IN_MILLIS", expirationDateInMillis)
            .apply()
    }

    /**
     * The default is "", so the getter returns "" both when nothing was stored and after
     * setOauth2RefreshToken(null), which removes the key.
     */
    var oauth2RefreshToken: String?
        get() = prefs.getString("OAUTH2_REFRESH_TOKEN", "")
        @JvmName("setOauth2RefreshTokenProp")
        set(value) = setOauth2RefreshToken(value)


    fun setOauth2RefreshToken(token: String?) {
        prefs.edit().putString("OAUTH2_REFRESH_TOKEN", token).apply()
    }

    var isLocationPermissionDenied: Boolean
        get() = prefs.getBoolean("LOCATION_PERMISSION_DENIED", false)
        @JvmName("setLocationPermissionDeniedProp")
        set(value) = setLocationPermissionDenied(value)

    fun setLocationPermissionDenied(denied: Boolean) {
        prefs.edit().putBoolean("LOCATION_PERMISSION_DENIED", denied).apply()
    }

    val lastLocationAccessTimestamp: Long
        get() = prefs.getLong("LAST_LOCATION_ACCESS_TIMESTAMP", 0)

    fun setLastLocationAccessTimestamp(lastLocationAccessTimestamp: Long) {
        prefs.edit().putLong("LAST_LOCATION_ACCESS_TIMESTAMP", lastLocationAccessTimestamp).apply()
    }

    /**
     * Stored as one "latitude,longitude" string built with Double.toString, which never puts a
     * comma into a number; for example, (48.2, 16.37) becomes "48.2,16.37".
     */
    fun setLastLocationCoordinates(latitude: Double, longitude: Double) {
        prefs.edit()
                .putString(
                        "LAST_LOCATION_COORDINATES",
                        java.lang.Double.toString(latitude) + "," + java.lang.Double.toString(longitude)
                )
                .apply()
    }

    /**
     * Reverses setLastLocationCoordinates: it splits on the comma and parses both halves with
     * parseDouble, so "48.2,16.37" becomes Pair(48.2, 16.37). It returns null only when the key is
     * absent.
     */
    val lastLocationCoordinates: Pair<Double, Double>?
        get() {
            val pair = prefs.getString("LAST_LOCATION_COORDINATES", null) ?: return null
            val splitList = pair.split(",".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
            val latitude = java.lang.Double.parseDouble(splitList[0])
            val longitude = java.lang.Double.parseDouble(splitList[1])
            return Pair(latitude, longitude)
        }

    val lastNewstickerFetchTimestamp: Long
        get() = prefs.getLong("LAST_NEWSTICKER_FETCH_TIMESTAMP", 0L)

    fun setLastNewstickerFetchTimestamp(lastNewsTickerFetchTimestamp: Long) {
        prefs.edit().putLong("LAST_NEWSTICKER_FETCH_TIMESTAMP", lastNewsTickerFetchTimestamp).apply()
    }

    /**
     * Both maintenance keys end in " MODE" with a space, and existing values are read only under
     * these exact strings.
     */
    val maintenanceEmergencyUrl: String
        get() = prefs.getString("MAINTENANCE_EMERGENCY_URL MODE", "") ?: ""

    fun setMaintenanceEmergencyUrl(maintenanceUrl: String) {
        prefs.edit().putString("MAINTENANCE_EMERGENCY_URL MODE", maintenanceUrl).apply()
    }

    val lastMaintenanceCheckTimestamp: Long
        get() = prefs.getLong("LAST_MAINTENANCE_CHECK_TIMESTAMP MODE", 0L)

    fun setLastMaintenanceCheckTimestamp(lastMaintenanceCheckTimestamp: Long) {
        prefs.edit()
                .putLong("LAST_MAINTENANCE_CHECK_TIMESTAMP MODE", lastMaintenanceCheckTimestamp)
                .apply()
    }

    val lastPremiumContentTypesCall: Long
        get() = prefs.getLong("LAST_PREMIUM_CONTENT_TYPES_CALL", 0L)

    fun setLastPremiumContentTypesCall(lastPremiumContentTypesCallInMillis: Long) {
        prefs.edit()
                .putLong("LAST_PREMIUM_CONTENT_TYPES_CALL", lastPremiumContentTypesCallInMillis)
                .apply()
    }

    fun setLastVerifyLoginCall(lastVerifyLoginCall: Long) {
        prefs.edit().putLong("LAST_VERIFY_LOGIN_CALL", lastVerifyLoginCall).apply()
    }

    fun clearPremiumContentTypes() {
        removeFromPrefs("PREMIUM_CONTENT_TYPES")
    }

    /**
     * Removes the key from both stores, checking contains() first so that no edit is made when the
     * key is absent. The encrypted store is only touched once it is open.
     */
    private fun removeFromPrefs(reference: String) {
        // Clear pref from non-encrypted prefs
        if (prefs.contains(reference)) {
            prefs.edit().remove(reference).apply()
        }

        // Clear pref from encrypted prefs
        if (securePrefs?.contains(reference) == true) {
            securePrefs?.edit()?.remove(reference)?.apply()
        }
    }

    /**
     * After removal, getAutomaticdeletionLastGate returns whatever default its caller passes.
     */
    fun clearAutomaticDeletionLastGate() {
        prefs.edit().remove("AUTOMATICDELETION_LAST_GATE").apply()
    }

    fun getAutomaticdeletionLastGate(defaultValue: Long): Long {
        return prefs.getLong("AUTOMATICDELETION_LAST_GATE", defaultValue)
    }

    fun setAutomaticdeletionLastGate(lastGate: Long) {
        prefs.edit().putLong("AUTOMATICDELETION_LAST_GATE", lastGate).apply()
    }

    /**
     * A Long timestamp despite the "is" prefix, 0 when never stored.
     * getArticleReaderToolTipShownAt reads it, and setUserGuidanceTimestamp and
     * setArticleReaderToolTipShownAt write it.
     */
    val isUserguidanceShowHtmlreaderLastTimestamp: Long
        get() = prefs.getLong("USERGUIDANCE_SHOW_HTMLREADER_LAST_TIMESTAMP", 0L)

    fun setUserguidanceShowHtmlreaderLastTimestamp(timeInMillis: Long) {
        prefs.edit()
                .putLong("USERGUIDANCE_SHOW_HTMLREADER_LAST_TIMESTAMP", timeInMillis)
                .apply()
    }

    val isAccessibilityModeActive: Boolean
        get() = prefs.getBoolean("ACCESSIBILITY_MODE_ACTIVE", false)

    fun setAccessibilityModeActive(active: Boolean) {
        prefs.edit().putBoolean("ACCESSIBILITY_MODE_ACTIVE", active).apply()
    }

    /**
     * Kept in the preferences file like every other flag here, so it persists until it is reset or
     * clearAll runs.
     */
    val isAccessibilityDialogSessionFlag: Boolean
        get() = prefs.getBoolean("ACCESSIBILITY_DIALOG_SESSION_FLAG", false)

    fun setAccessibilityDialogSessionFlag(useNever: Boolean) {
        prefs.edit().putBoolean("ACCESSIBILITY_DIALOG_SESSION_FLAG", useNever)
            .apply()
    }

    val isAccessibilityModeUseNever: Boolean
        get() = prefs.getBoolean("ACCESSIBILITY_MODE_USE_NEVER", false)

    fun setAccessibilityModeUseNever(useNever: Boolean) {
        prefs.edit().putBoolean("ACCESSIBILITY_MODE_USE_NEVER", useNever).apply()
    }

    /**
     * Defaults to true, so the dialog counts as due again until this is stored as false.
     */
    val isAccessibilityModeDialogShowagain: Boolean
        get() = prefs.getBoolean("ACCESSIBILITY_MODE_DIALOG_SHOWAGAIN", true)

    fun setAccessibilityModeDialogShowagain(active: Boolean) {
        prefs.edit().putBoolean("ACCESSIBILITY_MODE_DIALOG_SHOWAGAIN", active)
            .apply()
    }

    val isReshowRegionsScreen: Boolean
        get() = prefs.getBoolean("RESHOW_REGIONS_SCREEN", false)

    fun setReshowRegionsScreen(reshowRegionScreen: Boolean) {
        prefs.edit().putBoolean("RESHOW_REGIONS_SCREEN", reshowRegionScreen).apply()
    }

    /**
     * Returns -1 when nothing has been stored; getStartShelfId returns this same value.
     */
    val replaceMultishelfWithFenlatro: Int
        get() = prefs.getInt("REPLACE_MULTISHELF_WITH_FENLATRO", -1)

    fun setReplaceMultishelfWithFenlatro(rowConfigId: Int) {
        prefs.edit().putInt("REPLACE_MULTISHELF_WITH_FENLATRO", rowConfigId).apply()
    }

    val shelfShowRatingDialogLastTimestamp: Long
        get() = prefs.getLong("SHELF_SHOW_RATING_DIALOG_LAST_TIMESTAMP", 0L)

    fun setShelfShowRatingDialogLastTimestamp(timestamp: Long) {
        prefs.edit().putLong("SHELF_SHOW_RATING_DIALOG_LAST_TIMESTAMP", timestamp).apply()
    }

    val ratingDialogDownloadedIssuesCount: Int
        get() = prefs.getInt("RATINGDIALOG_DOWNLOADED_ISSUES_COUNT", 0)

    /**
     * Reads the current count through the getter and writes count + 1, so it is 0 before the first
     * call and 1 after it. The read and the write are separate steps with no lock between them.
     */
    fun incrementRatingDialogDownloadedIssuesCount() {
        prefs.edit()
                .putInt("RATINGDIALOG_DOWNLOADED_ISSUES_COUNT", ratingDialogDownloadedIssuesCount + 1)
                .apply()
    }

    /**
     * Empties both files, and apply() empties the in-memory maps at once. If securePrefs is still
     * null, this call leaves the encrypted file untouched.
     */
    fun clearAll() {
        prefs.edit().clear().apply()
        securePrefs?.edit()?.clear()?.apply()
    }

    /**
     * Defaults to true. setBookmarksSyncEnabledByUser stores its argument unchanged, and
     * isLorsaNixEnabled returns this flag.
     */
    val isBookmarksSyncEnabledByUser: Boolean
        get() = prefs.getBoolean("BOOKMARKS_SYNC_ENABLED_BY_USER", true)

    fun setBookmarksSyncEnabledByUser(disabledByUser: Boolean) {
        prefs.edit().putBoolean("BOOKMARKS_SYNC_ENABLED_BY_USER", disabledByUser).apply()
    }

    var bookmarksListId: String
        get() = prefs.getString("BOOKMARKS_LIST_ID", "") ?: ""
        @JvmName("setBookmarksListIdProp")
        set(value) = setBookmarksListId(value)

    fun setBookmarksListId(listId: String) {
        prefs.edit().putString("BOOKMARKS_LIST_ID", listId).apply()
    }

    /**
     * Writes the value to the Timber debug log on every read, as the server variant below does; ""
     * when never stored.
     */
    val bookmarksLocalChangeTime: String
        get() {
            val localChangeTime = prefs.getString("BOOKMARKS_LOCAL_CHANGETIME", "") ?: ""
            Timber.d("LorsaNix -> getBookmarksLocalChangeTime sharedPreference=="+localChangeTime)
            return localChangeTime
        }

    fun setBookmarksLocalChangeTime(localChangeTime: String) {
        prefs.edit().putString("BOOKMARKS_LOCAL_CHANGETIME", localChangeTime).apply()
    }

    var bookmarksServerChangeTime: String
        get() {
            val serverChangeTime = prefs.getString("BOOKMARKS_SERVER_CHANGETIME", "") ?: ""
            Timber.d("LorsaNix -> getBookmarksServerChangeTime sharedPreference="+serverChangeTime)
            return serverChangeTime
        }
        @JvmName("setBookmarksServerChangeTimeProp")
        set(value) = setBookmarksServerChangeTime(value)

    fun setBookmarksServerChangeTime(serverChangeTime: String) {
        prefs.edit().putString("BOOKMARKS_SERVER_CHANGETIME", serverChangeTime).apply()
    }

    fun setTokenSso(token: String){
        prefs.edit().putString("TOKEN_SSO", token).apply()
    }

    fun getTokenSso(): String{
        return prefs.getString("TOKEN_SSO","") ?: ""
    }

    fun setAudioTtsAutoplayNextItem(autoplayNextItem: Boolean) {
        prefs.edit().putBoolean("AUDIO_TTS_AUTOPLAY_NEXT_ITEM", autoplayNextItem).apply()
    }

    /**
     * Defaults to true; isAudioTtsAutoplayNextItem returns the same value.
     */
    fun getAudioTtsAutoplayNextItem(): Boolean {
        return prefs.getBoolean("AUDIO_TTS_AUTOPLAY_NEXT_ITEM", true)
    }

    fun setAudioTtsCurrentSpeechrate(speechRate: Float) {
        prefs.edit().putFloat("AUDIO_TTS_CURRENT_SPEECHRATE", speechRate).apply()
    }

    val audioTtsCurrentSpeechrate: Float
        /**
         * The getter is renamed on the JVM because its default name,
         * getAudioTtsCurrentSpeechrate(), would clash with the function below; both return the
         * same value.
         */
        @JvmName("audioTtsCurrentSpeechrateValue") get() = getAudioTtsCurrentSpeechrate()

    fun getAudioTtsCurrentSpeechrate(): Float {
        // Returns -1f when no speech rate has been stored.
        return prefs.getFloat("AUDIO_TTS_CURRENT_SPEECHRATE", -1f)
    }

    fun setAudioTtsCurrentVoice(voiceName: String?) {
        prefs.edit().putString("AUDIO_TTS_CURRENT_VOICE", voiceName).apply()
    }

    /**
     * Returns "" when nothing is stored, or after setAudioTtsCurrentVoice(null) has removed the
     * key, even though the return type is nullable.
     */
    fun getAudioTtsCurrentVoice(): String? {
        return prefs.getString("AUDIO_TTS_CURRENT_VOICE", "")
    }

    // Entries are stored as "type#issueId#articleId", one per type and issue
    fun saveLastClickedArticle(articleType: String, issueId: String, articleId: String?){
        // The trailing '#' keeps different issues apart: issue "4" gives "HTML#4#", which does not
        // match an entry "HTML#42#x".
        val key = "$articleType#$issueId#"
        // A new set is built instead of editing the one getStringSet returns, because Android
        // documents that set as not to be modified and an edited same instance may not be
        // persisted.
        val newSet = HashSet<String>()
        val origArticleSet = prefs.getStringSet("LAST_CLICKED_ARTICLE_SET", HashSet())
        for (lastClickedArticle in origArticleSet?: HashSet()) {
            if (!lastClickedArticle.startsWith(key)) {
                newSet.add(lastClickedArticle)
            }
        }
        // A null articleId becomes the text "null", which getLastClickedArticleId2 would then
        // return. For example, saving ("HTML", "42", "a7") over "HTML#42#old" leaves only
        // "HTML#42#a7" for that type and issue.
        newSet.add("$key$articleId")

        if (articleType == "HTML") Timber.d("ArticleReader ($issueId) -> setLastClickedArticleId($articleType, $issueId, $articleId)")
        else Timber.d("PDF ($issueId) -> setLastClickedArticleId($articleType, $issueId, $articleId)")

        prefs.edit().putStringSet("LAST_CLICKED_ARTICLE_SET", newSet).apply()
    }

    /**
     * Returns the third '#'-separated field of the first entry that starts with "type#issueId#".
     * saveLastClickedArticle keeps at most one such entry, so this is the id saved last; for
     * example, "PDF#42#p3" gives "p3". Returns null when no entry matches.
     */
    fun getLastClickedArticleId2(articleType: String, issueId: String): String? {
        val key = "$articleType#$issueId#"

        val clickedArticleSet = prefs.getStringSet("LAST_CLICKED_ARTICLE_SET", HashSet())
        for (lastClickedArticle in clickedArticleSet ?: HashSet()) {
            if (lastClickedArticle.startsWith(key)) {
                val split = lastClickedArticle.split("#".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
                val articleId = split[2]
                Timber.d("getLastClickedArticleId($articleType, $issueId) returns $articleId")
                return articleId
            }
        }

        Timber.d("getLastClickedArticleId($articleType, $issueId) returns null")
        return null
    }


    init {
        // Opened synchronously so the plain store is ready before any accessor runs; MODE_PRIVATE
        // restricts the file to this app.
        prefs = context.getSharedPreferences(context.packageName + ".shared_prefs", Context.MODE_PRIVATE)

        // The encrypted prefs are created in the background
        CoroutineScope(Dispatchers.IO).launch {
            // Runs on an IO thread; until this assignment happens, every securePrefs-backed
            // accessor takes its null path.
            securePrefs = createEncryptedPrefs(context)
        }
    }

    /**
     * MasterKeys.getOrCreate creates an AES-256-GCM key in the Android Keystore on first use, or
     * finds the existing one, and returns its alias. EncryptedSharedPreferences encrypts key names
     * with deterministic AES-256-SIV, so a name always maps to the same stored entry, and encrypts
     * values with AES-256-GCM. Its file name differs from the plain store's.
     */
    private fun createEncryptedPrefs(context: Context): SharedPreferences? {
        try {
            val spec = MasterKeys.AES256_GCM_SPEC
            val masterKeyAlias = MasterKeys.getOrCreate(spec)

            // Make shared preferences which is inaccessible by others
            return EncryptedSharedPreferences.create(
                context.packageName + ".secure_shared_prefs",
                masterKeyAlias,
                context,
                EncryptedSharedPreferences.PrefKeyEncryptionScheme.AES256_SIV,
                EncryptedSharedPreferences.PrefValueEncryptionScheme.AES256_GCM
            )
        } catch (e: GeneralSecurityException) {
            Timber.e(e, "Creating secure shared preferences failed")
        } catch (e: IOException) {
            Timber.e(e, "Creating secure shared preferences failed")
        }
        // Reached only after one of the two caught exceptions has been logged; other exception
        // types are not caught here.
        return null
    }

    // Names the splash and onboarding presenters read these settings under.
    val isSettingsStatisticsFirebaseLoggingEnabledSetting: Boolean
        get() = hasSettingsStatisticsFirebaseLoggingSetting
    /**
     * Each of these aliases returns whether a value is stored (contains), not the stored flag, so
     * a stored false still gives true.
     */
    val isSettingsStatisticsMappLoggingSetting: Boolean
        get() = hasSettingsStatisticsMappLoggingSetting
    val isSettingsStatisticsCxenseLoggingSetting: Boolean
        get() = hasSettingsStatisticsCxenseLoggingSetting
    val isSettingsStatisticsPianoAnalyticsLoggingSetting: Boolean
        get() = hasSettingsStatisticsPianoAnalyticsLoggingSetting
    val isSettingsStatisticsOeWaLoggingSetting: Boolean
        get() = hasSettingsStatisticsOeWaLoggingSetting

    /**
     * Function form of the property with the same name. Both can exist because the property's JVM
     * getter is named getHasCrashlyticsLoggingSetting.
     */
    fun hasCrashlyticsLoggingSetting(): Boolean = hasCrashlyticsLoggingSetting

    var isCrashlyticsLoggingEnabled: Boolean
        get() = isSettingsCrashlyticsLoggingEnabled
        set(value) = setSettingsCrashlyticsLoggingEnabled(value)
    /**
     * Its JVM setter is setSettingsStatisticsOewaLoggingEnabled, which differs in case from
     * setSettingsStatisticsOeWaLoggingEnabled, so the two do not clash.
     */
    var isSettingsStatisticsOewaLoggingEnabled: Boolean
        get() = isSettingsStatisticsOeWaLoggingEnabled
        set(value) = setSettingsStatisticsOeWaLoggingEnabled(value)

    fun isKeepScreenOnEnabled(): Boolean = isDisableScreenlockInReader

    fun isShowPdfReaderGuidance(): Boolean = isUserguidanceShowPdfreaderGestures

    fun setShowPdfReaderGuidance(show: Boolean) = setUserguidanceShowPdfreaderGestures(show)

    fun isDebugModeEnabled(): Boolean = isDeveloperMode

    /**
     * Same as saveLastClickedArticle under another name; there is no separate page store.
     */
    fun setLastReadPage(articleType: String, issueId: String, articleId: String?) =
        saveLastClickedArticle(articleType, issueId, articleId)

    /**
     * Inverts the HTML reader icons hint flag: the tooltip counts as dismissed once that flag is
     * false, and it is not dismissed under the default of true.
     */
    fun isArticleReaderToolTipDismissed(): Boolean = !isUserguidanceShowHtmlreaderIcons

    fun getArticleReaderToolTipShownAt(): Long = isUserguidanceShowHtmlreaderLastTimestamp

    fun setArticleReaderToolTipShownAt(timeInMillis: Long) = setUserguidanceShowHtmlreaderLastTimestamp(timeInMillis)

    /**
     * Same value as clickedArticleBalance: PDF entries minus HTML entries.
     */
    fun getDifferenceBetweenPdfAndHtmlOpenings(): Int = clickedArticleBalance

    /**
     * Passes the caller's default to isEpaperLandscapeScaleToWidth, which uses it only while no
     * choice is stored.
     */
    fun getWidthOptimized(default: Boolean): Boolean = isEpaperLandscapeScaleToWidth(default)

    fun isAutomaticDeletionEnabled(): Boolean = isSettingsAutomaticDeletionEnabled

    fun shouldShowRegionsOnStart(): Boolean = isReshowRegionsScreen

    fun setShowRegionsOnStart(show: Boolean) = setReshowRegionsScreen(show)

    fun shouldAccessibilityModeShowDialogAgain(): Boolean = isAccessibilityModeDialogShowagain

    fun setAccessibilityModeShowDialogAgain(showAgain: Boolean) = setAccessibilityModeDialogShowagain(showAgain)

    fun isAccessibilityModeDialogShown(): Boolean = isAccessibilityDialogSessionFlag

    /**
     * Writes ACCESSIBILITY_DIALOG_SESSION_FLAG, the same key behind the
     * accessibilityDialogSessionFlag var near the end.
     */
    fun setAccessibilityModeDialogAnswered(answered: Boolean) = setAccessibilityDialogSessionFlag(answered)

    fun isAccessibilityModeEnabled(): Boolean = isAccessibilityModeActive

    fun setAccessibilityModeEnabled(enabled: Boolean) = setAccessibilityModeActive(enabled)

    fun shouldAccessibilityModeNeverBeUsed(): Boolean = isAccessibilityModeUseNever

    fun setAccessibilityModeNeverBeUsed(never: Boolean) = setAccessibilityModeUseNever(never)

    fun shouldShowDrawerHint(): Boolean = isUserguidanceShowSecondaryMenu

    /**
     * setShowDrawerHint and setShowUserGuidanceFirst both write USERGUIDANCE_SHOW_SECONDARY_MENU.
     */
    fun setShowDrawerHint(show: Boolean) = setUserguidanceShowSecondaryMenu(show)

    fun getStartShelfId(): Int = replaceMultishelfWithFenlatro

    fun isDeveloperMenuEnabled(): Boolean = isDeveloperMode

    fun setMpsAnalyticsUuid(uuidString: String) = setStatisticsUuid(uuidString)

    fun removeMpsAnalyticsUuid() = clearStatisticsUuid()

    fun setShowUserGuidanceFirst(show: Boolean) = setUserguidanceShowSecondaryMenu(show)

    fun setShowUserGuidanceSecond(show: Boolean) = setUserguidanceShowPdfreaderGestures(show)

    fun setShowUserGuidanceThird(show: Boolean) = setUserguidanceShowArchiveDatepicker(show)

    fun setShowUserGuidanceFourth(show: Boolean) = setUserguidanceShowHtmlreaderIcons(show)

    fun setUserGuidanceTimestamp(timeInMillis: Long) = setUserguidanceShowHtmlreaderLastTimestamp(timeInMillis)

    fun setShowBlocks(show: Boolean) = setSettingsShowBlocksOnEreader(show)

    /**
     * Each "...Call" JvmName is needed because the function's default JVM name equals the getter
     * Kotlin generates for the property of the same name, here
     * getSettingsAutomaticDeletionNumber(). Kotlin callers use the declared name, and Java callers
     * see the "...Call" name.
     */
    @JvmName("settingsAutomaticDeletionNumberCall")
    fun getSettingsAutomaticDeletionNumber(): Int = settingsAutomaticDeletionNumber

    @JvmName("isAccessibilityModeActiveCall")
    fun isAccessibilityModeActive(): Boolean = isAccessibilityModeActive

    @JvmName("aboUserIdCall")
    fun getAboUserId(): String? = aboUserId

    @JvmName("aboUserDisplayNameCall")
    fun getAboUserDisplayName(): String? = aboUserDisplayName

    @JvmName("isArticleReaderDarkmodeCall")
    fun isArticleReaderDarkmode(): Boolean = isArticleReaderDarkmode

    @JvmName("isDisableScreenlockInReaderCall")
    fun isDisableScreenlockInReader(): Boolean = isDisableScreenlockInReader

    @JvmName("isUserguidanceShowHtmlreaderIconsCall")
    fun isUserguidanceShowHtmlreaderIcons(): Boolean = isUserguidanceShowHtmlreaderIcons

    @JvmName("htmlreaderCurrentTextSizeCall")
    fun getHtmlreaderCurrentTextSize(): Int = htmlreaderCurrentTextSize

    // Java-style accessors some callers use for the properties above.

    @JvmName("isDeveloperModeCall")
    fun isDeveloperMode(): Boolean = isDeveloperMode

    @JvmName("isPrivacyDialogShownCall")
    fun isPrivacyDialogShown(): Boolean = isPrivacyDialogShown

    @JvmName("isSettingsStatisticsPianoAnalyticsLoggingEnabledCall")
    fun isSettingsStatisticsPianoAnalyticsLoggingEnabled(): Boolean = isSettingsStatisticsPianoAnalyticsLoggingEnabled

    @JvmName("isSettingsStatisticsCxenseLoggingEnabledCall")
    fun isSettingsStatisticsCxenseLoggingEnabled(): Boolean = isSettingsStatisticsCxenseLoggingEnabled

    @JvmName("getAboNumberCall")
    fun getAboNumber(): String = aboNumber

    @JvmName("getDeviceIdCall")
    fun getDeviceId(): String? = deviceId

    @JvmName("isDeviceAdminCall")
    fun isDeviceAdmin(): Boolean = isDeviceAdmin

    @JvmName("getStatisticsUuidCall")
    fun getStatisticsUuid(): String? = statisticsUuid

    @JvmName("getLastStartAppCall")
    fun getLastStartApp(): Long = lastStartApp

    @JvmName("getAboUserFreeDaysCall")
    fun getAboUserFreeDays(): String? = aboUserFreeDays

    /**
     * Writes OAUTH2_REFRESH_TOKEN, not the REFRESH_TOKEN key behind refreshToken.
     */
    fun saveRefreshToken(token: String?) = setOauth2RefreshToken(token)

    /**
     * Same value as oauth2AccessToken, "" when never stored.
     */
    val accessToken: String
        get() = oauth2AccessToken

    fun setCurrentIssueId(issueId: String) = setCurrentlyOpenIssueId(issueId)

    @JvmName("lastCheckTopArticlesWidgetCall")
    fun getLastCheckTopArticlesWidget(): Long = lastCheckTopArticlesWidget

    val lastLocation: Pair<Double, Double>?
        get() = lastLocationCoordinates

    val tokenSso: String
        /**
         * Renamed because the default getter name, getTokenSso(), is already taken by the function
         * above.
         */
        @JvmName("tokenSsoValue")
        get() = getTokenSso()

    @JvmName("isSettingsCrashlyticsLoggingEnabledCall")
    fun isSettingsCrashlyticsLoggingEnabled(): Boolean = isSettingsCrashlyticsLoggingEnabled

    @JvmName("isSettingsMpsAnalyticsLoggingEnabledCall")
    fun isSettingsMpsAnalyticsLoggingEnabled(): Boolean = isSettingsMpsAnalyticsLoggingEnabled


    /**
     * Reads the developer-mode flag; no separate key exists for dashboard measurement.
     */
    fun isDashboardMeasurementEnabled(): Boolean = isDeveloperMode

    /**
     * loginToken and getSyncUserId both return the trimmed aboNumber.
     */
    fun loginToken(): String = aboNumber

    fun lastDashboardReloadTime(): Long = lastCheckRestDashboard

    fun saveLastDashboardReloadTime(time: Long) = setLastCheckRestDashboard(time)
    @JvmName("getPremiumContentTypesCall")
    fun getPremiumContentTypes(): Set<String>? = premiumContentTypes

    fun isAudioTtsAutoplayNextItem(): Boolean = getAudioTtsAutoplayNextItem()

    /**
     * Reads the same ARTICLEREADER_DARKMODE flag as isArticleReaderDarkmode.
     */
    fun isArticleReaderEnabled(): Boolean = isArticleReaderDarkmode


    @JvmName("lastLocationAccessTimestampCall")
    fun getLastLocationAccessTimestamp(): Long = lastLocationAccessTimestamp
    @JvmName("getBackendAuthTokenCall")
    fun getBackendAuthToken(): String = backendAuthToken


    /**
     * Reads and writes LAST_NEWSTICKER_FETCH_TIMESTAMP, 0 when never set.
     */
    var lastNewsTickerUpdate: Long
        get() = lastNewstickerFetchTimestamp
        set(value) = setLastNewstickerFetchTimestamp(value)

    var accessibilityDialogSessionFlag: Boolean
        get() = isAccessibilityDialogSessionFlag
        /**
         * Needed because the default setter name, setAccessibilityDialogSessionFlag(boolean), is
         * already the function above; the getter, getAccessibilityDialogSessionFlag, does not
         * clash.
         */
        @JvmName("setAccessibilityDialogSessionFlagProp")
        set(value) = setAccessibilityDialogSessionFlag(value)

    /**
     * orEmpty turns an absent device id into "".
     */
    fun getBookmarkDeviceId(): String = deviceId.orEmpty()

    fun isLorsaNixEnabled(): Boolean = isBookmarksSyncEnabledByUser

    fun getSyncUserId(): String = aboNumber
    val audioTtsCurrentVoice: String?
        @JvmName("audioTtsCurrentVoiceValue")
        get() = getAudioTtsCurrentVoice()


    /**
     * Reads LAST_CHECK_LIVECONTENT_XML, 0 when never set; the setter below writes the same key.
     */
    fun getLiveContentLastUpdate(): Long = lastCheckLivecontentXml

    fun setLiveContentLastUpdate(time: Long) = setLastCheckLivecontentXml(time)

    @JvmName("maintenanceEmergencyUrlCall")
    fun getMaintenanceEmergencyUrl(): String = maintenanceEmergencyUrl

    var reshowRegionsScreen: Boolean
        get() = isReshowRegionsScreen
        /**
         * Needed because setReshowRegionsScreen(boolean) is declared above; the getter,
         * getReshowRegionsScreen, differs from isReshowRegionsScreen and does not clash.
         */
        @JvmName("setReshowRegionsScreenProp")
        set(value) = setReshowRegionsScreen(value)
    companion object
}
