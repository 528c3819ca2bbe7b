/*
 * Drives the settings screen, a PreferenceActivity holding a PreferenceFragment, on a freshly set
 * up device, opening it from the drawer through UserSession. row finds a preference by its key
 * resource, tap scrolls the fragment's list to that preference and clicks its view, and pick
 * builds on tap to set a number in the row's dialog and confirm it. The tests cover the
 * mobile-data download warning, switches that persist and change work and consent, the seven-tap
 * developer mode with its password, the developer drawer entries and the user-guidance reset. With
 * LazyApplication ON, the application is created only when it is first used.
 */
package at.apa.pdfwlclient.ui.settings

import android.app.Activity
import android.net.NetworkCapabilities
import android.view.View
import android.widget.EditText
import android.widget.NumberPicker
import androidx.fragment.app.FragmentActivity
import androidx.preference.Preference
import androidx.preference.PreferenceGroupAdapter
import androidx.preference.SwitchPreferenceCompat
import androidx.work.WorkInfo
import androidx.work.WorkManager
import app.config.PreferencesHelper
import issue.open.IssueDownloads
import at.apa.pdfwlclient.ui.main.UserSession
import at.apa.pdfwlclient.ui.onboarding.OnboardingActivity
import at.apa.pdfwlclient.util.dev.NotificationTestActivity
import at.apa.pdfwlclient.whitelabel.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.experimental.LazyApplication
import org.robolectric.shadows.ShadowToast
import testing.AppHost
import testing.HostRunner

/** The settings, developer mode and the reset of the user guidance. */
@RunWith(HostRunner::class)
@LazyApplication(LazyApplication.LazyLoad.ON)
class PreferenceActivityTest {
    /**
     * A getter, so each use fetches the current application instead of one captured when the test
     * object was built.
     */
    private val app get() = RuntimeEnvironment.getApplication()

    /** The user opens the settings from the drawer. */
    private fun settings(main: Activity): PreferenceFragment {
        // The drawer tap only records an intent; the next one that names PreferenceActivity is
        // then started, and !! fails the test if the drawer sent none.
        UserSession.drawer(main, R.id.nav_settings)
        val screen = AppHost.start(UserSession.nextIntent(main) { it.component?.className == PreferenceActivity::class.java.name }!!).get()
        assertTrue(screen is PreferenceActivity)
        // The fragment is found by the tag PreferenceFragment; the cast throws if no fragment has
        // that tag.
        return (screen as FragmentActivity).supportFragmentManager.findFragmentByTag("PreferenceFragment") as PreferenceFragment
    }

    /**
     * Null when no preference has the key, as for rows that are removed while their switch is off.
     */
    private fun <T : Preference> PreferenceFragment.row(key: Int): T? = findPreference(getString(key))

    /** The user scrolls to the row and taps it. */
    private fun PreferenceFragment.tap(key: Int) {
        val preference = row<Preference>(key)!!
        val list = listView
        // The list shows preferences through a PreferenceGroupAdapter, so the row's position comes
        // from the adapter rather than from the key.
        val position = (list.adapter as PreferenceGroupAdapter).getPreferenceAdapterPosition(preference)
        list.scrollToPosition(position)
        // After the scroll the holder appears only once layout has run; without it the click below
        // fails on !!.
        AppHost.waitFor(2_000) { list.findViewHolderForAdapterPosition(position) != null }
        list.findViewHolderForAdapterPosition(position)!!.itemView.performClick()
        // A short pause lets the click's effect, such as a toggled switch or an opened dialog,
        // apply before the caller checks it.
        AppHost.waitFor(300) { false }
    }

    /** The user picks [number] in a number row's dialog and confirms. */
    private fun PreferenceFragment.pick(key: Int, number: Int) {
        tap(key)
        // The dialog opens after the tap, so the test waits for it before reading it.
        AppHost.waitFor { UserSession.shownDialog() != null }
        val dialog = UserSession.shownDialog()!!
        (UserSession.find(dialog.window!!.decorView) { it is NumberPicker }.single() as NumberPicker).value = number
        // android.R.id.button1 is the dialog's positive button; confirming stores the picked
        // number.
        dialog.findViewById<View>(android.R.id.button1).performClick()
        AppHost.waitFor(300) { false }
    }

