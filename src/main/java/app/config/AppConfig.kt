/*
 * Serves the app's settings: the init block loads default.properties from the APK assets into one
 * Properties object, and each setting getter then reads one key through getString, getInt or
 * getBoolean. Those helpers trim the raw value and fall back to the given default. String settings
 * also pass through the companion's withBackendUrl, so a value starting with CODE_HOST is pointed
 * at the host named by the backend.url system property. Credentials, keys, license data and the
 * user agent are fixed in code rather than read from the file. The getters and functions after
 * pingUrl only forward to the first layer under other names, and @JvmName keeps Kotlin functions
 * from clashing with same-named property getters on the JVM.
 */
package app.config

import android.content.Context
import java.util.Properties
import timber.log.Timber

/**
 * Holds the Context only to open the assets file and to read packageName. Besides the loaded
 * Properties nothing is cached, so every getter call repeats the lookup, trim and parse.
 */
class AppConfig(private val context: Context) {

    /**
     * Filled once in init and never written afterwards; if loading fails it stays empty and every
     * getter returns its default.
     */
    private val properties = Properties()

    init {
        //read our properties into the @properties object
        try {
            // A missing asset or unreadable stream lands in the catch below and is only logged, so
            // construction still succeeds.
            val inputStream = context.assets.open("default.properties")
            // Properties.load reads key=value lines in ISO 8859-1; a key given twice keeps its
            // last value.
            properties.load(inputStream)
            inputStream.close()
        } catch (e: Exception) {
            Timber.e(e, "AssetsHelper -> Error loading default.properties: " + e.message)
        }
    }

    private fun getString(property:String, defaultValue:String?):String {
        return withBackendUrl((properties.getProperty(property, defaultValue) ?: "").trim())
    }

    /**
     * There is no host rewrite here. A value such as " 12 " gives 12. A key that is present but
     * empty gets no fallback to the default, because getProperty returns the empty text, and toInt
     * throws NumberFormatException for it or any non-numeric value; nothing here catches that.
     */
    private fun getInt(property:String, defaultValue:String):Int {
        return properties.getProperty(property, defaultValue).trim().toInt()
    }

    /**
     * toBoolean is true only for the text true in any letter case, so yes, 1 or an empty value all
     * read as false, even for settings whose default is true.
     */
    private fun getBoolean(property:String, defaultValue:String):Boolean {
        return properties.getProperty(property, defaultValue).trim().toBoolean()
    }

    val addonOverlayIconOpacity: Int
        get() {
            return getInt("ADDON_OVERLAY_ICON_OPACITY", "0")
        }

    val addonOverlayIconPos: String
        get() {
            return getString("ADDON_OVERLAY_ICON_POS", "")
        }

    val addonTransformImageToSlideshowThreshold: Int
        get() {
            return getInt("ADDON_TRANSFORM_IMAGE_TO_SLIDESHOW_THRESHOLD", "0")
        }

    val aboAuthMode: String?
        get() {
            // Only the five exact, case-sensitive names below pass; a missing key, an empty value
            // or oauth2_code in lower case all yield null. The key read is ABO_DEV_MODE.
            val x = getString("ABO_DEV_MODE", "")
            return when (x) {
                "OAUTH2_CODE" -> x
                "OAUTH2_OIDC" -> x
                "OAUTH2_PASSWORD" -> x
                "CUSTOM_TOKEN" -> x
                "CUSTOM_PASSWORD" -> x
                else -> null
            }
        }

    val appauthSendsDeviceid: Boolean
        get() {
            return getBoolean("APPAUTH_SENDS_DEVICEID", "false")
        }

    val dashboardShowsRegionButton: Boolean
        get() {
            return getBoolean("DASHBOARD_SHOWS_REGION_BUTTON", "false")
        }

    val dashboardUseMutationForWidgettitle: Boolean
        get() {
            return getBoolean("DASHBOARD_USE_MUTATION_FOR_WIDGETTITLE", "false")
        }

