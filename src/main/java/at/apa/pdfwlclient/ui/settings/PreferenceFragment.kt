/*
 * Builds the app's settings screen from an XML preference resource and keeps each entry in step
 * with stored preferences and the app's configuration. In onCreate the fragment gets or creates a
 * per-instance dependency component, injects itself, loads the device record, looks up every
 * preference by key, attaches change and click listeners, and only then sets values and
 * visibility. The listeners write to PreferencesHelper and trigger side effects such as permission
 * workers for statistics, WorkManager scheduling, billing restore and external links. The
 * component cache is keyed by an id saved in the instance state, so a fragment recreated after a
 * configuration change reuses its component. onDestroy drops that entry when the activity is
 * really finishing and also cancels pending async work.
 */
package at.apa.pdfwlclient.ui.settings

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.InputType
import android.view.ViewGroup
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.preference.Preference
import androidx.preference.PreferenceFragmentCompat
import androidx.preference.SwitchPreferenceCompat
import androidx.work.ExistingPeriodicWorkPolicy
import androidx.work.WorkManager
import at.apa.pdfwlclient.APAWlApp
import at.apa.pdfwlclient.data.model.api.Device
import at.apa.pdfwlclient.data.workmanager.StartAutomaticDeletionWorker
import at.apa.pdfwlclient.ui.settings.views.CustomImageViewPreference
import at.apa.pdfwlclient.ui.settings.views.CustomPreferenceCategory
import at.apa.pdfwlclient.ui.settings.views.NumberPickerDialogFragment
import at.apa.pdfwlclient.ui.settings.views.NumberPickerDialogPreference
import at.apa.pdfwlclient.ui.splash.SplashActivity
import at.apa.pdfwlclient.whitelabel.R
import app.ui.BaseView
import app.billing.BillingManager
import com.google.firebase.analytics.FirebaseAnalytics
import app.di2.AppComponent
import app.config.AppConfig
import app.config.LoginHelper
import app.config.PreferencesHelper
import app.datamanager.DataManager
import app.util.DateUtil
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import app.di3.FragmentModule
import presenter.PreferenceFragmentPresenter
import app.stats.StatsEvent
import app.stats.StatsEventType
import app.stats.StatsManager
import app.util.AppUtils
import app.util.DeviceHelper
import app.util.FirebaseCrashlyticsHelper
import app.util.UrlHelper
import app.util.makeSnackbarFromResource
import com.mikepenz.aboutlibraries.Libs
import com.mikepenz.aboutlibraries.LibsBuilder
import java.util.concurrent.atomic.AtomicLong
import javax.inject.Inject
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import timber.log.Timber

/**
 * Settings fragment.
 */
class PreferenceFragment : PreferenceFragmentCompat(), BaseView {
    /**
     * Display category; updatePreferenceState removes it from the screen when none of its
     * configurable children stays.
     */
    private lateinit var categoryDisplay: CustomPreferenceCategory
    private lateinit var developerMode: Preference
    private lateinit var categoryDeletion: CustomPreferenceCategory
    /**
     * Device row read once in onCreate; info summaries use it null-aware, so a missing row shows
     * the text "null".
     */
    private var device: Device? = null
    /**
     * Key into configComponents; assigned in onCreate and written to the saved state so a
     * recreated fragment finds the same component.
     */
    private var configId: Long = 0
    /**
     * Bundle key under which configId is saved and restored.
     */
    private val fragmentIdKey = "KEY_FRAGMENT_ID"
    companion object {
        /**
         * Shared by all instances of this fragment, mapping each configId to its component;
         * entries live until onDestroy runs while the activity is not changing configuration.
         */
        private val configComponents = HashMap<Long, AppComponent>()
        /**
         * Source of new configIds; raised past any restored id so a new fragment never takes an id
         * that is still in use.
         */
        private val idGenerator = AtomicLong()
    }

    /**
     * The injected fields are filled by injectPreferenceFragment in onCreate; reading any of them
     * earlier throws UninitializedPropertyAccessException.
     */
    @Inject lateinit var mDataManager: DataManager
    @Inject lateinit var mPreferenceFragmentPresenter: PreferenceFragmentPresenter
    @Inject lateinit var mPreferencesHelper: PreferencesHelper
    @Inject lateinit var mDeviceHelper: DeviceHelper
    @Inject lateinit var mUrlHelper: UrlHelper
    @Inject lateinit var mNetworkHelper: LoginHelper
    /**
     * Despite its name this is the AppConfig; its flags decide which preferences are shown, and it
     * supplies the publisher URLs.
     */
    @Inject lateinit var mAssetsHelper: AppConfig
    @Inject lateinit var mDialogHelper: DateUtil
    @Inject lateinit var mBillingManager: BillingManager
    @Inject lateinit var statsManager: StatsManager
    @Inject lateinit var firebaseUtil: FirebaseCrashlyticsHelper

    /**
     * Switches of the display group; the accessibility switch hides the next three while it is on.
     */
    private lateinit var useAccessibilityMode: SwitchPreferenceCompat
    private lateinit var viewerHeightOptimized: SwitchPreferenceCompat
    private lateinit var viewerPreferredReader: SwitchPreferenceCompat
    private lateinit var lockArticleReader: SwitchPreferenceCompat
    private lateinit var disableScreenLockInReader: SwitchPreferenceCompat

    private lateinit var categoryPrivacy: CustomPreferenceCategory
    /**
     * Tracking switches; each one stays only when the matching logging flag in the config is on,
     * and is removed otherwise.
     */
    private lateinit var statisticsFirebaseAnalyticsTracking: SwitchPreferenceCompat
    private lateinit var statisticsMappTracking: SwitchPreferenceCompat
    private lateinit var statisticsCXenseTracking: SwitchPreferenceCompat
    private lateinit var statisticsPianoAnalyticsTracking: SwitchPreferenceCompat
    private lateinit var statisticsOewaTracking: SwitchPreferenceCompat
    private lateinit var statisticsMpsAnalyticsTracking: SwitchPreferenceCompat
    private lateinit var crashlyticsTracking: SwitchPreferenceCompat
    private lateinit var privacyInfo: Preference
    private lateinit var privacyInfoApa: Preference
    private lateinit var licenses: Preference
    private lateinit var deleteAccount: Preference

    private lateinit var categoryDownloadWarning: CustomPreferenceCategory
    private lateinit var downloadWarning: SwitchPreferenceCompat
    /**
     * Shown only while downloadWarning is on; the downloadWarning listener adds it to or removes
     * it from categoryDownloadWarning.
     */
    private lateinit var downloadWarningSize: NumberPickerDialogPreference

    private lateinit var categorySubscription: CustomPreferenceCategory
    private lateinit var subscriptionRenew: Preference
    private lateinit var manageAbo: Preference

    private lateinit var categoryPublisher: CustomPreferenceCategory
    private lateinit var publisherLoggedInUser: Preference
    private lateinit var publisherManageLogin: Preference
    private lateinit var publisherTestAbo: Preference
    /**
     * Switch that stores the user's bookmark-sync choice; shown only when an abo number is stored.
     */
    private lateinit var publisherLorsaNix: SwitchPreferenceCompat