    /**
     * Makes the validated network a cellular one, the mobile-data case the download warning is
     * for.
     */
    private fun mobileData() = UserSession.validatedNetwork(NetworkCapabilities.TRANSPORT_CELLULAR)

    /** A device as after a fresh install (no issues stored) on a network that reaches the internet. */
    private fun device() {
        // A fresh WorkManager keeps unique work left by earlier tests out of the work-info checks
        // below.
        UserSession.freshWorkManager()
        AppHost.device()
        IssueDownloads.freshStorage()
        UserSession.validatedNetwork()
    }

    @Test
    fun downloadWarningSetInTheSettingsAsksBeforeTheDownloadOnMobileData() {
        device()
        mobileData()
        val settings = settings(UserSession.firstStart())
        val warning = settings.row<SwitchPreferenceCompat>(R.string.prefs_category_downloadwarning_switch)!!
        // The download warning is on by default.
        assertTrue(warning.isChecked)

        settings.tap(R.string.prefs_category_downloadwarning_switch)
        assertFalse(warning.isChecked)
        // With the warning off, its size row is removed, so row returns null.
        assertNull(settings.row(R.string.prefs_category_downloadwarning_size))
        settings.tap(R.string.prefs_category_downloadwarning_switch)
        // Turning the warning back on shows the size row again with 20 MB.
        assertEquals("20 MB", settings.row<Preference>(R.string.prefs_category_downloadwarning_size)!!.summary)
        // Picking 5 in the dialog changes the summary to 5 MB.
        settings.pick(R.string.prefs_category_downloadwarning_size, 5)
        assertEquals("5 MB", settings.row<Preference>(R.string.prefs_category_downloadwarning_size)!!.summary)
        settings.requireActivity().finish()

        // Opens the sheet for issue 1001; its positive button asks for the download.
        val (_, sheet) = UserSession.issueSheet("1001")
        sheet.dialog!!.findViewById<View>(R.id.positive_button).performClick()
        // Only the start of the dialog text is compared, against the trimmed text_a string.
        AppHost.waitFor { UserSession.dialogTexts().any { it.startsWith(app.getString(R.string.error_issuesize_warning_dialog_text_a).trim()) } }
        assertTrue(UserSession.dialogTexts().toString(), UserSession.dialogTexts().any { it.startsWith(app.getString(R.string.error_issuesize_warning_dialog_text_a).trim()) })
    }

    @Test
    fun withTheWarningOffTheDownloadStartsWithoutAsking() {
        device()
        mobileData()
        val settings = settings(UserSession.firstStart())
        settings.tap(R.string.prefs_category_downloadwarning_switch)
        settings.requireActivity().finish()

        val (_, sheet) = UserSession.issueSheet("1001")
        // Requests are cleared after the sheet is open, so any zip GET counted below comes from
        // the tap.
        AppHost.backend.clearRequests()
        sheet.dialog!!.findViewById<View>(R.id.positive_button).performClick()
        // A GET under /zips/ shows that the download started, and the next line checks that no
        // warning dialog was shown.
        assertTrue(AppHost.waitFor { AppHost.backend.requests("GET", "/zips/").isNotEmpty() })
        assertFalse(UserSession.dialogTexts().any { it.startsWith(app.getString(R.string.error_issuesize_warning_dialog_text_a).trim()) })
    }