    val pingUrl: String
        get() {
            val url = backendUrl()
            var suffix = "/device/rest/api/ping"
            if (url.endsWith("/")) {
                suffix = suffix.substring(1)
            }
            return "${url}${suffix}"
        }

    val epaperHideNavigationArrows: Boolean
        get() {
            return getBoolean("EPAPER_HIDE_NAVIGATION_ARROWS", "false")
        }

    val epaperLandscapeScaleToWidth: Boolean
        get() {
            return getBoolean("EPAPER_LANDSCAPE_SCALE_TO_WIDTH", "false")
        }

    val epaperShowPureepaperButton: Boolean
        get() {
            return getBoolean("EPAPER_SHOW_PUREEPAPER_BUTTON", "false")
        }

    val epaperShowRessortsInNavigation: Boolean
        get() {
            return getBoolean("EPAPER_SHOW_RESSORTS_IN_NAVIGATION", "true")
        }

    val epaperTwoPagesOnPhoneLandscape: Boolean
        get() {
            return getBoolean("EPAPER_TWO_PAGES_ON_PHONE_LANDSCAPE", "false")
        }

    val feedbackEmail: String
        get() {
            return getString("FEEDBACK_EMAIL", "")
        }

    val isAccessibilityMode: Boolean
        get() {
            // Defaults to on; isAccessibilityModeAvailable and isAccessibilityMode() both return
            // this same value.
            return getBoolean("ACCESSIBILITY_MODE", "true")
        }

    val isAddonArticleImageShowIcon: Boolean
        get() {
            return getBoolean("ADDON_ARTICLE_IMAGE_SHOW_ICON", "true")
        }

    val isAddonArticleSlideshowShowIcon: Boolean
        get() {
            return getBoolean("ADDON_ARTICLE_SLIDESHOW_SHOW_ICON", "true")
        }

    val isAddonArticleVideoShowIcon: Boolean
        get() {
            return getBoolean("ADDON_ARTICLE_VIDEO_SHOW_ICON", "true")
        }

    val isAddonArticleWeblinkShowIcon: Boolean
        get() {
            return getBoolean("ADDON_ARTICLE_WEBLINK_SHOW_ICON", "true")
        }

    val isAddonBlockWeblinkShowIcon: Boolean
        get() {
            return getBoolean("ADDON_BLOCK_WEBLINK_SHOW_ICON", "true")
        }

    val isArticlereaderShowPrintbutton: Boolean
        get() {
            return getBoolean("ARTICLEREADER_SHOW_PRINTBUTTON", "false")
        }

    val isArticlereaderShowSearchbutton: Boolean
        get() {
            return getBoolean("ARTICLEREADER_SHOW_SEARCHBUTTON", "false")
        }

    val isArticlereaderShowSharebutton: Boolean
        get() {
            return getBoolean("ARTICLEREADER_SHOW_SHAREBUTTON", "false")
        }

    val isAuthactivityWebviewUseCustomUserAgent: Boolean
        get() {
            return getBoolean("AUTHACTIVITY_WEBVIEW_USE_CUSTOM_USER_AGENT", "false")
        }

    /**
     * Each DSGVO_DEFAULT_SWITCHSTATE_* flag defaults to off, while each matching
     * DSGVO_ONBOARDING_SHOW_* flag below defaults to on.
     */
    val isDsgvoDefaultSwitchstateCrashlytics: Boolean
        get() {
            return getBoolean("DSGVO_DEFAULT_SWITCHSTATE_CRASHLYTICS", "false")
        }

    val isDsgvoDefaultSwitchstateCxense: Boolean
        get() {
            return getBoolean("DSGVO_DEFAULT_SWITCHSTATE_CXENSE", "false")
        }

    val isDsgvoDefaultSwitchstateFirebaseAnalytics: Boolean
        get() {
            return getBoolean("DSGVO_DEFAULT_SWITCHSTATE_FIREBASE_ANALYTICS", "false")
        }