    private lateinit var deletion: SwitchPreferenceCompat
    /**
     * Issue count for automatic deletion; present in categoryDeletion only while deletion is on.
     */
    private lateinit var deletionNumber: NumberPickerDialogPreference

    private lateinit var userGuidance: Preference
    private lateinit var infoDeviceId: Preference
    private lateinit var infoRegion: Preference
    private lateinit var infoNotification: Preference
    private lateinit var infoVersion: Preference
    private lateinit var infoClientVersion: Preference
    private lateinit var infoMpsVersion: Preference

    private lateinit var categoryDebugInformation: CustomPreferenceCategory
    private lateinit var debugInfoServer: Preference
    private lateinit var infoIsAdmin: Preference
    private lateinit var reset: Preference
    private lateinit var apaLogo: Preference
    private lateinit var categoryInformation: CustomPreferenceCategory
    /**
     * Looked up with the same key as apaLogo, so both fields refer to one preference: the click
     * listener is set through this field, and removal happens through apaLogo.
     */
    private lateinit var customImageViewPreference: CustomImageViewPreference
    private lateinit var debugInfoShowBlocks: SwitchPreferenceCompat

    /**
     * Created in onCreate before any listener can run and disposed in onDestroy; it holds the
     * privacy URL subscription.
     */
    private lateinit var mCompositeDisposable: CompositeDisposable

    /**
     * Coroutine that queries subscriptions, started by updatePreferenceState and cancelled in
     * onDestroy.
     */
    private var subscriptionQueryJob: Job? = null