    @Test
    fun switchesStoreTheirValuesAndTakeEffect() {
        device()
        val main = UserSession.firstStart()
        var settings = settings(main)
        // The app's WorkManager, used to read the state of the unique deletion work.
        val work = WorkManager.getInstance(app)

        // automatic deletion: the count row and the periodic deletion work follow the switch
        assertNull(settings.row(R.string.prefs_category_automatic_delete_issuecount))
        // Turning automatic deletion on adds the count row, which pick then sets to 3.
        settings.tap(R.string.prefs_category_automatic_delete_switch)
        settings.pick(R.string.prefs_category_automatic_delete_issuecount, 3)
        assertEquals("3", settings.row<Preference>(R.string.prefs_category_automatic_delete_issuecount)!!.summary)
        // Switching deletion on enqueues exactly one work under StartAutomaticDeletionWorker;
        // single fails on none or on several.
        assertEquals(WorkInfo.State.ENQUEUED, work.getWorkInfosForUniqueWork("StartAutomaticDeletionWorker").get().single().state)

        // consent: the usage statistics switch goes to the backend's consent record
        val mps = settings.row<SwitchPreferenceCompat>(R.string.prefs_category_privacy_mps_analytics_switch)!!
        // The default is not assumed: the expected consent is the opposite of the switch's initial
        // state.
        val wasOn = mps.isChecked
        AppHost.backend.clearRequests()
        settings.tap(R.string.prefs_category_privacy_mps_analytics_switch)
        val device = AppHost.backend.store.devices.values.single()
        // The consent reaches the backend asynchronously, hence the long wait before the assert.
        AppHost.waitFor(20_000) { device.consents["statistics_mpsanalytics_enabled"] == !wasOn }
        assertEquals(!wasOn, device.consents["statistics_mpsanalytics_enabled"])

        // preferred viewer and the article reader lock exclude each other
        settings.tap(R.string.prefs_category_display_preferredviewer)
        // Once preferred viewer is on, the lockhtml row is disabled.
        assertFalse(settings.row<Preference>(R.string.prefs_category_display_lockhtml)!!.isEnabled)
        settings.tap(R.string.prefs_category_display_lockscreen)
        settings.requireActivity().finish()

        // a new settings screen reads the stored values back
        settings = settings(main)
        // The new screen shows the values read back from storage, not values kept by the finished
        // fragment.
        assertTrue(settings.row<SwitchPreferenceCompat>(R.string.prefs_category_automatic_delete_switch)!!.isChecked)
        assertEquals("3", settings.row<Preference>(R.string.prefs_category_automatic_delete_issuecount)!!.summary)
        assertEquals(!wasOn, settings.row<SwitchPreferenceCompat>(R.string.prefs_category_privacy_mps_analytics_switch)!!.isChecked)
        assertTrue(settings.row<SwitchPreferenceCompat>(R.string.prefs_category_display_preferredviewer)!!.isChecked)
        assertTrue(settings.row<SwitchPreferenceCompat>(R.string.prefs_category_display_lockscreen)!!.isChecked)
        // bookmark sync is offered only to a logged-in reader
        assertFalse(settings.row<Preference>(R.string.prefs_category_publisher_bookmark_sync)?.isVisible ?: false)

        // Switching deletion off cancels the work; all covers every work info recorded under that
        // name.
        settings.tap(R.string.prefs_category_automatic_delete_switch)
        assertTrue(work.getWorkInfosForUniqueWork("StartAutomaticDeletionWorker").get().all { it.state == WorkInfo.State.CANCELLED })
    }