    val isDsgvoDefaultSwitchstateMapp: Boolean
        get() {
            return getBoolean("DSGVO_DEFAULT_SWITCHSTATE_MAPP", "false")
        }

    val isDsgvoDefaultSwitchstateMpsAnalytics: Boolean
        get() {
            return getBoolean("DSGVO_DEFAULT_SWITCHSTATE_MPS_ANALYTICS", "false")
        }

    val isDsgvoDefaultSwitchstateOewa: Boolean
        get() {
            return getBoolean("DSGVO_DEFAULT_SWITCHSTATE_OEWA", "false")
        }

    val isDsgvoDefaultSwitchstatePianoAnalytics: Boolean
        get() {
            return getBoolean("DSGVO_DEFAULT_SWITCHSTATE_PIANO_ANALYTICS", "false")
        }

    val isDsgvoOnboardingShowCrashlytics: Boolean
        get() {
            return getBoolean("DSGVO_ONBOARDING_SHOW_CRASHLYTICS", "true")
        }

    val isDsgvoOnboardingShowCxense: Boolean
        get() {
            return getBoolean("DSGVO_ONBOARDING_SHOW_CXENSE", "true")
        }

    val isDsgvoOnboardingShowFirebaseAnalytics: Boolean
        get() {
            return getBoolean("DSGVO_ONBOARDING_SHOW_FIREBASE_ANALYTICS", "true")
        }

    val isDsgvoOnboardingShowMapp: Boolean
        get() {
            return getBoolean("DSGVO_ONBOARDING_SHOW_MAPP", "true")
        }

    val isDsgvoOnboardingShowMpsAnalytics: Boolean
        get() {
            return getBoolean("DSGVO_ONBOARDING_SHOW_MPS_ANALYTICS", "true")
        }

    val isDsgvoOnboardingShowOewa: Boolean
        get() {
            return getBoolean("DSGVO_ONBOARDING_SHOW_OEWA", "true")
        }

    val isDsgvoOnboardingShowPianoAnalytics: Boolean
        get() {
            return getBoolean("DSGVO_ONBOARDING_SHOW_PIANO_ANALYTICS", "true")
        }

    val isFenlatroHighlightFirstRow: Boolean
        get() {
            return getBoolean("FENLATRO_HIGHLIGHT_FIRST_ROW", "false")
        }

    val isInappwebviewShowsOpenexternalButton: Boolean
        get() {
            return getBoolean("INAPPWEBVIEW_SHOWS_OPENEXTERNAL_BUTTON", "false")
        }

    val isKombiApp: Boolean
        get() {
            return getBoolean("IS_KOMBI_APP", "false")
        }

    val isLivecontentWebviewUseCustomUserAgent: Boolean
        get() {
            return getBoolean("LIVECONTENT_WEBVIEW_USE_CUSTOM_USER_AGENT", "false")
        }

    val isLiveContentShouldSendAboNoAndAboPwd: Boolean
        get() {
            return getBoolean("LIVE_CONTENT_SHOULD_SEND_ABO_NO_AND_ABO_PWD", "false")
        }

    /**
     * Each LOGGING_*_ACTIVE flag defaults to off, so an absent or unreadable properties file
     * leaves them all false.
     */
    val isLoggingCxenseIsActive: Boolean
        get() {
            return getBoolean("LOGGING_CXENSE_IS_ACTIVE", "false")
        }

    val isLoggingFirebaseAnalyticsActive: Boolean
        get() {
            return getBoolean("LOGGING_FIREBASE_ANALYTICS_ACTIVE", "false")
        }

    val isLoggingMappIsActive: Boolean
        get() {
            return getBoolean("LOGGING_MAPP_IS_ACTIVE", "false")
        }

    val isLoggingMpsAnalyticsIsActive: Boolean
        get() {
            return getBoolean("LOGGING_MPS_ANALYTICS_IS_ACTIVE", "false")
        }

