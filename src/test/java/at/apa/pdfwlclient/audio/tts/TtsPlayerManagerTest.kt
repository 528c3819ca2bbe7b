/*
 * Runs read-aloud of a downloaded issue against Robolectric's text-to-speech shadow. engine
 * installs the German language and voices and makes the app's bind to the read-aloud service
 * return a service built here. readAloud goes from the article reader's menu to the playlist
 * screen, and engineStarted reports the engine's start by hand. Results are read from the shadow's
 * spoken texts, the service's notification title and dialogs the screen shows.
 */
package at.apa.pdfwlclient.audio.tts

import android.app.Notification
import android.app.NotificationManager
import android.content.DialogInterface
import android.content.Intent
import android.speech.tts.TextToSpeech
import android.speech.tts.Voice
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import at.apa.pdfwlclient.ui.articlereader.ArticleReaderActivity
import at.apa.pdfwlclient.ui.audio.AudioTTSPlaylistActivity
import at.apa.pdfwlclient.whitelabel.R
import issue.open.IssueDownloads
import java.util.Locale
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowTextToSpeech
import testing.AppHost
import testing.HostRunner
import testing.SharedSteps

/** Read-aloud of a downloaded issue, with Robolectric's text-to-speech as the device's engine. */
@RunWith(HostRunner::class)
class TtsPlayerManagerTest {

    /**
     * A German voice of normal quality that needs no network.
     */
    private val voice = Voice("de-de-x-1", Locale.GERMANY, Voice.QUALITY_NORMAL, Voice.LATENCY_NORMAL, false, emptySet())

    /** The device's engine speaks German with [voices] installed; the host binds the read-aloud service when the app asks. */
    private fun engine(vararg voices: Voice): TTSAudioService {
        // The engine reports German as available; the voices given are all it lists.
        ShadowTextToSpeech.addLanguageAvailability(Locale.GERMANY)
        voices.forEach { ShadowTextToSpeech.addVoice(it) }
        val app = RuntimeEnvironment.getApplication()
        val service = Robolectric.buildService(TTSAudioService::class.java).create().get()
        val speech = Intent(app, TTSAudioService::class.java)
        // Any bindService call with this intent receives the binder of the service built on the
        // line above, so the app talks to it.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(speech, speech.component, service.onBind(speech))
        return service
    }