    @Test
    fun sevenTapsOnTheVersionAskForThePasswordAndTheCodesCheckRefusesOthers() {
        device()
        val settings = settings(UserSession.firstStart())
        // Six taps open no dialog; the seventh opens the developer-mode password dialog.
        repeat(6) { settings.tap(R.string.prefs_category_information_version) }
        assertNull(UserSession.shownDialog())
        settings.tap(R.string.prefs_category_information_version)
        assertTrue(app.getString(R.string.prefs_developer_mode_title) in UserSession.dialogTexts())

        val dialog = UserSession.shownDialog()!!
        (UserSession.find(dialog.window!!.decorView) { it is EditText }.single() as EditText).setText("geraten")
        // A wrong password gives a toast, leaves developer mode off and keeps its row hidden.
        dialog.findViewById<View>(android.R.id.button1).performClick()
        AppHost.waitFor(300) { false }
        assertEquals("Falsches Passwort!", ShadowToast.getTextOfLatestToast())
        assertFalse(PreferencesHelper(app).isDeveloperMode)
        assertFalse(settings.row<Preference>(R.string.prefs_developer_mode)!!.isVisible)

        // Seven more taps open a new dialog; confirming with its field left as it is gives a
        // different toast.
        repeat(7) { settings.tap(R.string.prefs_category_information_version) }
        UserSession.shownDialog()!!.findViewById<View>(android.R.id.button1).performClick()
        AppHost.waitFor(300) { false }
        assertEquals("Tippen Sie ein Passwort ein", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun developerModeShowsItsRowAndTheDevelopmentMenuOpensWhatItNames() {
        device()
        UserSession.firstStart()
        // developer mode as the code's own password check stores it
        PreferencesHelper(app).setDeveloperMode(true)
        // The next start reads the stored developer mode, so the developer entries below are in
        // the drawer.
        val main = UserSession.nextStart()

        // The onboarding entry is only matched by its intent; the notification entry is launched
        // and must become NotificationTestActivity.
        UserSession.drawer(main, R.id.dev_menu_onboarding)
        assertTrue(UserSession.nextIntent(main) { it.component?.className == OnboardingActivity::class.java.name } != null)
        UserSession.drawer(main, R.id.dev_menu_notification)
        val test = AppHost.start(UserSession.nextIntent(main) { it.component?.className == NotificationTestActivity::class.java.name }!!).get()
        assertTrue(test is NotificationTestActivity)
        UserSession.drawer(main, R.id.dev_menu_deviceinfos)
        // the device the app stored on its registration (a UUID the backend gave it)
        val deviceInfo = Regex("Device-id: [0-9a-f]{8}-[0-9a-f]{4}-[0-9a-f]{4}-[0-9a-f]{4}-[0-9a-f]{12}")
        // The device-info dialog must show a Device-id in lowercase UUID form.
        assertTrue(AppHost.waitFor { UserSession.dialogTexts().any { deviceInfo.containsMatchIn(it) } })
        UserSession.shownDialog()!!.dismiss()

        val settings = settings(main)
        val row = settings.row<Preference>(R.string.prefs_developer_mode)!!
        assertTrue(row.isVisible)
        assertEquals(app.getString(R.string.prefs_developer_mode_on), row.title)
        // While developer mode is on, tapping the version only shows a toast saying it is already
        // on.
        settings.tap(R.string.prefs_category_information_version)
        assertEquals("Developer Modus bereits aktiviert", ShadowToast.getTextOfLatestToast())
        // The developer row opens a dialog; confirming turns the mode off, and the same Preference
        // object then reports itself hidden.
        settings.tap(R.string.prefs_developer_mode)
        UserSession.shownDialog()!!.findViewById<View>(android.R.id.button1).performClick()
        AppHost.waitFor(300) { false }
        assertFalse(PreferencesHelper(app).isDeveloperMode)
        assertFalse(row.isVisible)
    }

    @Test
    fun userGuidanceResetInTheSettingsMakesTheHintsDueAgain() {
        device()
        val main = UserSession.firstStart()
        // the drawer hint was shown on an earlier start, the article reader hint a moment ago
        PreferencesHelper(app).setShowDrawerHint(false)
        // The reader tooltip is marked as just shown, so the reset must clear a non-zero
        // timestamp.
        PreferencesHelper(app).setArticleReaderToolTipShownAt(System.currentTimeMillis())
        val settings = settings(main)
        // Tapping the row resets the hints and shows the reset message, checked in the window's
        // texts.
        settings.tap(R.string.prefs_category_userguidance)
        assertTrue(app.getString(R.string.prefs_category_userguidance_reset) in AppHost.texts(settings.requireActivity().window.decorView))
        assertTrue(PreferencesHelper(app).shouldShowDrawerHint())
        // After the reset the last html-reader timestamp is back at 0.
        assertEquals(0L, PreferencesHelper(app).isUserguidanceShowHtmlreaderLastTimestamp)
    }
}