    val isLoggingOewaIsActive: Boolean
        get() {
            return getBoolean("LOGGING_OEWA_IS_ACTIVE", "false")
        }

    val isLoggingPianoAnalyticsIsActive: Boolean
        get() {
            return getBoolean("LOGGING_PIANO_ANALYTICS_IS_ACTIVE", "false")
        }

    val isLoginAvailable: Boolean
        get() {
            return getBoolean("LOGIN_AVAILABLE", "false")
        }

    val isLocationPermissionEnabled: Boolean
        get() {
            return getBoolean("LOCATION_PERMISSION_ENABLED", "false")
        }

    /**
     * MAIN_NAV_SHOW_DASHBOARD and MAIN_NAV_SHOW_SHELF default to on and back isDashboardEnabled
     * and isMultiShelfEnabled.
     */
    val isMainNavShowDashboard: Boolean
        get() {
            return getBoolean("MAIN_NAV_SHOW_DASHBOARD", "true")
        }

    val isMainNavShowLabelOnlySelectedIcon: Boolean
        get() {
            return getBoolean("MAIN_NAV_SHOW_LABEL_ONLY_SELECTED_ICON", "true")
        }

    val isMainNavShowShelf: Boolean
        get() {
            return getBoolean("MAIN_NAV_SHOW_SHELF", "true")
        }

    val isMultipleAddonsDisplayJustFirst: Boolean
        get() {
            return getBoolean("MULTIPLE_ADDONS_DISPLAY_JUST_FIRST", "false")
        }

    val isMultishelfFenlatroShowIssuename: Boolean
        get() {
            return getBoolean("MULTISHELF_FENLATRO_SHOW_ISSUENAME", "false")
        }

    val isMultishelfHighlightFirstRow: Boolean
        get() {
            return getBoolean("MULTISHELF_HIGHLIGHT_FIRST_ROW", "false")
        }

    val isNoAutologoutForConfirmedAbouser: Boolean
        get() {
            return getBoolean("NO_AUTOLOGOUT_FOR_CONFIRMED_ABOUSER", "true")
        }

    val isReaderShowAudioButton: Boolean
        get() {
            return getBoolean("READER_SHOW_AUDIO_BUTTON", "true")
        }

    val isRatingdialogIsEnabled: Boolean
        get() {
            return getBoolean("RATINGDIALOG_IS_ENABLED", "false")
        }

    val isRegionsAvailable: Boolean
        get() {
            return getBoolean("REGIONS_AVAILABLE", "false")
        }

    val isSendUserDataToWebViews: Boolean
        get() {
            return getBoolean("SEND_USER_DATA_TO_WEB_VIEWS", "false")
        }

    val isSendLocationToWidgets: Boolean
        get() {
            return getBoolean("SEND_LOCATION_TO_WIDGETS", "false")
        }

    val urlOptionalSecondary: String
        get() {
            // Like every string setting, a value starting with CODE_HOST is rewritten to the
            // backend.url host.
            return getString("URL_OPTIONAL_SECONDARY", "")
        }

    val isSettingsHideOeweSwitchInPrivacyGroup: Boolean
        get() {
            return getBoolean("SETTINGS_HIDE_OEWA_SWITCH_IN_PRIVACY_GROUP", "false")
        }

    val isSettingsPreferredViewerEnabled: Boolean
        get() {
            return getBoolean("SETTINGS_PREFERRED_VIEWER_ENABLED", "false")
        }

    val isSettingsShowVendorPrivacyPolicy: Boolean
        get() {
            return getBoolean("SETTINGS_SHOW_APA_PRIVACY_POLICY", "true")
        }

    val isSettingsShowLockArticlereader: Boolean
        get() {
            return getBoolean("SETTINGS_SHOW_LOCK_ARTICLEREADER", "true")
        }

    val isSettingsShowPoweredBy: Boolean
        get() {
            return getBoolean("SETTINGS_SHOW_POWERED_BY", "true")
        }