    /** The engine the app created reports that it has started. */
    private fun engineStarted() {
        check(AppHost.waitFor { ShadowTextToSpeech.getLastTextToSpeechInstance() != null }) { "no text-to-speech engine created" }
        // The shadow does not initialise on its own, so SUCCESS is delivered to the app's
        // listener, followed by a 500 ms pause for the app to react.
        shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).onInitListener.onInit(TextToSpeech.SUCCESS)
        AppHost.waitFor(500) { false }
    }

    /**
     * Empty until the app has created an engine.
     */
    private fun spokenTexts(): List<String> = ShadowTextToSpeech.getLastTextToSpeechInstance()?.let { shadowOf(it).spokenTextList } ?: emptyList()

    /** The title of the read-aloud notification the service shows. */
    private fun notification() = shadowOf(RuntimeEnvironment.getApplication().getSystemService(NotificationManager::class.java))
        .allNotifications.lastOrNull()?.extras?.getCharSequence(Notification.EXTRA_TITLE)?.toString()

    /** From the article reader's menu "Read aloud" to the playlist screen the app starts, its engine started. */
    private fun readAloud(autoplay: Boolean = true): AudioTTSPlaylistActivity {
        val main = IssueDownloads.download("1001")
        IssueDownloads.startedIntent(main)
        main.dataManager.preferencesHelper.setPreferredViewerType("PREFERRED_VIEWER_TYPE_HTML")
        // Autoplay decides whether the next article follows on its own; the notification test
        // turns it off.
        main.dataManager.preferencesHelper.setAudioTtsAutoplayNextItem(autoplay)
        IssueDownloads.tap(main, "1001")
        val reader = AppHost.start(IssueDownloads.startedIntent(main)!!).get() as ArticleReaderActivity
        check(AppHost.waitFor { reader.getCurrentNewsItem() != null })
        // Opens the reader's popup menu; after a short pause "Read aloud" is tapped in the latest
        // popup window.
        shadowOf(reader).clickMenuItem(R.id.menu_popupmenu)
        AppHost.waitFor(300) { false }
        SharedSteps.tap(shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow.contentView, reader.getString(R.string.articlereader_menu_audioreader))
        val player = AppHost.start(IssueDownloads.startedIntent(reader)!!).get() as AudioTTSPlaylistActivity
        engineStarted()
        return player
    }

    @Test
    fun readAloudFromTheArticleReaderListsTheArticlesWithWordCountsAndReadsThemInOrder() {
        engine(voice)
        val player = readAloud()
        val root = player.window.decorView
        assertTrue(AppHost.waitFor { SharedSteps.text(root, "Heimsieg im Derby") != null })
        // One word count per article, in list order.
        assertEquals(listOf("44 words", "34 words", "31 words"), AppHost.texts(root).filter { it.endsWith(" words") })
        // With autoplay on, the three articles are spoken one after the other.
        assertTrue(AppHost.waitFor { spokenTexts().size >= 3 })
        assertTrue(spokenTexts()[0].startsWith("Landtag beschließt neues Budget"))
        assertTrue(spokenTexts()[2].startsWith("Heimsieg im Derby"))

        // a text whose last chunk has neither a sentence mark nor a space is read to its end
        val speaker = ShadowTextToSpeech.getLastTextToSpeechInstance() as TtsPlayerManager.TtsSpeaker
        // The expected second chunk is the whole 600-character run without spaces, longer than the
        // 500 limit, so text without a break is kept whole.
        assertEquals("x".repeat(600), speaker.splitText(500, "Wort ".repeat(104) + "Ende." + "x".repeat(600))[1])
    }

    @Test
    fun notificationNextAndPreviousSpeedAndVoice() {
        val other = Voice("de-de-x-2", Locale.GERMANY, Voice.QUALITY_HIGH, Voice.LATENCY_NORMAL, false, emptySet())
        val service = engine(voice, other)
        val player = readAloud(autoplay = false)
        assertTrue(AppHost.waitFor { notification() == "Landtag beschließt neues Budget" })
        // The notification's actions are sent straight to the service's onStartCommand.
        service.onStartCommand(Intent("at.apa.pdfwlclient.audio.tts.NEXT"), 0, 1)
        assertTrue(AppHost.waitFor { notification() == "Bürgermeister kündigt Bürgerbefragung an" })
        service.onStartCommand(Intent("at.apa.pdfwlclient.audio.tts.PREVIOUS"), 0, 1)
        assertTrue(AppHost.waitFor { notification() == "Landtag beschließt neues Budget" })

        val tts = player.ttsPlayer
        // Both installed voices are offered; sorting makes the comparison independent of order.
        assertEquals(listOf("de-de-x-1", "de-de-x-2"), tts.getVoices()?.map { it.name }?.sorted())
        tts.setSpeechRate(1.5f)
        assertEquals(1.5f, player.audioStats.getAudioTtsCurrentSpeechrate())
        tts.setVoice(other)
        assertEquals("de-de-x-2", player.audioStats.getAudioTtsCurrentVoice())
        // The chosen voice is set on the engine itself, not only stored in the statistics.
        assertEquals(other, shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).currentVoice)
    }

    @Test
    fun withoutAnInstalledVoiceTheScreenAsksForOne() {
        engine()
        val player = readAloud()
        val message = player.getString(R.string.audio_tts_init_voice_not_installed)
        // Without a voice the screen shows a dialog whose message is the not-installed text.
        assertTrue(AppHost.waitFor { ShadowDialog.getShownDialogs().any { it.isShowing && it.findViewById<TextView>(android.R.id.message)?.text?.toString() == message } })

        // after a voice is installed, "OK" starts a new engine; the first one is shut down
        val first = ShadowTextToSpeech.getLastTextToSpeechInstance()
        ShadowTextToSpeech.addVoice(voice)
        val dialog = ShadowDialog.getShownDialogs().last { it.isShowing } as AlertDialog
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        engineStarted()
        // Pressing OK creates a new engine instance and shuts the first one down.
        assertTrue(ShadowTextToSpeech.getLastTextToSpeechInstance() !== first)
        assertTrue(shadowOf(first).isShutdown)
    }
}
