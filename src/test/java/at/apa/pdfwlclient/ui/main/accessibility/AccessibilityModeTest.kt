/*
 * Turns TalkBack's touch exploration on or off through Robolectric's shadow AccessibilityManager,
 * answers the app's mode dialog by list position, and then reads the bottom navigation's item ids
 * and the stored preferences. The first test goes from a downloaded issue through the
 * accessibility shelf and its ressort list to the read-aloud player, whose text-to-speech engine
 * is given a German voice and told it has started. The other two tests check that "never" keeps
 * the usual tabs and is saved, and that "now" swaps the tabs only while touch exploration stays
 * on.
 */
package at.apa.pdfwlclient.ui.main.accessibility

import android.speech.tts.TextToSpeech
import android.speech.tts.Voice
import android.view.View
import android.view.accessibility.AccessibilityManager
import android.widget.ListView
import at.apa.pdfwlclient.ui.audio.AudioTTSPlaylistActivity
import at.apa.pdfwlclient.ui.main.MainActivity
import at.apa.pdfwlclient.whitelabel.R
import com.google.android.material.bottomnavigation.BottomNavigationView
import issue.open.IssueDownloads
import java.util.Locale
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowTextToSpeech
import testing.AppHost
import testing.HostRunner
import testing.SharedSteps

/** TalkBack's touch exploration leads to the accessibility shelf and the read-aloud ressort list. */
@RunWith(HostRunner::class)
class AccessibilityModeTest {

    /**
     * Changes only the flag on the shadow of the activity's AccessibilityManager; answer then
     * waits for the dialog the app shows in response.
     */
    private fun touchExploration(main: MainActivity, on: Boolean) =
        shadowOf(main.getSystemService(AccessibilityManager::class.java)).setTouchExplorationEnabled(on)

    /** The mode dialog the app shows; the user picks entry [index] (0 now, 1 always, 2 never, 3 cancel). */
    private fun answer(main: MainActivity, index: Int) {
        // The list is written inside the wait's lambda, so it is a var; check fails with "no mode
        // dialog" if no showing dialog with that list appears before the wait ends.
        var list: ListView? = null
        check(AppHost.waitFor { list = ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }?.findViewById(R.id.list_view); list != null }) { "no mode dialog" }
        val l = list!!
        // Four entries must be present before clicking, otherwise the index meanings (0 now, 1
        // always, 2 never, 3 cancel) would not hold.
        assertEquals(4, l.adapter.count)
        // Builds the row view from the adapter and passes the index as both position and id, so
        // the list's item click listener fires as it would for a tap.
        l.performItemClick(l.adapter.getView(index, null, l), index, index.toLong())
        // The condition is never true, so this only lets time pass while the app applies the
        // choice.
        AppHost.waitFor(1_000) { false }
    }

    /**
     * Item ids in menu order, so two results are equal only if the same tabs appear in the same
     * order.
     */
    private fun tabs(main: MainActivity) = main.findViewById<BottomNavigationView>(R.id.bottom_navigation).menu.let { m -> (0 until m.size()).map { m.getItem(it).itemId } }

    @Test
    fun alwaysShowsTheAccessibilityShelfWhoseIssueOpensAsRessortsThatStartTheReadAloudList() {
        val main = IssueDownloads.download("1001")
        IssueDownloads.startedIntent(main)
        touchExploration(main, true)
        // Index 1 picks "always": the accessibility shelf replaces the multishelf tab.
        answer(main, 1)
        assertTrue(R.id.action_accessibilityshelf in tabs(main))
        assertTrue(R.id.action_multishelf !in tabs(main))

        val root = main.window.decorView
        val ready = main.getString(R.string.accessibility_talkback_shelf_readable)
        // Waits until the shelf's "readable" text appears before tapping it.
        assertTrue(AppHost.waitFor { SharedSteps.text(root, ready) != null })
        SharedSteps.tap(root, ready)
        // The tap only records an intent; the test starts it itself, and the cast fails if another
        // activity was started.
        val issue = AppHost.start(IssueDownloads.startedIntent(main)!!).get() as AccessibilityIssueActivity
        val list = issue.window.decorView
        assertTrue(AppHost.waitFor { SharedSteps.text(list, "Politik") != null })
        assertTrue(AppHost.texts(list).any { "Sport" in it })

        // Registers German as available and adds one German voice to the shadow engine before the
        // player is built.
        ShadowTextToSpeech.addLanguageAvailability(Locale.GERMANY)
        ShadowTextToSpeech.addVoice(Voice("de-de-x-1", Locale.GERMANY, Voice.QUALITY_NORMAL, Voice.LATENCY_NORMAL, false, emptySet()))
        SharedSteps.audioServices()
        SharedSteps.tap(list, "Politik")
        val intent = IssueDownloads.startedIntent(issue)!!
        // The extra key is read exactly as the app spells it.
        assertEquals(AudioTTSPlaylistActivity.TTSType.Accessibility, intent.getSerializableExtra("BUNLDE_TTSMODE"))
        // the player screen, its text-to-speech engine reporting that it has started
        val screen = Robolectric.buildActivity(AudioTTSPlaylistActivity::class.java, intent).setup()
        check(AppHost.waitFor { ShadowTextToSpeech.getLastTextToSpeechInstance() != null })
        // The test calls the engine's init listener with SUCCESS itself, as the point where the
        // player starts using it.
        shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).onInitListener.onInit(TextToSpeech.SUCCESS)
        val player = screen.get().window.decorView
        assertTrue(AppHost.waitFor { SharedSteps.text(player, "Landtag beschließt neues Budget") != null })
        assertTrue(AppHost.texts(player).contains("Bürgermeister kündigt Bürgerbefragung an"))
        // Exactly two player texts end in " words".
        assertEquals(2, AppHost.texts(player).count { it.endsWith(" words") })
        // Runs the player through pause, stop and destroy, then lets time pass for its teardown.
        screen.pause().stop().destroy()
        AppHost.waitFor(500) { false }
    }

    @Test
    fun neverKeepsTheUsualTabsAndIsRemembered() {
        val main = IssueDownloads.startApp()
        // Tabs before touch exploration starts, kept for comparison after the answer.
        val usual = tabs(main)
        touchExploration(main, true)
        // Index 2 picks "never": the tabs stay the same and the choice is saved in preferences.
        answer(main, 2)
        assertEquals(usual, tabs(main))
        assertTrue(main.dataManager.preferencesHelper.shouldAccessibilityModeNeverBeUsed())
    }

    @Test
    fun nowSwitchesTheModeOnUntilTouchExplorationEnds() {
        val main = IssueDownloads.startApp()
        val usual = tabs(main)
        touchExploration(main, true)
        answer(main, 0)
        assertTrue(R.id.action_accessibilityshelf in tabs(main))
        assertTrue(main.dataManager.preferencesHelper.shouldAccessibilityModeShowDialogAgain())
        // After "now", turning touch exploration off and waiting a second brings back the usual
        // tab list; the preference asks for the dialog again.
        touchExploration(main, false)
        AppHost.waitFor(1_000) { false }
        assertEquals(usual, tabs(main))
    }
}