    val isShelfSubmutationsShowLoadall: Boolean
        get() {
            return getBoolean("SHELF_SUBMUTATIONS_SHOW_LOADALL", "true")
        }

    val isShowAuthviewInsteadNativeVoucherscreen: Boolean
        get() {
            return getBoolean("SHOW_AUTHVIEW_INSTEAD_NATIVE_VOUCHERSCREEN", "false")
        }

    val isShowAuthviewInsteadofOnboardinglogin: Boolean
        get() {
            return getBoolean("SHOW_AUTHVIEW_INSTEADOF_ONBOARDINGLOGIN", "false")
        }

    val isShowDatepickerInFenlatroArchive: Boolean
        get() {
            return getBoolean("SHOW_DATEPICKER_IN_FENLATRO_ARCHIVE", "false")
        }

    val isShowFreedays: Boolean
        get() {
            return getBoolean("SHOW_FREEDAYS", "true")
        }

    val isShowMutationNameInsteadOfIssueDate: Boolean
        get() {
            return getBoolean("SHOW_MUTATION_NAME_INSTEAD_OF_ISSUE_DATE", "false")
        }

    /**
     * Reads the same key as isShowOnboardingAfterNextMinorUpdate below, so the two always agree.
     */
    val shouldShowOnboardingAfterNextMinorUpdate: Boolean
        get() = isShowOnboardingAfterNextMinorUpdate

    val isShowOnboardingAfterNextMinorUpdate: Boolean
        get() {
            return getBoolean("SHOW_ONBOARDING_AFTER_NEXT_MINOR_UPDATE", "false")
        }

    val isShowSubscriptionsInSecondaryMenu: Boolean
        get() {
            return getBoolean("SHOW_SUBSCRIPTIONS_IN_SECONDARY_MENU", "true")
        }

    val isThumbnailLoadsEntireIssue: Boolean
        get() {
            return getBoolean("THUMBNAIL_LOADS_ENTIRE_ISSUE", "false")
        }

    val isWebsiteAboUserOpenInternal: Boolean
        get() {
            return getBoolean("WEBSITE_ABO_USER_OPEN_INTERNAL", "true")
        }

    val isWebsiteButtonOpenInternal: Boolean
        get() {
            return getBoolean("WEBSITE_BUTTON_OPEN_INTERNAL", "true")
        }

    val livecontentDashboardRedirectByUrl: Array<String>
        get() {
            // Splits on every comma, then drops only trailing empty entries: a,,b, gives [a, "",
            // b], and a missing or empty setting gives an empty array. Entries are not trimmed one
            // by one. The host rewrite in getString runs on the whole string before the split, so
            // it can only change the first entry.
            return getString("LIVECONTENT_DASHBOARD_REDIRECT_BY_URL", "").split(",".toRegex()).dropLastWhile{it.isEmpty()}.toTypedArray()
        }

    val mainNavLinkPackageName: String
        get() {
            // Returned by getSwitchAppPackageName; empty when unset.
            return getString("MAIN_NAV_LINK_PACKAGE_NAME", "")
        }

    val mainNavUrlLivecontent: String
        get() {
            return getString("MAIN_NAV_URL_LIVECONTENT", "")
        }

    val mainNavUrlNewsticker: String
        get() {
            return getString("MAIN_NAV_URL_NEWSTICKER", "")
        }

    val registrationUsername: String
        get() {
            // Returned as-is from code, not read from default.properties; the same holds for every
            // value down to accessKeySecondary.
            return "YOUR_REGISTRATION_USER"
        }

    val registrationPassword: String
        get() {
            return "YOUR_REGISTRATION_PASSWORD"
        }

    /**
     * The app's key at the backend, also sent with the maintenance status request.
     */
    val obermainCodeA: String
        get() {
            return "YOUR_APP_KEY"
        }

    fun appId(): String {
        return "YOUR_APP_ID"
    }

    fun appSecret(): String {
        return "YOUR_APP_SECRET"
    }