    /**
     * PreferenceFragmentCompat.onCreate calls this, so the hierarchy already exists when onCreate
     * below reaches bindViews.
     */
    override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
        Timber.i("Preferences -> onCreatePreferences")
        setPreferencesFromResource(R.xml.preferences, rootKey)
    }


    /**
     * The order matters: super.onCreate inflates the preferences, injection fills the fields, the
     * listeners need bound views, and the state update needs both the injected helpers and the
     * device.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        Timber.i("Preferences -> onCreate")

        // Get unique configuration ID for this fragment
        configId = when {
            // Restoring an id also moves the generator to at least id + 1; e.g. after process
            // death the generator is 0, the restored id is 3, so the generator becomes 4 and the
            // next new fragment gets 4.
            savedInstanceState != null -> savedInstanceState.getLong(fragmentIdKey).also { idGenerator.accumulateAndGet(it + 1, Math::max) }
            else -> idGenerator.getAndIncrement()
        }

        //Find or create Component
        val component = when {
            // No entry means first creation, or the static map was lost with the process, so a
            // fresh component is created and cached under this id.
            !configComponents.containsKey(configId) -> {
                Timber.i("Creating new ConfigPersistentComponent id=%d", configId)
                APAWlApp.getInstance(requireActivity()).appComponent.configPersistentComponent().also {
                    configComponents.put(configId, it)
                }
            }
            else -> {
                Timber.i("Reusing ConfigPersistentComponent id=%d", configId)
                // An entry exists after a configuration change because onDestroy kept it;
                // containsKey just confirmed it, which the !! relies on.
                configComponents[configId]!!
            }
        }

        //Dependency Injection: Create Fragment Injection and inject it
        val fragmentInjector = component.createFragmentInjector(FragmentModule(this))

        //Create a compositeDisposable for API calls
        mCompositeDisposable = CompositeDisposable()

        // Inject dependencies via component
        fragmentInjector.injectPreferenceFragment(this)

        // Presenter
        mPreferenceFragmentPresenter.attachView(this)

        // Read before updatePreferenceState, which puts the device's client version and id into
        // summaries.
        this.device = mDataManager.getDatabaseHelper().getDevice()

        // Listeners and state updates use the lateinit preference fields, so binding must come
        // first.
        bindViews()
        bindPreferenceListeners()
        // Setting isChecked here changes the switch and its stored value but does not call the
        // change listeners, so no side effects (workers, dialogs) run while the screen is built.
        updatePreferenceState()
    }

    /**
     * Logs a Preferences stats event each time the screen resumes, not only on first creation.
     */
    override fun onResume() {
        super.onResume()
        //log screen to stats system
        statsManager.logEvent(StatsEvent(StatsEventType.Preferences))
    }

    /**
     * Each lookup ends in !!, so a key missing from the XML resource throws a NullPointerException
     * in onCreate.
     */
    private fun bindViews() {
        categoryDisplay = findPreference(resources.getString(R.string.prefs_category_display))!!

        useAccessibilityMode = findPreference(resources.getString(R.string.prefs_category_display_use_accessibility_mode))!!
        viewerHeightOptimized = findPreference(resources.getString(R.string.prefs_category_display_height_optimized))!!
        viewerPreferredReader = findPreference(resources.getString(R.string.prefs_category_display_preferredviewer))!!
        lockArticleReader = findPreference(resources.getString(R.string.prefs_category_display_lockhtml))!!
        disableScreenLockInReader = findPreference(resources.getString(R.string.prefs_category_display_lockscreen))!!

        categoryPrivacy = findPreference(resources.getString(R.string.prefs_category_privacy))!!
        statisticsFirebaseAnalyticsTracking = findPreference(resources.getString(R.string.prefs_category_privacy_firebase_switch))!!
        statisticsMappTracking = findPreference(resources.getString(R.string.prefs_category_privacy_mapp_switch))!!
        statisticsCXenseTracking = findPreference(resources.getString(R.string.prefs_category_privacy_cxense_switch))!!
        statisticsPianoAnalyticsTracking = findPreference(resources.getString(R.string.prefs_category_privacy_pianoanalytics_switch))!!
        statisticsOewaTracking = findPreference(resources.getString(R.string.prefs_category_privacy_oewa_switch))!!
        statisticsMpsAnalyticsTracking = findPreference(resources.getString(R.string.prefs_category_privacy_mps_analytics_switch))!!
        crashlyticsTracking = findPreference(resources.getString(R.string.prefs_category_privacy_crashlytics_switch))!!
        privacyInfo = findPreference(resources.getString(R.string.prefs_category_privacy_info))!!
        privacyInfoApa = findPreference(resources.getString(R.string.prefs_apaprivacy))!!
        licenses = findPreference(resources.getString(R.string.prefs_category_privacy_licenses))!!
        deleteAccount = findPreference(resources.getString(R.string.prefs_category_privacy_delete_account))!!

        categoryDownloadWarning = findPreference(resources.getString(R.string.prefs_category_downloadwarning))!!
        downloadWarning = findPreference(resources.getString(R.string.prefs_category_downloadwarning_switch))!!
        downloadWarningSize = findPreference(resources.getString(R.string.prefs_category_downloadwarning_size))!!

        categorySubscription = findPreference(resources.getString(R.string.prefs_category_subscription))!!
        subscriptionRenew = findPreference(resources.getString(R.string.prefs_category_subscription_renew))!!
        manageAbo = findPreference(resources.getString(R.string.prefs_category_subscription_manage_abo))!!

        // Publisher entries; updatePreferenceState later sets their visibility from the abo number
        // and config URLs.
        categoryPublisher = findPreference(resources.getString(R.string.prefs_category_publisher)) !!
        publisherLoggedInUser = findPreference(resources.getString(R.string.prefs_category_publisher_logged_in_user)) !!
        publisherManageLogin = findPreference(resources.getString(R.string.prefs_category_publisher_manage_login))!!
        publisherTestAbo = findPreference(resources.getString(R.string.prefs_category_publisher_test_abo))!!
        publisherLorsaNix = findPreference(resources.getString(R.string.prefs_category_publisher_bookmark_sync))!!

        // Category that holds deletion and deletionNumber.
        categoryDeletion = findPreference(resources.getString(R.string.prefs_category_automatic_delete_title))!!

        deletion = findPreference(resources.getString(R.string.prefs_category_automatic_delete_switch))!!
        deletionNumber = findPreference(resources.getString(R.string.prefs_category_automatic_delete_issuecount))!!

        categoryInformation = findPreference(resources.getString(R.string.prefs_category_information))!!
        infoNotification = findPreference(resources.getString(R.string.prefs_category_information_push_title))!!
        userGuidance = findPreference(resources.getString(R.string.prefs_category_userguidance))!!
        infoDeviceId = findPreference(resources.getString(R.string.prefs_category_information_deviceid))!!
        infoRegion = findPreference(resources.getString(R.string.prefs_category_information_region))!!

        infoVersion = findPreference(resources.getString(R.string.prefs_category_information_version))!!
        infoClientVersion = findPreference(resources.getString(R.string.prefs_category_information_clientversion))!!
        infoMpsVersion = findPreference(resources.getString(R.string.prefs_category_information_mpsversion))!!
        developerMode = findPreference(resources.getString(R.string.prefs_developer_mode))!!

        // Same key as apaLogo at the end of this method.
        customImageViewPreference = findPreference(resources.getString(R.string.prefs_apalogo))!!
        categoryDebugInformation = findPreference(resources.getString(R.string.prefs_category_debuginformation)) !!
        debugInfoServer = findPreference(resources.getString(R.string.prefs_category_debuginformation_server)) !!
        debugInfoShowBlocks = findPreference(resources.getString(R.string.prefs_category_debuginformation_showblocks)) !!
        infoIsAdmin = findPreference(resources.getString(R.string.prefs_category_information_isadmin))!!
        reset = findPreference(resources.getString(R.string.prefs_reset))!!
        apaLogo = findPreference(resources.getString(R.string.prefs_apalogo))!!
    }

    @SuppressLint("CheckResult")
    private fun bindPreferenceListeners() {
        // Accessibility
        useAccessibilityMode.setOnPreferenceChangeListener { _, newValue ->
            Timber.v("preferences: switchUseAccessibilityMode: $newValue")
            // Switches deliver a Boolean; returning true from a change listener accepts the value
            // and lets the switch persist it.
            val useAccessibility = newValue as Boolean
            // Any manual choice suppresses the accessibility prompt from then on and records
            // whether the user declines accessibility mode.
            mPreferencesHelper.setAccessibilityModeDialogShowagain(false)
            mPreferencesHelper.setAccessibilityModeUseNever(!useAccessibility)
            // While accessibility mode is on, the three viewer options are hidden; turning it off
            // shows them again.
            viewerHeightOptimized.setVisible(!useAccessibility)
            viewerPreferredReader.setVisible(!useAccessibility)
            lockArticleReader.setVisible(!useAccessibility)
            true
        }

        viewerHeightOptimized.setOnPreferenceChangeListener { _, newValue ->
            Timber.v("preferences: switchViewerHeightOptimized: $newValue")
            mPreferencesHelper.setEpaperLandscapeScaleToWidth(newValue as Boolean)
            true
        }

        viewerPreferredReader.setOnPreferenceChangeListener { _, newValue ->
            Timber.v("preferences: viewerPreferredReader: $newValue")
            // Checked means the HTML reader is preferred; unchecked stores the PDF viewer type.
            val htmlReaderActive = newValue as Boolean

            if(htmlReaderActive){
                mPreferencesHelper.setPreferredViewerType("PREFERRED_VIEWER_TYPE_HTML")
                // callChangeListener only runs lockArticleReader's listener, which stores the lock
                // as off and re-enables this switch; the lock switch's own checked state is not
                // changed here.
                lockArticleReader.callChangeListener(false)
                // Disabling the lock switch keeps the two options from both being on.
                lockArticleReader.isEnabled = false
            }else
            {
                mPreferencesHelper.setPreferredViewerType("PREFERRED_VIEWER_TYPE_PDF")
                lockArticleReader.isEnabled = true
            }
            true
        }

        disableScreenLockInReader.setOnPreferenceChangeListener { _, newValue ->
            Timber.v("preferences: disableScreenLockInReader: $newValue")
            mPreferencesHelper.setDisableScreenlockInReader(newValue as Boolean)
            true
        }

        // Mirror of the preferred-reader listener: the two switches disable each other.
        lockArticleReader.setOnPreferenceChangeListener { _, newValue ->
            Timber.v("preferences: lockArticleReader: $newValue")
            val active = newValue as Boolean

            if(active){
                // Trace for turning the lock on: the lock is stored as on, then the
                // preferred-reader listener runs with false, which stores the PDF type and enables
                // this switch, and finally the preferred-reader switch is disabled.
                mPreferencesHelper.setLockHtmlOpening(true)

                //Also disable AlternativeReader:
                viewerPreferredReader.callChangeListener(false)
                viewerPreferredReader.isEnabled = false
            }else {
                mPreferencesHelper.setLockHtmlOpening(false)
                viewerPreferredReader.isEnabled = true
            }
            true
        }

        //must update side effects, as they are set above
        if(viewerPreferredReader.isChecked || lockArticleReader.isChecked){
            // Checked states come from persisted values at this point; rerunning one listener with
            // true restores the stored type and the mutual disabling. If both are checked, only
            // the preferred-reader path runs: it stores HTML, stores the lock as off and disables
            // the lock switch.
            if (viewerPreferredReader.isChecked){
                viewerPreferredReader.callChangeListener(true)
            }else
            {
                lockArticleReader.callChangeListener(true)
            }
        }

        //Privacy under Settings Change
        privacyInfo.setOnPreferenceClickListener {

            // The privacy URL is fetched on the io scheduler and delivered on the main thread,
            // where the activity can open it.
            val urlAsync = mUrlHelper.getPrivacyUrlAsync()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .unsubscribeOn(Schedulers.io())

            // requireActivity is called when the URL arrives; the subscription sits in
            // mCompositeDisposable, which onDestroy disposes.
            val privacyHandler: (String) -> Unit = { url ->
                mUrlHelper.openExternalUrl(requireActivity(), url)
            }
            // Errors are only logged. Returning false marks the click as not consumed, so an
            // intent set on the preference in XML would still be started.
            mCompositeDisposable.add(urlAsync.subscribe({ privacyHandler(it) }, { Timber.e(it) }))
            false
        }

        //Privacy APA Url
        privacyInfoApa.setOnPreferenceClickListener {
            // An empty URL from the helper means no link is opened.
            val url = mUrlHelper.getPrivacyPolicyUrl()
            if (url.isNotEmpty())
                mUrlHelper.openExternalUrl(requireActivity(), url)
            false
        }

        //Open licenses
        licenses.setOnPreferenceClickListener {

            //Libraries defined as library Resource
            val libraries = LibsBuilder()
                .withFields(R.string::class.java.fields)

            //get library information
            val libs = Libs(requireContext(), libraries.fields)
                .libraries.filter {
                    // Keeps only libraries whose artifact id contains one of the three substrings;
                    // their names are then passed explicitly because auto-detection is turned off
                    // below.
                    it.libraryArtifactId.contains("mapp") ||
                            it.libraryArtifactId.contains("cxense") ||
                            it.libraryArtifactId.contains("apa-statistics-tracker-android")
                }

            // The license screen lists the libraries defined through the string resource fields
            // plus the filtered ones, with their license text shown.
            libraries.withLibraries(*libs.map { it.definedName }.toTypedArray())
                .withAutoDetect(false)
                .withLicenseShown(true)

                .start(requireContext())
            true
        }

        //Delete Account URL
        val deleteAccountUrl = resources.getString(R.string.delete_account_url)
        // The entry is made visible and clickable only when the resource string is non-empty;
        // otherwise it keeps its XML visibility and gets no listener.
        if (deleteAccountUrl.isNotEmpty()) {
            deleteAccount.isVisible = true
            deleteAccount.setOnPreferenceClickListener {
                mUrlHelper.openExternalUrl(requireActivity(), deleteAccountUrl)
                false
            }
        }

        //Statistics

        statisticsFirebaseAnalyticsTracking.setOnPreferenceChangeListener { _, newValue ->
            Timber.v("preferences: statisticsFirebaseAnalyticsTracking: $newValue")
            // Three steps: store the choice, queue a permission worker under the given key, and
            // apply it to Firebase Analytics at once.
            val statisticsEnabled: Boolean = newValue as Boolean

            //set setting
            mPreferencesHelper.setSettingsStatisticsFirebaseLoggingEnabled(statisticsEnabled)

            //set setting into work manager
            statsManager.enqueuePermissionWorker("statistics_firebase_enabled", statisticsEnabled)

            //apply setting to Firebase Analytics
            FirebaseAnalytics.getInstance(requireActivity()).setAnalyticsCollectionEnabled(statisticsEnabled)
            true
        }

        // Same pattern as the Firebase switch with its own key, but no analytics SDK is called
        // directly here.
        statisticsMappTracking.setOnPreferenceChangeListener { _, newValue ->
            Timber.v("preferences: statisticsMappTracking: $newValue")
            val statisticsEnabled: Boolean = newValue as Boolean

            //set setting
            mPreferencesHelper.setSettingsStatisticsMappLoggingEnabled(statisticsEnabled)
            //set setting into work manager
            statsManager.enqueuePermissionWorker("statistics_mapp_enabled", statisticsEnabled)
            true
        }

        statisticsCXenseTracking.setOnPreferenceChangeListener { _, newValue ->
            Timber.v("preferences: statisticsCXenseTracking: %s", newValue.toString())
            val statisticsEnabled: Boolean = newValue as Boolean

            //set setting
            mPreferencesHelper.setSettingsStatisticsCxenseLoggingEnabled(statisticsEnabled)
            //set setting into work manager
            statsManager.enqueuePermissionWorker("statistics_cxense_enabled", statisticsEnabled)
            true
        }

        statisticsPianoAnalyticsTracking.setOnPreferenceChangeListener{ _, newValue ->
            Timber.v("preferences: statisticsPianoAnalyticsTracking: %s", newValue.toString())
            val statisticsEnabled: Boolean= newValue as Boolean

            //Set setting
            mPreferencesHelper.setSettingsStatisticsPianoAnalyticsLoggingEnabled(statisticsEnabled)
            //Set setting for Worker
            statsManager.enqueuePermissionWorker("statistics_pianoanalytics_enabled",statisticsEnabled)
            true
        }

        statisticsOewaTracking.setOnPreferenceChangeListener { _, newValue ->
            Timber.v("preferences: statisticsOewaTracking: $newValue")
            val statisticsEnabled: Boolean = newValue as Boolean

            //set setting
            mPreferencesHelper.setSettingsStatisticsOeWaLoggingEnabled(statisticsEnabled)
            //set setting into work manager
            statsManager.enqueuePermissionWorker("statistics_oewa_enabled", statisticsEnabled)
            true
        }

        statisticsMpsAnalyticsTracking.setOnPreferenceChangeListener { _, newValue ->
            Timber.v("preferences: statisticsMpsAnalyticsTracking: $newValue")
            val statisticsEnabled: Boolean = newValue as Boolean

            //set setting
            mPreferencesHelper.setSettingsMpsAnalyticsLoggingEnabled(statisticsEnabled)

            //set setting into work manager
            statsManager.enqueuePermissionWorker("statistics_mpsanalytics_enabled", statisticsEnabled)

            // Each enable creates a new UUID and each disable deletes it, so switching off and on
            // again gives a new identifier.
            if (statisticsEnabled) {
                Timber.v("preferences: statisticsMpsAnalyticsTracking: Creating new UUID")
                mPreferencesHelper.setMpsAnalyticsUuid(AppUtils.generateUuid())
            } else {
                Timber.v("preferences: statisticsMpsAnalyticsTracking: Removing UUID")
                mPreferencesHelper.removeMpsAnalyticsUuid()
            }
            true
        }

        //switches Crashlytics related changes
        crashlyticsTracking.setOnPreferenceChangeListener { _, newValue ->
            Timber.v("preferences: crashlyticsTrackingEnabled: $newValue")
            val statisticsEnabled: Boolean = newValue as Boolean

            // Enabling applies at once: the worker is queued, the setting is stored, and
            // updateCrashlyticsCollection is called.
            if (statisticsEnabled) {
                //set setting into work manager
                statsManager.enqueuePermissionWorker("crashlytics_enabled", statisticsEnabled)

                //set setting
                mPreferencesHelper.setSettingsCrashlyticsLoggingEnabled(statisticsEnabled)

                firebaseUtil.updateCrashlyticsCollection()
            } else {

                //set setting
                mPreferencesHelper.setSettingsCrashlyticsLoggingEnabled(statisticsEnabled)

                //User should restart app, that the privacy setting is applied
                AlertDialog.Builder(requireActivity(), R.style.AppCompatAlertDialogStyle)
                    .setMessage(R.string.dialog_dsgvo_restart)
                    .setNegativeButton(R.string.cancel) { _: DialogInterface, _: Int ->
                        mPreferencesHelper.setSettingsCrashlyticsLoggingEnabled(true)
                        // Cancel stores true again and re-checks the switch; the listener had
                        // already returned true, so the switch showed off until this point.
                        crashlyticsTracking.isChecked = mPreferencesHelper.isSettingsCrashlyticsLoggingEnabled
                    }
                    .setPositiveButton(R.string.restart) { _: DialogInterface, _: Int ->
                        //set setting into work manager
                        statsManager.enqueuePermissionWorker("crashlytics_enabled", statisticsEnabled)
                        // Only the restart button queues the worker with false before restartApp
                        // ends the process.
                        restartApp()
                    }
                .show()
            }
            true
        }

        //downloadWarning
        downloadWarning.setOnPreferenceChangeListener { _, newValue ->
            Timber.v("preferences: downloadWarning: $newValue")
            // Despite its name this flag is the download-warning on/off state.
            val statisticsEnabled: Boolean = newValue as Boolean

            if (statisticsEnabled) {
                //set setting
                mPreferencesHelper.setKeySettingsDownloadSizeOption(true)
                // Re-adds the size picker that updatePreferenceState or a previous toggle removed,
                // then refreshes its value and summary from the stored size.
                categoryDownloadWarning.addPreference(downloadWarningSize)
                downloadWarningSize.summary =
                    mPreferencesHelper.getKeySettingsDownloadSize(20L).toString() + " " + resources.getString(R.string.filesize_megabyte)
                // The stored size is a Long and the picker takes an Int, hence toInt; the summary
                // shows the number followed by the filesize_megabyte string, e.g. stored 50 gives
                // 50 and that unit.
                downloadWarningSize.value = mPreferencesHelper.getKeySettingsDownloadSize(20L).toInt()

            } else {
                //set setting
                mPreferencesHelper.setKeySettingsDownloadSizeOption(false)
                categoryDownloadWarning.removePreference(downloadWarningSize)
            }
            true
        }

        downloadWarningSize.setOnPreferenceChangeListener{ _, newValue ->
            try {
                // A value that is not an Int makes the cast throw; the catch returns false, so the
                // picker's new value is rejected and nothing is stored.
                val value = newValue as Int
                mPreferencesHelper.setKeySettingsDownloadSize(value)
                // Saving a size also marks the download warning as on.
                mPreferencesHelper.setKeySettingsDownloadSizeOption(true)

                downloadWarningSize.summary =
                        mPreferencesHelper.getKeySettingsDownloadSize(20L).toString() + " " + resources.getString(R.string.filesize_megabyte)

                true
            }
            catch (e: Exception) {
                e.printStackTrace()
                false
            }
        }

        //Subscription renew information

        subscriptionRenew.setOnPreferenceClickListener {
            // Hands the restore of store subscriptions to the billing manager, which needs the
            // activity.
            mBillingManager.restoreSubscriptionsToBackend(requireActivity())
            true
        }

        manageAbo.setOnPreferenceClickListener {
            // Opens the Play Store subscription page, limited to the store app package.
            val intent = Intent(Intent.ACTION_VIEW)
            intent.data = Uri.parse("https://play.google.com/store/account/subscriptions")
            intent.setPackage("com.android.vending")
            startActivity(intent)
            true
        }

        publisherLorsaNix.setOnPreferenceChangeListener { _, newValue ->
            Timber.v("preferences: lorsaNix: $newValue")
            mPreferencesHelper.setBookmarksSyncEnabledByUser(newValue as Boolean)
            true
        }

        publisherManageLogin.setOnPreferenceClickListener {
            // Shown only when a user is logged in and this URL is non-empty (see
            // updatePreferenceState).
            mUrlHelper.openExternalUrl(requireContext(), mAssetsHelper.urlPublisherManageLogin)
            true
        }

        publisherTestAbo.setOnPreferenceClickListener {
            // Shown only when no user is logged in and this URL is non-empty.
            mUrlHelper.openExternalUrl(requireContext(), mAssetsHelper.urlPublisherTestAbo)
            true
        }

        //User guidance
        userGuidance.setOnPreferenceClickListener {

            // Resets all four guidance flags and sets the guidance timestamp to 0, so the guidance
            // appears again.
            mPreferencesHelper.setShowUserGuidanceFirst(true)
            mPreferencesHelper.setShowUserGuidanceSecond(true)
            mPreferencesHelper.setShowUserGuidanceThird(true)
            mPreferencesHelper.setShowUserGuidanceFourth(true)
            mPreferencesHelper.setUserGuidanceTimestamp(0L)

            val activity = requireActivity()
            // A snackbar confirms the reset.
            activity?.makeSnackbarFromResource(R.string.prefs_category_userguidance_reset)?.show()
            true
        }


        // Opens the system notification settings for this app; the app_package and app_uid extras
        // serve older Android versions, and the android.provider.extra.APP_PACKAGE extra serves
        // Android 8 and later.
        infoNotification.setOnPreferenceClickListener {
            val intent = Intent()
            intent.action = "android.settings.APP_NOTIFICATION_SETTINGS"
            intent.putExtra("app_package", requireActivity().packageName)
            intent.putExtra("app_uid", requireActivity().applicationInfo.uid)
            intent.putExtra("android.provider.extra.APP_PACKAGE", requireActivity().packageName)
            startActivity(intent)
            true
        }

        //show block in article --> used for debugging
        debugInfoShowBlocks.setOnPreferenceChangeListener { _, newValue ->
            Timber.v("preferences: showBlocks: %s", newValue.toString())
            // Stores the debug flag that shows article blocks.
            mPreferencesHelper.setShowBlocks(newValue as Boolean)
            true
        }

        //enable developer mode after several clicks on the version entry
        var developerModeClickCount = 0
        // The counter is a local captured by this lambda, so it lasts as long as the listener and
        // starts at 0 each time the fragment is created.
        infoVersion.setOnPreferenceClickListener {
            if (!mPreferencesHelper.isDeveloperMode) {
                // Trace: the seventh click, with developer mode off, opens the password dialog and
                // resets the counter, so another seven clicks are needed. With developer mode on,
                // only a toast is shown.
                developerModeClickCount++
                if (developerModeClickCount >= 7) {
                    showDeveloperModePasswordDialog(requireContext())
                    developerModeClickCount = 0
                }
            } else
                Toast.makeText(context, "Developer Modus bereits aktiviert", Toast.LENGTH_SHORT).show()
            true
        }

        // Both buttons show the restart toast, but the app is not restarted here; only the
        // positive button turns developer mode off.
        developerMode.setOnPreferenceClickListener {
            val alert = AlertDialog.Builder(requireActivity())
                .setMessage(resources.getString(R.string.dialog_dsgvo_restart))
                .setPositiveButton(resources.getString(R.string.restart)) { _, _ ->
                    mPreferencesHelper.setDeveloperMode(false)
                    // Hides this entry at once; updatePreferenceState derives the same visibility
                    // from the stored flag on the next creation.
                    developerMode.isVisible = false

                    updateDeveloperModeTitle()

                    // App muss neu gestartet werden, damit Logging deaktiviert wird
                    Toast.makeText(context, "App muss neu gestartet werden, damit \u00c4nderungen aktiv werden.", Toast.LENGTH_LONG).show()
                }.setNegativeButton(R.string.cancel) { dialog, _ ->
                    dialog.dismiss()
                    // App muss neu gestartet werden, damit Logging deaktiviert wird
                    Toast.makeText(context, "App muss neu gestartet werden, damit \u00c4nderungen aktiv werden.", Toast.LENGTH_LONG).show()
                }

            alert.show()
            true
        }

        // Deletion part
        deletion.setOnPreferenceChangeListener { _, newValue ->
            Timber.v("preferences: automaticdelete enabled: $newValue")
            // Compares the string form of the new value, so only a value whose toString is true
            // enables deletion.
            val enableDeletion = (newValue.toString() == "true")
            if (enableDeletion) {

                mPreferencesHelper.setSettingsAutomaticDeletionEnabled(true)

                // Re-adds the issue-count picker and fills it from the stored number.
                categoryDeletion.addPreference(deletionNumber)
                deletionNumber.value = mPreferencesHelper.getSettingsAutomaticDeletionNumber()
                deletionNumber.summary = mPreferencesHelper.getSettingsAutomaticDeletionNumber().toString()

                // Schedules the periodic deletion worker as unique work; UPDATE changes an
                // existing schedule with that name instead of adding a second one.
                if(activity != null) {
                    WorkManager.getInstance(requireActivity()).enqueueUniquePeriodicWork(
                        "StartAutomaticDeletionWorker",
                        ExistingPeriodicWorkPolicy.UPDATE,
                        StartAutomaticDeletionWorker.createPeriodicWorkRequest()
                    )
                }

            } else {

                // Stores the flag as off and removes the picker from the category.
                mPreferencesHelper.setSettingsAutomaticDeletionEnabled(false)
                categoryDeletion.removePreference(deletionNumber)

                if(activity != null) {
                    // Cancels by tag, which matches only work whose request carries this string as
                    // a tag.
                    WorkManager.getInstance(requireActivity()).cancelAllWorkByTag("StartAutomaticDeletionWorker")
                }
            }

            true
        }

        deletionNumber.setOnPreferenceChangeListener { _, newValue ->
            try {
                Timber.v("preferences: automaticdelete number of issues: $newValue")
                // A non-Int value makes the cast throw, and the catch rejects the change by
                // returning false.
                mPreferencesHelper.setSettingsAutomaticDeletionNumber(newValue as Int)
                deletionNumber.setSummary(mPreferencesHelper.getSettingsAutomaticDeletionNumber().toString())
                true
            } catch (e: Exception) {
                e.printStackTrace()
                false
            }
        }

        // Opens the external web page linked from the logo preference.
        customImageViewPreference.setOnPreferenceClickListener {
            mUrlHelper.openExternalUrl(requireActivity(), "http://www.company.example/")
            true
        }
    }

    /**
     * Sets the developer entry's title and summary from the stored flag; it is called after each
     * toggle and at the end of updatePreferenceState.
     */
    private fun updateDeveloperModeTitle() {
        when {
            mPreferencesHelper.isDeveloperMode -> {
                developerMode.title = resources.getString(R.string.prefs_developer_mode_on)
                developerMode.summary = resources.getString(R.string.prefs_developer_mode_on_subscription)
            }
            else -> {
                developerMode.title = resources.getString(R.string.prefs_developer_mode_off)
                developerMode.summary = resources.getString(R.string.prefs_developer_mode_off_subscription)
            }
        }
    }

    /**
     * Shows a password dialog whose positive button turns on developer mode only when the text
     * matches a fixed string.
     */
    private fun showDeveloperModePasswordDialog(context: Context) {
        val alertDialogBuilder = AlertDialog.Builder(context)
        val developerModeInputLayout = EditText(context)
        // The password variation masks the typed text.
        developerModeInputLayout.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD

        //Padding left and right
        val container = FrameLayout(requireActivity())
        val params = FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        // Raw pixel margins, so the inset depends on screen density.
        params.leftMargin = 50
        params.rightMargin = 50
        developerModeInputLayout.layoutParams = params
        container.addView(developerModeInputLayout)

        alertDialogBuilder.setView(container)
        alertDialogBuilder.setTitle(resources.getString(R.string.prefs_developer_mode_title))
        alertDialogBuilder.setMessage(resources.getString(R.string.prefs_developer_mode_password))
        // An AlertDialog closes after any button set through the builder, so a wrong or empty
        // entry also closes it after its toast; the user then needs seven more clicks on the
        // version entry.
        alertDialogBuilder.setPositiveButton(R.string.ok) { dialog, _ ->
            if (developerModeInputLayout.text.toString() == "urbi@orbi") {

                // App muss neu gestartet werden, damit Logging aktiviert wird
                Toast.makeText(context, "Developer Modus eingeschaltet. Um Logging zu aktivieren, App neu starten.", Toast.LENGTH_LONG).show()
                // Stores the flag, shows the developer entry and updates its title; the toast
                // tells the user a restart is needed for logging.
                mPreferencesHelper.setDeveloperMode(true)

                developerMode.isVisible = true
                updateDeveloperModeTitle()

                dialog.dismiss()

            } else if (developerModeInputLayout.text.toString().isEmpty())
                Toast.makeText(context, "Tippen Sie ein Passwort ein", Toast.LENGTH_SHORT).show()
            else
                Toast.makeText(context, "Falsches Passwort!", Toast.LENGTH_SHORT).show()
        }

        alertDialogBuilder.setNegativeButton(R.string.cancel) { dialog, _ ->
            dialog.dismiss()
        }

        val alertDialog = alertDialogBuilder.create()
        alertDialog.show()
    }

    /**
     * Sets values and visibility from the config and stored preferences. removeCategoryDisplay
     * stays true unless a conditional display option is kept, and in that case the whole display
     * category is dropped.
     */
    private fun updatePreferenceState() {
        var removeCategoryDisplay = true

        //use AccessibilityMode groups
        if (mAssetsHelper.isAccessibilityMode() && mDeviceHelper.isTouchExplorationEnabled2(requireActivity())) {
            // While accessibility is active the other viewer options are hidden, just as in the
            // switch's listener.
            val isAccessible: Boolean = mPreferencesHelper.isAccessibilityModeActive()

            useAccessibilityMode.isChecked = isAccessible
            viewerHeightOptimized.setVisible(!isAccessible)
            viewerPreferredReader.setVisible(!isAccessible)
            lockArticleReader.setVisible(!isAccessible)

            removeCategoryDisplay = false
        } else
            useAccessibilityMode.setVisible(false)

        //viewer Height optimize
        if (mDeviceHelper.isSmartPhone() && !mAssetsHelper.isEpaperTwoPagesOnPhoneLandscape()) {
            // On phones without two-page landscape the height option is removed; otherwise it
            // shows the stored value, which defaults to the config's value.
            categoryDisplay.removePreference(viewerHeightOptimized)
        } else {
            viewerHeightOptimized.isChecked = mPreferencesHelper.isEpaperLandscapeScaleToWidth(mAssetsHelper.isEpaperLandscapeScaleToWidth)
            removeCategoryDisplay = false
        }

        //alternative reader
        if(mAssetsHelper.isSettingsPreferredViewerEnabled){
            // Only the two known type strings set the switch; any other stored value leaves the
            // persisted checked state.
            if(mPreferencesHelper.getPreferredViewerType(mAssetsHelper.isSettingsPreferredViewerEnabled) == "PREFERRED_VIEWER_TYPE_PDF")
                viewerPreferredReader.isChecked = false
            else if (mPreferencesHelper.getPreferredViewerType(mAssetsHelper.isSettingsPreferredViewerEnabled) == "PREFERRED_VIEWER_TYPE_HTML"){
                viewerPreferredReader.isChecked= true
            }
            removeCategoryDisplay = false
        }
        else
            categoryDisplay.removePreference(viewerPreferredReader)

        //lock just article reader
        if(!mAssetsHelper.isSettingsShowLockArticlereader){
            // The lock switch is removed unless the config shows it, and then it takes the stored
            // lock flag.
            categoryDisplay.removePreference(lockArticleReader)
        }
        else
        {
            lockArticleReader.isChecked = mPreferencesHelper.isLockHtmlOpening
            removeCategoryDisplay = false
        }

        // Always set; this switch is never removed here.
        disableScreenLockInReader.isChecked = mPreferencesHelper.isDisableScreenlockInReader

        //remove empty category
        if (removeCategoryDisplay)
            // Example: accessibility unavailable, a phone without two-page landscape, preferred
            // viewer and lock both disabled in config, so the flag is still true and the category
            // is removed.
            preferenceScreen.removePreference(categoryDisplay)

        //firebase analytics privacy
        if(mAssetsHelper.isLoggingFirebaseAnalyticsActive){
            // Each tracking switch follows the same rule: shown with its stored value when the
            // config activates that logging, removed otherwise.
            statisticsFirebaseAnalyticsTracking.isChecked = mPreferencesHelper.isSettingsStatisticsFirebaseLoggingEnabled
        } else {
            categoryPrivacy.removePreference(statisticsFirebaseAnalyticsTracking)
        }

        //mAPP privacy
        if(mAssetsHelper.isLoggingMappIsActive){
            statisticsMappTracking.isChecked = mPreferencesHelper.isSettingsStatisticsMappLoggingEnabled
        } else {
            categoryPrivacy.removePreference(statisticsMappTracking)
        }

        //CXense privacy
        if(mAssetsHelper.isLoggingCxenseIsActive){
            statisticsCXenseTracking.isChecked = mPreferencesHelper.isSettingsStatisticsCxenseLoggingEnabled
        } else {
            categoryPrivacy.removePreference(statisticsCXenseTracking)
        }

        //PianoAnalytics Privacy
        if(mAssetsHelper.isLoggingPianoAnalyticsIsActive){
            statisticsPianoAnalyticsTracking.isChecked = mPreferencesHelper.isSettingsStatisticsPianoAnalyticsLoggingEnabled
        }
        else{
            categoryPrivacy.removePreference(statisticsPianoAnalyticsTracking)
        }

        //OEWA privacy
        if(mAssetsHelper.isLoggingOewaIsActive){
            statisticsOewaTracking.isChecked = mPreferencesHelper.isSettingsStatisticsOeWaLoggingEnabled
            // When the config hides this switch it is removed even though logging is active; its
            // stored value was still written to the switch first.
            if (mAssetsHelper.isSettingsHideOeweSwitchInPrivacyGroup) {
                categoryPrivacy.removePreference(statisticsOewaTracking)
            }
        } else {
            categoryPrivacy.removePreference(statisticsOewaTracking)
        }
        if(mAssetsHelper.isLoggingMpsAnalyticsIsActive){
            statisticsMpsAnalyticsTracking.isChecked = mPreferencesHelper.isSettingsMpsAnalyticsLoggingEnabled
        }
        else{
            categoryPrivacy.removePreference(statisticsMpsAnalyticsTracking)
        }

        // The privacy policy link is removed unless the config shows it.
        if (!mAssetsHelper.isSettingsShowApaPrivacyPolicy)
            categoryPrivacy.removePreference(privacyInfoApa)

        // Crashlytics Privacy
        crashlyticsTracking.isChecked = mPreferencesHelper.isSettingsCrashlyticsLoggingEnabled

        // The size picker always gets its value and summary, but stays in the category only while
        // the download warning is on.
        downloadWarning.isChecked = mPreferencesHelper.isKeySettingsDownloadSizeOption

        downloadWarningSize.value = mPreferencesHelper.getKeySettingsDownloadSize(20L).toInt()
        downloadWarningSize.summary = mPreferencesHelper.getKeySettingsDownloadSize(20L).toString() + " " + resources.getString(R.string.filesize_megabyte)

        //remove size attribute field if we don't want the download size info
        if(!mPreferencesHelper.isKeySettingsDownloadSizeOption) {
            categoryDownloadWarning.removePreference(downloadWarningSize)
        }

        // Deletion
        deletion.isChecked = mPreferencesHelper.isSettingsAutomaticDeletionEnabled
        // The deletion picker is filled the same way and removed while automatic deletion is off.
        deletionNumber.value = mPreferencesHelper.getSettingsAutomaticDeletionNumber()
        deletionNumber.summary = mPreferencesHelper.getSettingsAutomaticDeletionNumber().toString()

        if (!mPreferencesHelper.isSettingsAutomaticDeletionEnabled)
            categoryDeletion.removePreference(deletionNumber)

        // Runs on the main dispatcher in its own scope, not tied to the fragment's lifecycle;
        // onDestroy cancels it through subscriptionQueryJob.
        subscriptionQueryJob = CoroutineScope(SupervisorJob() + Dispatchers.Main).launch{
            // The subscription category is shown only when the purchase list is non-empty.
            val subscriptionList = mBillingManager.querySubscriptionPurchases().purchasesList
            Timber.v("preferences: Billing queryPurchasedSubscriptions: $subscriptionList")

            //show category only when a user has a subscription
            categorySubscription.setVisible(subscriptionList.isNotEmpty())
        }

        //Publisher Information
        var removePublisherCategory: Boolean
        // A non-empty abo number counts as logged in. The summary lists the user id (if not
        // blank), the username, then the display name (if not blank), one per line; e.g. id 42,
        // username abc and a blank display name give two lines.
        if(mPreferencesHelper.getAboNumber().isNotEmpty()) {
            val username = mPreferencesHelper.getAboNumber()
            val defaultUserId = mPreferencesHelper.getAboUserId()
            val defaultUserDisplayName = mPreferencesHelper.getAboUserDisplayName()
            val loggedInActAs = StringBuilder()
            if (!defaultUserId.isNullOrBlank()){
                loggedInActAs.append(getString(R.string.prefs_category_publisher_logged_in_user_id, defaultUserId))
                loggedInActAs.append('\n')
            }
            loggedInActAs.append(getString(R.string.prefs_category_publisher_logged_in_user_name, username))
            if(!defaultUserDisplayName.isNullOrBlank()){
                loggedInActAs.append('\n')
                loggedInActAs.append(getString(R.string.prefs_category_publisher_logged_in_user_display_name, defaultUserDisplayName))
            }

            publisherLoggedInUser.isVisible = true
            publisherLoggedInUser.summary = loggedInActAs.toString()
            // removePublisherCategory tracks whether any publisher entry stays; the three blocks
            // below may clear it.
            removePublisherCategory = false
        } else {
            publisherLoggedInUser.isVisible = false
            removePublisherCategory = true
        }

        // The test-abo link is offered only to users who are not logged in, and only if its URL is
        // configured.
        if (mPreferencesHelper.getAboNumber().isEmpty()
                && mAssetsHelper.urlPublisherTestAbo.isNotEmpty()) {
            publisherTestAbo.isVisible = true
            removePublisherCategory = false
        } else {
            publisherTestAbo.isVisible = false
        }


        // The manage-login link is offered only to logged-in users with a configured URL.
        if (mPreferencesHelper.getAboNumber().isNotEmpty()
                && mAssetsHelper.urlPublisherManageLogin.isNotEmpty()) {
            publisherManageLogin.isVisible   = true
            removePublisherCategory = false
        } else {
            publisherManageLogin.isVisible   = false
        }

        // Bookmark sync appears for logged-in users. When no one is logged in and no test-abo URL
        // is set, the flag is still true and the whole publisher category is removed.
        if (mPreferencesHelper.getAboNumber().isNotEmpty()) {
            publisherLorsaNix.isVisible = true
            publisherLorsaNix.isChecked = mPreferencesHelper.isBookmarksSyncEnabledByUser
        } else {
            publisherLorsaNix.isVisible = false
            if (removePublisherCategory)
                preferenceScreen.removePreference(categoryPublisher)
        }

        //Information
        if (mAssetsHelper.isRegionsAvailable) {
            // A missing region makes both template parts print null.
            val region = mDataManager.getDatabaseHelper().getRegion()
            infoRegion.summary = "${region?.name} (${region?.shortCut})"
        } else {
            categoryInformation.removePreference(infoRegion)
        }

        // Shows the version name with the version code in parentheses.
        infoVersion.summary = "Version: ${AppUtils.getVersionName(requireActivity())} (${AppUtils.getVersionCode(requireActivity())})"

        // Concatenating with an empty string turns a missing device into the text null instead of
        // failing.
        infoClientVersion.summary = "" + device?.clientVersion
        infoClientVersion.isSelectable = false

        // Fixed summary; the entry cannot be selected.
        infoMpsVersion.summary = "7.2.4.0"
        infoMpsVersion.isSelectable = false

        infoDeviceId.summary = "" + device?.id

        // Shows yes or no from the preference flag returned by the device helper.
        if(mDeviceHelper.getPreferenceFlag()) infoIsAdmin.setSummary(R.string.yes) else infoIsAdmin.setSummary(R.string.no)

        //developer/admin mode shows version count
        if (mDeviceHelper.getPreferenceFlag() || mPreferencesHelper.isDeveloperMode)
            // Makes the version entry clickable for admins or in developer mode; in other cases
            // its selectability comes from XML.
            infoVersion.isSelectable = true

        // The debug category stays only for admins, dev builds or developer mode; then the reset
        // entry gets its listener.
        if(!mDeviceHelper.getPreferenceFlag() && !APAWlApp.isDevVersion() && !mPreferencesHelper.isDeveloperMode){
            preferenceScreen.removePreference(categoryDebugInformation)
        }
        else {
            debugInfoServer.summary = when {
                "https://news.service.example".contains("api.test.example") -> "TEST"
                "https://news.service.example".contains("entw") || "https://news.service.example".contains("es1.cs") -> "ENTW"
                else -> "PROD"
            }

            //debug context user actions
            reset.setOnPreferenceClickListener {
                val builder = AlertDialog.Builder(requireActivity())
                builder.setTitle(R.string.prefs_dialog_reset_title)
                builder.setMessage(R.string.prefs_dialog_reset_message)
                // Yes clears all stored preferences through the helper; No does nothing.
                builder.setPositiveButton(R.string.yes) { _, _ -> mPreferencesHelper.clearAll() }
                builder.setNegativeButton(R.string.no) { _, _ -> }
                builder.show()
                true
            }
        }

        //APA logo
        if(!mAssetsHelper.isSettingsShowPoweredBy){
            // Removes the logo entry unless the config shows it.
            preferenceScreen.removePreference(apaLogo)
        }

        updateDeveloperModeTitle()

        // The developer entry's visibility follows the stored flag each time the screen is built.
        if (mPreferencesHelper.isDeveloperMode) {

            // After app restart show developer options
            developerMode.isVisible = true
        } else {

            // After app restart hide developer options again
            developerMode.isVisible = false
        }
    }

    /**
     * Restarts the app so settings read only at startup take effect, such as a Crashlytics
     * opt-out.
     */
    private fun restartApp() {
        //restart app
        val intent = Intent(this.activity, SplashActivity::class.java)
        // NEW_TASK is set on the SplashActivity start, then the host activity is finished.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        requireActivity().startActivity(intent)
        if (this.activity is Activity) {
            (this.activity as Activity).finish()
        }
        // Ends the process right away, so the splash starts in a fresh process with new state.
        Runtime.getRuntime().exit(0)
    }

    override fun onDestroy() {
        // During a configuration change the component stays cached for the recreated fragment,
        // which finds it through the saved configId; otherwise the entry is dropped.
        if (!requireActivity().isChangingConfigurations) {
            Timber.i("Preferences -> Clearing ConfigPersistentComponent id=%d", configId)
            configComponents.remove(configId)
        }

        //dispose pending subscriptions
        mCompositeDisposable.dispose()
        // Cancels the subscription query, whose scope is not bound to the lifecycle.
        subscriptionQueryJob?.cancel()

        // Detached after cleanup and before the superclass is destroyed.
        mPreferenceFragmentPresenter.detachView()

        super.onDestroy()
    }

    /**
     * Saving configId lets onCreate reuse the cached component and raise the generator past this
     * id.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        Timber.i("Preferences -> onSaveInstanceState %s", PreferenceFragment::class.java.simpleName)
        outState.putLong(fragmentIdKey, configId)
    }

    override fun onStart() {
        super.onStart()
        // Sets the activity title each time the fragment starts.
        requireActivity().setTitle(R.string.prefs_title)
    }

    /**
     * Number picker preferences use the app's own dialog fragment, created from the preference
     * key; all other preference dialogs go to the default handling.
     */
    override fun onDisplayPreferenceDialog(preference: Preference) {

        // try to get a custom DialogFragment
        val fragment: NumberPickerDialogFragment? = when (preference) {
            is NumberPickerDialogPreference -> NumberPickerDialogFragment.newInstance(preference.key)
            else -> null
        }

        // successfully got it? -> construct dialog through fragment manager
        if (fragment != null) {
            // The target fragment lets the dialog reach this fragment and its preferences.
            fragment.setTargetFragment(this, 0)
            // Shown through the fragment manager under a fixed tag.
            fragment.show(this.requireFragmentManager(), "androidx.preferenc.PreferenceFragment.DIALOG")
        } else {
            super.onDisplayPreferenceDialog(preference)
        }
    }
}