    val accessKeyPrimary: String
        get() {
            return "YOUR_PRIMARY_KEY"
        }

    val accessKeySecondary: String
        get() {
            return "YOUR_SECONDARY_KEY"
        }

    val pathDeleteOldDirs: String
        get() {
            // Passes a null default, which getString turns into an empty string when the key is
            // absent, so the result is never null.
            return getString("PATH_DELETE_OLD_DIRS", null)
        }

    val pdfreaderLicenses: Array<String?>
        get() {
            try {
                val licensNo: String
                val licensMail: String
                val licensKey: String
                // An exact package-name match selects the first set. Any other package picks
                // between two keys by whether its name contains _test. On this path the array
                // always has three entries; only the catch path returns a one-element array
                // holding null.
                if(context.packageName == "at.apa.pdfwlclient.whitelabel") {
                    licensNo = "Example Software Ltd"
                    licensMail = "licensing@mail.example"
                    licensKey = "LICENSE-KEY-PLACEHOLDER-1"
                }else {
                    licensNo = "Example Software Ltd"
                    licensMail = "licensing@mail.example"
                    licensKey = if (context.packageName.contains("_test")) "LICENSE-KEY-PLACEHOLDER-2" else "LICENSE-KEY-PLACEHOLDER-3"
                }
                return arrayOf(licensNo, licensMail, licensKey)
            }catch(ex:Exception) {
                Timber.e(ex, "Error while reading PDFReader-Licence: " + ex.message)
            }
            return arrayOf(null)
        }

    val ratingdialogDoNotShowIntervallInMonths: Int
        get() {
            // The default is 1, and the next setting's default is 5; as with every getInt call, a
            // present but non-numeric value throws.
            return getInt("RATINGDIALOG_DO_NOT_SHOW_INTERVALL_IN_MONTHS", "1")
        }

    val ratingdialogShowAfterNIssues: Int
        get() {
            return getInt("RATINGDIALOG_SHOW_AFTER_N_ISSUES", "5")
        }

    val showFenlatroArchiveInSecondaryMenu: String
        get() {
            return getString("SHOW_FENLATRO_ARCHIVE_IN_SECONDARY_MENU", "")
        }

    val ttsReadingLanguage: String
        get() {
            return getString("TTS_READING_LANGUAGE", "")
        }

    val urlAbo: String
        get() {
            return getString("URL_ABO", "")
        }

    val urlAbouserWebsite: String
        get() {
            return getString("URL_ABOUSER_WEBSITE", "")
        }

    val urlImprint: String
        get() {
            return getString("URL_IMPRINT", "")
        }

    val urlLoginForgotPwd: String
        get() {
            return getString("URL_LOGIN_FORGOT_PWD", "")
        }

    val urlLoginRegisterUser: String
        get() {
            return getString("URL_LOGIN_REGISTER_USER", "")
        }

    val urlPublisherManageLogin: String
        get() {
            return getString("URL_PUBLISHER_MANAGE_LOGIN", "")
        }

    val urlPublisherTestAbo: String
        get() {
            return getString("URL_PUBLISHER_TEST_ABO", "")
        }

    val urlTermsAndConditions: String
        get() {
            return getString("URL_TERMS_AND_CONDITIONS", "")
        }

    val urlWebsite: String
        get() {
            return getString("URL_WEBSITE", "")
        }

    val userAgent: String
        get() {
            val x = "SampleNews"
            val vc = "7200"

            // Both version segments use the same value, so this yields
            // SampleNews_Android/7200/7200.
            return "${x}_Android/${vc}/${vc}"
        }

    /**
     * Index 2 is the key in the three-entry array; getOrNull turns the one-element fallback into
     * null instead of throwing.
     */
    fun getPdfLicenceKey(): String? = pdfreaderLicenses.getOrNull(2)

    @JvmName("isPageButtonsHiddenCall")
    fun isPageButtonsHidden(): Boolean = isPageButtonsHidden

    /**
     * This function and isDoublePageDefault read the same flag, one plainly and one negated, so
     * exactly one of them is true at any time.
     */
    fun getDefaultWidthOptimized(): Boolean = isEpaperLandscapeScaleToWidth

    fun isDoublePageDefault(): Boolean = !isEpaperLandscapeScaleToWidth

    @JvmName("isPureEPaperModeAvailableCall")
    fun isPureEPaperModeAvailable(): Boolean = isPureEPaperModeAvailable

    fun isAudioReaderEnabled(): Boolean = isReaderShowAudioButton

    fun isAccessibilityModeAvailable(): Boolean = isAccessibilityMode

    fun isDashboardEnabled(): Boolean = isMainNavShowDashboard

    fun isMultiShelfEnabled(): Boolean = isMainNavShowShelf

    fun getNewsTickerUrl(): String = mainNavUrlNewsticker

    fun getLiveContentUrl(): String = mainNavUrlLivecontent

    fun getSwitchAppPackageName(): String = mainNavLinkPackageName

    fun isBottomBarLabelSelectedOnly(): Boolean = isMainNavShowLabelOnlySelectedIcon

    fun getArchiveShelfKey(): String = showFenlatroArchiveInSecondaryMenu

    /**
     * Reads WEBSITE_BUTTON_OPEN_INTERNAL, whose default is true.
     */
    fun isWebsiteUrlFromApi(): Boolean = isWebsiteButtonOpenInternal

    fun getWebsiteUrl(): String = urlWebsite

    /**
     * Reads SHOW_AUTHVIEW_INSTEAD_NATIVE_VOUCHERSCREEN, whose default is false.
     */
    fun isAboCodeViaAuthView(): Boolean = isShowAuthviewInsteadNativeVoucherscreen

    fun isAboUserWebsiteUrlFromApi(): Boolean = isWebsiteAboUserOpenInternal

    fun getAboUserWebsiteUrl(): String = urlAbouserWebsite

    fun isLoginEnabled(): Boolean = isLoginAvailable

    fun isRegionsEnabled(): Boolean = isRegionsAvailable

    fun getFeedbackAddress(): String = feedbackEmail

    fun isShowSubscriptionsEnabled(): Boolean = isShowSubscriptionsInSecondaryMenu

    fun getImprintUrl(): String = urlImprint

    @JvmName("isAccessibilityModeCall")
    fun isAccessibilityMode(): Boolean = isAccessibilityMode

    @JvmName("isEpaperTwoPagesOnPhoneLandscapeCall")
    fun isEpaperTwoPagesOnPhoneLandscape(): Boolean = isEpaperTwoPagesOnPhoneLandscape

    @JvmName("isLoggingPianoAnalyticsIsActiveCall")
    fun isLoggingPianoAnalyticsIsActive(): Boolean = isLoggingPianoAnalyticsIsActive

    @JvmName("isLoggingCxenseIsActiveCall")
    fun isLoggingCxenseIsActive(): Boolean = isLoggingCxenseIsActive

    /**
     * getAppKey, getObermainCodeA() and the obermainCodeA property all return the same value fixed
     * in code.
     */
    fun getAppKey(): String = obermainCodeA

    @JvmName("getObermainCodeACall")
    fun getObermainCodeA(): String = obermainCodeA

    @JvmName("getAddonOverlayIconOpacityCall")
    fun getAddonOverlayIconOpacity(): Int = addonOverlayIconOpacity

    /**
     * Renamed on the JVM because the pingUrl property getter already takes getPingUrl.
     */
    @JvmName("getPingUrlCall")
    fun getPingUrl(): String = pingUrl


    /**
     * Returns the DASHBOARD_USE_MUTATION_FOR_WIDGETTITLE flag, which is also what
     * isIssueTitleEnabled returns.
     */
    fun hideTitleForSingleIssueWidget(): Boolean = isDashboardUseMutationForWidgettitle
    // Names most callers read the settings above under.

    val addonIconPosition: String
        get() = addonOverlayIconPos

    val addonArticleImageThreshold: Int
        get() = addonTransformImageToSlideshowThreshold

    val isAppauthSendsDeviceid: Boolean
        get() = appauthSendsDeviceid

    val isDashboardShowsRegionButton: Boolean
        get() = dashboardShowsRegionButton

    val isDashboardUseMutationForWidgettitle: Boolean
        get() = dashboardUseMutationForWidgettitle

    /**
     * isPageButtonsHidden() ends here, reading epaperHideNavigationArrows and so
     * EPAPER_HIDE_NAVIGATION_ARROWS, whose default is false.
     */
    val isPageButtonsHidden: Boolean
        get() = epaperHideNavigationArrows

    val isEpaperLandscapeScaleToWidth: Boolean
        get() = epaperLandscapeScaleToWidth

    val isPureEPaperModeAvailable: Boolean
        get() = epaperShowPureepaperButton

    val isEpaperShowRessortsInNavigation: Boolean
        get() = epaperShowRessortsInNavigation

    val isEpaperTwoPagesOnPhoneLandscape: Boolean
        get() = epaperTwoPagesOnPhoneLandscape

    val isInappWebviewShowsOpenexternalButton: Boolean
        get() = isInappwebviewShowsOpenexternalButton

    /**
     * Reads the same key as isSettingsShowVendorPrivacyPolicy, whose default is true.
     */
    val isSettingsShowApaPrivacyPolicy: Boolean
        get() = isSettingsShowVendorPrivacyPolicy

    /**
     * The ttsReadingLanguage property getter already takes getTtsReadingLanguage on the JVM; an
     * unset language yields an empty string.
     */
    @JvmName("getTtsReadingLanguageCall")
    fun getTtsReadingLanguage(): String = ttsReadingLanguage


    @JvmName("isRegionsAvailableCall")
    fun isRegionsAvailable(): Boolean = isRegionsAvailable

    @JvmName("isReaderShowAudioButtonCall")
    fun isReaderShowAudioButton(): Boolean = isReaderShowAudioButton

    @JvmName("isArticlereaderShowSharebuttonCall")
    fun isArticlereaderShowSharebutton(): Boolean = isArticlereaderShowSharebutton

    @JvmName("isArticlereaderShowPrintbuttonCall")
    fun isArticlereaderShowPrintbutton(): Boolean = isArticlereaderShowPrintbutton

    @JvmName("isArticlereaderShowSearchbuttonCall")
    fun isArticlereaderShowSearchbutton(): Boolean = isArticlereaderShowSearchbutton

    /**
     * Renamed to urlTermsAndConditionsCall because the property getter already takes
     * getUrlTermsAndConditions.
     */
    @JvmName("urlTermsAndConditionsCall")
    fun getUrlTermsAndConditions(): String = urlTermsAndConditions

    /**
     * Reads the same flag as hideTitleForSingleIssueWidget, so the two always return the same
     * value.
     */
    fun isIssueTitleEnabled(): Boolean = isDashboardUseMutationForWidgettitle

    @JvmName("isLoginAvailableCall")
    fun isLoginAvailable(): Boolean = isLoginAvailable
    /**
     * getString and pingUrl use these functions, which need no instance state. Both functions read
     * the backend.url system property on every call, so a change made at runtime shows up in later
     * reads.
     */
    companion object {
        private const val CODE_HOST = "https://backend.example"

        /**
         * The backend base URL: the system property backend.url (e.g. https://localhost:8443) when
         * set, else the code's own host.
         */
        fun backendUrl(): String =
            System.getProperty("backend.url")?.trim()?.trimEnd('/')?.takeIf { it.isNotEmpty() } ?: CODE_HOST

        /**
         * A URL of the code's own host pointed at [backendUrl]; other values stay as they are.
         */
        fun withBackendUrl(value: String): String =
            if (value.startsWith(CODE_HOST)) backendUrl() + value.substring(CODE_HOST.length) else value
    }
}
