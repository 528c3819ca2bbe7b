/*
 * Reads a playlist of article texts aloud with the platform text-to-speech engine, keeps the
 * current item and reading position, and mirrors that state to registered views and to a bound
 * TTSAudioService that supplies notification controls. A view first calls connectPlayerView, which
 * stores a weak callback and, while the engine is not ready, runs initTts; the engine's init
 * listener sets speech rate, language and voice, then onTtsReady marks it ready and notifies
 * views. initAudioPlayerObject then loads the playlist and calls playItem, which starts the inner
 * speaker, broadcasts the new state, binds the service and sends a stats timed event. Play, pause,
 * next, previous, rewind and forward all work from currentItemId, currentText and the speaker's
 * character index, so playItem does nothing until the engine object exists.
 */
package at.apa.pdfwlclient.audio.tts

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.os.Bundle
import android.os.Handler
import android.os.IBinder
import android.os.Looper
import android.speech.tts.TextToSpeech
import android.speech.tts.UtteranceProgressListener
import android.speech.tts.Voice
import android.widget.Toast
import at.apa.pdfwlclient.APAWlApp
import at.apa.pdfwlclient.data.model.AudioPlayerObject
import at.apa.pdfwlclient.data.model.PlaylistItem
import at.apa.pdfwlclient.whitelabel.R
import app.config.AppConfig
import app.config.PreferencesHelper
import app.datamanager.DataManager
import app.stats.StatsEventType
import app.stats.StatsManager
import app.stats.TimedEvent
import app.util.DeviceHelper
import app.util.formatPageKey
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.Single
import io.reactivex.schedulers.Schedulers
import timber.log.Timber
import java.lang.ref.WeakReference
import java.util.Locale
import java.util.concurrent.ConcurrentHashMap

/**
 * Manages TTS audio playback state and operations.
 * State is broadcast to registered callbacks.
 */
class TtsPlayerManager(
    private val context: Context,
    private val preferencesHelper: PreferencesHelper,
    private val dataManager: DataManager,
    private val statsManager: StatsManager,
    private val deviceHelper: DeviceHelper,
    private val assetsHelper: AppConfig
) {

    companion object

    // ==================== Public State (Centralized) ====================

    var audioPlayerObject: AudioPlayerObject? = null
        private set

    /**
     * The property above already compiles to a JVM getter named getAudioPlayerObject, so this
     * explicit function needs another JVM name to avoid a clashing signature; the same applies to
     * the two other renamed getters below.
     */
    @JvmName("audioPlayerObjectCall")
    fun getAudioPlayerObject(): AudioPlayerObject? = audioPlayerObject

    /**
     * Null whenever no audio object is loaded, for example after releaseService.
     */
    val audioPlayerObjectHash: Int?
        get() = audioPlayerObject?.hashCode()

    @JvmName("audioPlayerObjectHashCall")
    fun getAudioPlayerObjectHash(): Int? = audioPlayerObjectHash

    // ==================== Private State ====================

    private var tts: TtsSpeaker? = null
    /**
     * Set only in onTtsReady. It decides whether connectPlayerView reports state at once or starts
     * initTts, and startTts refuses to speak while it is false.
     */
    private var ttsReady: Boolean = false

    /**
     * Voices for the reading locale that need no network, published by the init listener just
     * before onTtsReady; it is set to an empty list if querying voices failed.
     */
    var voices: List<Voice>? = null
        private set

    @JvmName("voicesCall")
    fun getVoices(): List<Voice>? = voices

    private var ttsService: TTSAudioService? = null
    /**
     * Becomes true only in onServiceConnected, so calls to bindToService made before the
     * connection completes request a new binding each time.
     */
    private var serviceBound = false

    // Player view callbacks, keyed by the key passed to connectPlayerView
    private val playerViewCallbacks = ConcurrentHashMap<String, WeakReference<PlayerCallback>>()

    // Internal playback state
    private var issueId: String = ""
    /**
     * Only non-section items, keyed by id. associateBy keeps the list order, and playNext2 and
     * playPrevious2 depend on that order to find neighbours by index.
     */
    private var playlistItems: Map<String, PlaylistItem> = emptyMap()
    /**
     * Empty string means no item; firstItemId and lastItemId are compared with it to derive
     * isFirstItem and isLastItem in every state built here.
     */
    private var currentItemId: String = ""
    private var firstItemId: String = ""
    private var lastItemId: String = ""
    /**
     * Full text of the item being read. The speaker's currentIndex is an offset into this string,
     * and play, rewind2 and forward2 cut substrings from it.
     */
    private var currentText: String = ""

    // ==================== Callback Interface ====================

    interface PlayerCallback {
        /**
         * Delivered by playItem through a post to the main looper, so it arrives after the current
         * main-thread work.
         */
        fun onUiStateChanged(ttsPlayerUiState: TtsPlayerUiState)
        /**
         * Called directly on the caller's thread by play and pause2, without posting.
         */
        fun onPlayStateChanged(ttsPlayerUiState: TtsPlayerUiState)
        fun onProgress(current: Int, max: Int)
        fun onPlayerInitialized(ttsPlayerUiState: TtsPlayerUiState)
        /**
         * Sent by releaseService after all playback state has been cleared.
         */
        fun onPlayerReset()
        fun onInitError()
        /**
         * Sent when the reading locale is supported but no matching offline voice is installed;
         * the engine then stays not ready.
         */
        fun onWaitForLanguages()
        fun onPlaybackStateChanged(ttsPlayerUiState: TtsPlayerUiState) {}
        fun onMediaMetadataChange(ttsPlayerUiState: TtsPlayerUiState) {}
    }

    // ==================== State Data Class ====================

    data class TtsPlayerUiState(
        val audioPlayerObjectSubtitle: String,
        val audioPlayerObjectCoverImageUrl: String?,
        val currentMediaItem: PlaylistItem?,
        val isCurrentlyPlaying: Boolean,
        val isFirstItem: Boolean,
        val isLastItem: Boolean
    ) {
        /**
         * Read-only aliases of constructor properties, so callers can use either name.
         */
        val isPlaying: Boolean
            get() = isCurrentlyPlaying

        val subtitle: String
            get() = audioPlayerObjectSubtitle

        val coverImageUrl: String?
            get() = audioPlayerObjectCoverImageUrl
    }

    // ==================== Service Connection ====================

    private val serviceConnection = object : ServiceConnection {
        // The binder cast assumes the service returns its LocalBinder. The service then receives
        // the whole playlist, and it also receives the current item unless touch exploration is
        // reported enabled.
        override fun onServiceConnected(className: ComponentName, service: IBinder) {
            Timber.i("Audio -> APAAudioService -> onServiceConnected $className")
            val binder = service as TTSAudioService.LocalBinder
            ttsService = binder.getService()
            serviceBound = true

            ttsService?.showNotification()
            ttsService?.setPlaylist(playlistItems.values.toList())
            if (!deviceHelper.isTouchExplorationEnabled2(context)) {
                playlistItems[currentItemId]?.let { item ->
                    ttsService?.setCurrentItem(
                        id = item.id,
                        isPlaying = tts?.isSpeakingNow() ?: false,
                        isFirstItem = currentItemId == firstItemId,
                        isLastItem = currentItemId == lastItemId
                    )
                }
            }

            // Notification buttons drive this manager. Next and previous pass false, so the new
            // item starts playing only if the engine is speaking at that moment.
            ttsService?.setPlayAction { play() }
            ttsService?.setPauseAction { pause2() }
            ttsService?.setNextAction { playNext2(false) }
            ttsService?.setPreviousAction { playPrevious2(false) }
        }

        // Only the callbacks are detached here; ttsService itself keeps its reference.
        override fun onServiceDisconnected(className: ComponentName) {
            Timber.w("Audio -> APAAudioService -> onServiceDisconnected")
            serviceBound = false
            ttsService?.setPlayAction(null)
            ttsService?.setPauseAction(null)
            ttsService?.setNextAction(null)
            ttsService?.setPreviousAction(null)
        }
    }

    private fun bindToService() {
        if (!serviceBound) {
            // The context must be the APAWlApp application instance, otherwise this cast throws
            // ClassCastException.
            val application = (context as APAWlApp)
            val intent = Intent(application, TTSAudioService::class.java)
            application.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE)
        }
    }

    // ==================== TTS Initialization ====================

    private fun initTts() {
        Timber.v("Audio -> initTts")
        // Creates the engine when there is none or the previous one never became ready; an already
        // ready engine only repeats the ready notification.
        if (tts == null || !ttsReady) {
            Timber.v("Audio -> initTts, init TTS")
            // With no reading language configured, no engine is built and views receive
            // onInitError.
            if (assetsHelper.getTtsReadingLanguage().isNotEmpty()) {
                val ttsReadingLanguage = assetsHelper.getTtsReadingLanguage()
                // An engine left from an earlier init that did not get ready is shut down first.
                tts?.shutdown()
                tts = TtsSpeaker(context, preferencesHelper) { status ->
                    if (status == TextToSpeech.SUCCESS) {
                        Timber.d("Audio -> TextToSpeech.OnInitListener SUCCESS, tts.engines=${tts?.engines}, tts.defaultEngine=${tts?.defaultEngine}")

                        // A stored rate of -1, anything above 2.0, or NaN (which fails the <=
                        // test) is replaced by 1.2 and saved; for example a stored 2.5 becomes 1.2
                        // while 1.5 is used unchanged.
                        val speechRate =
                            if (preferencesHelper.getAudioTtsCurrentSpeechrate() == -1f ||
                                !(preferencesHelper.getAudioTtsCurrentSpeechrate() <= 2.0f)
                            ) {
                                preferencesHelper.setAudioTtsCurrentSpeechrate(1.2f)
                                1.2f
                            } else {
                                preferencesHelper.getAudioTtsCurrentSpeechrate()
                            }
                        Timber.d("Audio -> speechRate: $speechRate")
                        tts?.setSpeechRate(speechRate)

                        val locale = Locale.forLanguageTag(ttsReadingLanguage)
                        val isLanguageAvailable = tts?.isLanguageAvailable(locale)
                        Timber.d("Audio -> Language isLanguageAvailable=$isLanguageAvailable (0 means LANG_AVAILABLE), locale=$locale")

                        // Missing language data opens the system install screen.
                        // FLAG_ACTIVITY_NEW_TASK is required because the context here is not an
                        // Activity. The engine is not marked ready on this path.
                        if (isLanguageAvailable != null && isLanguageAvailable == TextToSpeech.LANG_MISSING_DATA) {
                            Timber.d("Audio -> Language MISSING_DATA ... require data...")
                            context.startActivity(Intent().apply {
                                action = TextToSpeech.Engine.ACTION_INSTALL_TTS_DATA
                                addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                            })
                        } else if (isLanguageAvailable != null && isLanguageAvailable == TextToSpeech.LANG_NOT_SUPPORTED) {
                            // An unsupported locale only shows a toast and logs; no callback is
                            // sent and the engine stays not ready.
                            Toast.makeText(
                                context,
                                R.string.articlereader_tts_language_not_supported,
                                Toast.LENGTH_LONG
                            ).show()
                            Timber.e("Audio -> Language: This Language (locale=$locale) is not supported")
                        } else if (isLanguageAvailable != null && (isLanguageAvailable == TextToSpeech.LANG_AVAILABLE || isLanguageAvailable == TextToSpeech.LANG_COUNTRY_AVAILABLE || isLanguageAvailable == TextToSpeech.LANG_COUNTRY_VAR_AVAILABLE)) {
                            Timber.d("Audio -> Language: SUPPORTED, locale=$locale")
                            try {
                                tts?.setLanguage(locale)
                            } catch (e: IllegalArgumentException) {
                                Timber.e(
                                    e,
                                    "Audio -> Samsung-bug on some devices, can't set languagelocale: ${e.message}"
                                )
                            }

                            var voicesInstalled = mutableListOf<Voice>()
                            var voicesNotInstalled = mutableListOf<Voice>()
                            var ttsVoices: List<Voice>? = null

                            try {
                                // Keeps voices whose locale equals the reading locale exactly and
                                // that work offline; a voice that differs only in country or
                                // variant is dropped.
                                ttsVoices = tts?.voices?.filter { voice ->
                                    voice.locale == locale && !voice.isNetworkConnectionRequired
                                }
                                Timber.d("Audio -> Voices (size:${ttsVoices?.size}): $ttsVoices")

                                ttsVoices?.forEach { voice ->
                                    if (voice.features.contains("notInstalled")) {
                                        voicesNotInstalled.add(voice)
                                    } else {
                                        voicesInstalled.add(voice)
                                    }
                                }
                                Timber.d("Audio -> Voices installed (${voicesInstalled.size})")
                                voicesInstalled.forEach { voice ->
                                    Timber.d("Audio -> Voices installed ($voice)")
                                }
                                Timber.w("Audio -> Voices not installed (${voicesNotInstalled.size})")
                                voicesNotInstalled.forEach { voice ->
                                    Timber.d("Audio -> Voices not installed ($voice)")
                                }

                                // Voices
                                if (voicesInstalled.size < 1) {
                                    reportWaitingForLanguages()
                                    return@TtsSpeaker
                                }
                                Timber.d("Audio -> Voices: tts.voice: ${tts?.voice}")
                                // Selection order: the saved voice name if it is still in
                                // ttsVoices, otherwise the first voice, whose name is then saved.
                                // With a saved name that no longer matches any voice, the first
                                // voice is stored and used.
                                val currentVoice = if (ttsVoices != null && ttsVoices.isNotEmpty()) {
                                    val firstVoice = ttsVoices[0]   // Select first voice as default
                                    if (preferencesHelper.getAudioTtsCurrentVoice().isNullOrEmpty()) {
                                        preferencesHelper.setAudioTtsCurrentVoice(firstVoice.name)
                                        firstVoice
                                    } else {
                                        val selectedVoice =
                                            ttsVoices.firstOrNull { it.name == preferencesHelper.getAudioTtsCurrentVoice() }
                                        if (selectedVoice == null) {
                                            preferencesHelper.setAudioTtsCurrentVoice(firstVoice.name)
                                            firstVoice
                                        } else {
                                            selectedVoice
                                        }
                                    }
                                } else {
                                    // first voices is empty and fallback to tts?.voice
                                    Timber.w("Audio -> Voices: currentVoice is set to tts.voice!")
                                    tts?.voice
                                }
                                Timber.d("Audio -> Voices: currentVoice: $currentVoice")
                                // The chosen voice is applied and saved again, so preferences
                                // always hold the name of the voice actually in use.
                                currentVoice?.let {
                                    tts?.setVoice(it)
                                    preferencesHelper.setAudioTtsCurrentVoice(it.name)
                                }

                                tts?.stop()
                            } catch (e: IllegalArgumentException) {
                                Timber.w("Audio -> IllegalArgumentException java.lang.IllegalArgumentException: Invalid int: OS")
                                ttsVoices = emptyList()
                            }
                            voices = ttsVoices
                            onTtsReady()
                        }
                    } else {
                        Timber.w("Audio -> TextToSpeech.OnInitListener ERROR")
                        reportTtsInitError()
                    }
                }
            } else {
                Timber.w("Audio -> initTts: ttsReadingLanguage not set.")
                reportTtsInitError()
            }
            // Assigned after the speaker is built. When a delayed check in onDone finds the engine
            // idle it calls this, and true makes the next item start playing even though nothing
            // is speaking.
            tts?.onNextItem = {
                Timber.d("Audio -> Ask for next item")
                playNext2(true)
            }
            // Sends every range update from the speaker to all live callbacks on the thread that
            // invokes it, without posting.
            tts?.onProgress = { progress, maxProgress ->
                playerViewCallbacks.values.forEach { ref ->
                    ref.get()?.onProgress(progress, maxProgress)
                }
            }
        } else if (ttsReady) {
            onTtsReady()
        } else {
            Timber.e("Audio -> ERROR: initializeAudioPlayerObject called, while tts is not null but also not initialized.")
        }
    }

    // ==================== Event Handlers ====================

    private fun reportTtsInitError() {
        Timber.w("Audio -> onTextToSpeechInitError")
        // Views are notified through the main looper, not on the thread that reported the error.
        android.os.Handler(android.os.Looper.getMainLooper()).post {
            playerViewCallbacks.values.forEach { ref -> ref.get()?.onInitError() }
        }
    }

    private fun onTtsReady() {
        Timber.d("Audio -> onTextToSpeechInitialized")
        ttsReady = true
        // Reports a paused state. Before any playlist is loaded currentItemId, firstItemId and
        // lastItemId are all "", so the state has no media item and both isFirstItem and
        // isLastItem are true.
        val state = TtsPlayerUiState(
            audioPlayerObjectSubtitle = audioPlayerObject?.subtitle ?: "",
            audioPlayerObjectCoverImageUrl = audioPlayerObject?.imageUrl,
            currentMediaItem = playlistItems[currentItemId],
            isCurrentlyPlaying = false,
            isFirstItem = currentItemId == firstItemId,
            isLastItem = currentItemId == lastItemId
        )
        android.os.Handler(android.os.Looper.getMainLooper()).post {
            playerViewCallbacks.values.forEach { ref -> ref.get()?.onPlayerInitialized(state) }
        }
    }

    /**
     * Posted to the main looper like the other init outcomes.
     */
    private fun reportWaitingForLanguages() {
        Timber.w("Audio -> onTextToSpeechWaitForLanguages")
        android.os.Handler(android.os.Looper.getMainLooper()).post {
            playerViewCallbacks.values.forEach { ref -> ref.get()?.onWaitForLanguages() }
        }
    }

    // ==================== Timed Events ====================

    private fun sendArticleTimedEvent(timedEventRestart: Boolean) {
        // No-op when the current id is not in the playlist, for example after releaseService
        // cleared it. restart is true when reading starts or resumes and false when it pauses or
        // ends.
        val activeCurrentItem = playlistItems[currentItemId]
        if (activeCurrentItem != null) {
            val newsItemObs = dataManager.issueModelDatabaseHelper.getNewsItem(activeCurrentItem.id, issueId)
            val issuePageMapObs = loadIssuePageMap(issueId)

            // Both database reads run on the io scheduler and the combined result is handled on
            // the main thread; any error is only logged and no event is sent.
            Single.zip(newsItemObs, issuePageMapObs) { newsItem, pageMap ->
                Pair(newsItem, pageMap)
            }
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                    { (newsItem, pageMap) ->
                        Timber.d(
                            "timedEvent -> sendOldAndAddNewTimedEventForAudioPlayerArticleTTS " +
                              "${StatsEventType.TimedAudioPlayerTTSArticle} for newsItemId ${newsItem.id}")
                        statsManager.trackTimedEvent(
                            TimedEvent(
                                statsEvent = StatsEventType.TimedAudioPlayerTTSArticle,
                                issueId = newsItem.owningIssueId,
                                leftPageId = newsItem.pageId,
                                subIssuePosition = pageMap[newsItem.pageId ?: ""],
                                articleId = newsItem.id,
                                articleCharacterCount = newsItem.textChars ?: 0
                            ),
                            timedEventRestart
                        )
                    },
                    { throwable -> Timber.e(throwable) }
                )
        }
    }

    /**
     * Flattens the pages of all sub-issues in order and numbers them from 1. With sub-issues of 2
     * and 3 pages, the first page of the second sub-issue gets formatPageKey(3). If a page id
     * repeats, the last position wins.
     */
    private fun loadIssuePageMap(issueId: String): Single<Map<String, String>> {
        return dataManager.issueModelDatabaseHelper.getIssuePages(issueId)
            .map { issueObj ->
                issueObj.subIssueList
                    .flatMap { subPage -> subPage.pageList }
                    .mapIndexed { index, p -> p.id to formatPageKey(index + 1) }
                    .toMap()
            }
    }

    // ==================== Public API ====================

    fun initAudioPlayback(audioPlayerObject: AudioPlayerObject?, issueId: String, playlistItem: PlaylistItem, autoStart: Boolean) =
        initAudioPlayerObject(audioPlayerObject, issueId, playlistItem, autoStart)

    /**
     * Replaces all playlist state, then starts the given item. The item need not be in the
     * filtered map; if it is missing, next and previous find no index and do nothing.
     */
    fun initAudioPlayerObject(
        audioPlayerObject: AudioPlayerObject?,
        issueId: String,
        playlistItem: PlaylistItem,
        autoStart: Boolean
    ) {
        Timber.v("Audio -> initAudioPlayerObject $audioPlayerObject, playlistItem: $playlistItem, autoStart=$autoStart")
        this.audioPlayerObject = audioPlayerObject
        this.issueId = issueId

        playlistItems = audioPlayerObject?.playListItems?.filter { !it.isSection }?.associateBy { it.id } ?: emptyMap()
        currentItemId = playlistItem.id
        // first and last throw NoSuchElementException when a non-null list contains only sections,
        // so the list needs at least one non-section item.
        firstItemId = audioPlayerObject?.playListItems?.first { !it.isSection }?.id.orEmpty()
        lastItemId = audioPlayerObject?.playListItems?.last { !it.isSection }?.id.orEmpty()

        playItem(playlistItem, autoStart)
    }

    fun isSpeaking2(): Boolean = tts?.isSpeakingNow() ?: false

    /**
     * Everything runs inside tts?.apply: with no engine yet, even currentText and currentItemId
     * stay unchanged. Inside the block, currentIndex, isSpeaking, stop and onProgress refer to the
     * speaker, while currentText and currentItemId refer to this manager.
     */
    fun playItem(playlistItem: PlaylistItem, autoStart: Boolean) {
        Timber.d("Audio -> listItemClicked playlistItem: $playlistItem, autoStart=$autoStart")
        tts?.apply {
            currentText = playlistItem.text
            currentItemId = playlistItem.id
            currentIndex = 0

            // Stops speech that is running or paused partway through an item, and clears both
            // timestamps so the next item does not count as interrupted.
            if (isSpeaking || isReadingInterrupted()) {
                stop()
                resetTimestamps()
            }
            // Resets the progress bar to zero out of the new text length before anything is
            // spoken.
            onProgress?.invoke(currentIndex, playlistItem.text.length)
            // startTts returns early while the engine is not ready, but the state below is still
            // broadcast and the service is still bound.
            startTts(playlistItem.id, playlistItem.text, autoStart, playlistItem.text.length)

            // Reports playing exactly when autoStart is set, whether or not speech actually
            // started.
            val newState = TtsPlayerUiState(
                audioPlayerObjectSubtitle = audioPlayerObject?.subtitle ?: "",
                audioPlayerObjectCoverImageUrl = audioPlayerObject?.imageUrl,
                currentMediaItem = playlistItem,
                isCurrentlyPlaying = autoStart,
                isFirstItem = currentItemId == firstItemId,
                isLastItem = currentItemId == lastItemId
            )
            android.os.Handler(android.os.Looper.getMainLooper()).post {
                playerViewCallbacks.values.forEach { ref ->
                    ref.get()?.onUiStateChanged(newState)
                }
            }
            if (serviceBound) {
                ttsService?.updateState(newState, playlistItems)
            }

            // Safe to call every time because bindToService does nothing once the service is
            // bound.
            bindToService()
            sendArticleTimedEvent(true)
        }
    }

    fun pause() = pause2()

    /**
     * Playing, pause2 and this method build a state only when the current item is in the playlist;
     * otherwise the engine is stopped and no one is told. updateState is a no-op while ttsService
     * is null.
     */
    fun pause2() {
        Timber.d("Audio -> pause()")
        tts?.pauseTts()
        playlistItems[currentItemId]?.let { item ->
            val newState = TtsPlayerUiState(
                audioPlayerObjectSubtitle = audioPlayerObject?.subtitle ?: "",
                audioPlayerObjectCoverImageUrl = audioPlayerObject?.imageUrl,
                currentMediaItem = item,
                isCurrentlyPlaying = false,
                isFirstItem = currentItemId == firstItemId,
                isLastItem = currentItemId == lastItemId
            )
            playerViewCallbacks.values.forEach { ref -> ref.get()?.onPlayStateChanged(newState) }
            ttsService?.updateState(newState, playlistItems)
            sendArticleTimedEvent(false)
        }
    }

    /**
     * Resumes from the stored character offset; with currentIndex 120 the engine speaks
     * currentText from character 120 onward. The speaker only starts speech if it was marked
     * paused.
     */
    fun play() {
        Timber.d("Audio -> play()")
        tts?.let { speaker ->
            speaker.resumeTts(currentText.substring(speaker.currentIndex))
        }
        playlistItems[currentItemId]?.let { item ->
            val newState = TtsPlayerUiState(
                audioPlayerObjectSubtitle = audioPlayerObject?.subtitle ?: "",
                audioPlayerObjectCoverImageUrl = audioPlayerObject?.imageUrl,
                currentMediaItem = item,
                isCurrentlyPlaying = true,
                isFirstItem = currentItemId == firstItemId,
                isLastItem = currentItemId == lastItemId
            )
            playerViewCallbacks.values.forEach { ref -> ref.get()?.onPlayStateChanged(newState) }
            ttsService?.updateState(newState, playlistItems)
            sendArticleTimedEvent(true)
        }
    }

    /**
     * Pauses while speaking, otherwise resumes the current item.
     */
    fun playPause() {
        if (isSpeaking2()) pause2() else play()
    }

    /**
     * Takes the neighbour by position in the map's key order. With keys [a, b, c] and current b,
     * index 1 leads to c. At the last item nothing changes and only a closing timed event is sent.
     */
    fun playNext2(overrideIsPlaying: Boolean) {
        Timber.d("Audio -> playNext()")
        val isCurrentlyPlaying = overrideIsPlaying || isSpeaking2()
        val currentItemIndex = playlistItems.keys.toList().indexOf(currentItemId)
        if (currentItemIndex != -1) {
            Timber.d("Audio -> playNext(): Found current index: $currentItemIndex")
            val nextItem = playlistItems.values.toList().elementAtOrNull(currentItemIndex + 1)
            if (nextItem != null) {
                playItem(nextItem, isCurrentlyPlaying)
            } else {
                sendArticleTimedEvent(false)
            }
        }
    }

    /**
     * At the first item elementAtOrNull(-1) returns null, so nothing happens and no timed event is
     * sent.
     */
    fun playPrevious2(overrideIsPlaying: Boolean) {
        Timber.d("Audio -> playPrevious()")
        val isCurrentlyPlaying = overrideIsPlaying || isSpeaking2()
        val currentItemIndex = playlistItems.keys.toList().indexOf(currentItemId)
        if (currentItemIndex != -1) {
            Timber.d("Audio -> playPrevious(): Found current index: $currentItemIndex")
            val prevItem = playlistItems.values.toList().elementAtOrNull(currentItemIndex - 1)
            if (prevItem != null) {
                playItem(prevItem, isCurrentlyPlaying)
            }
        }
    }

    fun releasePlayerView(key: String) = releasePlayerView2(key)

    /**
     * Clears the weak reference before removing it, so a copy of the reference taken elsewhere
     * also stops reaching the callback.
     */
    fun releasePlayerView2(key: String) {
        Timber.d("Audio -> releasePlayerView(key: $key)")
        playerViewCallbacks[key]?.clear()
        playerViewCallbacks.remove(key)
    }

    /**
     * The closing timed event must go out before currentItemId is cleared, because
     * sendArticleTimedEvent looks the item up there. The engine and ttsReady are kept, so a later
     * connectPlayerView reports ready at once. currentText is not cleared here.
     */
    fun releaseService() {
        Timber.i("Audio -> APAAudioService -> releaseService")
        sendArticleTimedEvent(false)
        stopTtsEngine()
        val application = (context as APAWlApp)
        val intent = Intent(application, TTSAudioService::class.java)
        // unbindService does not trigger onServiceDisconnected, which is why the service callbacks
        // are detached by hand below.
        application.unbindService(serviceConnection)
        ttsService?.stopSelf()
        serviceBound = false

        // Reset all state
        audioPlayerObject = null
        issueId = ""
        playlistItems = emptyMap()
        currentItemId = ""
        firstItemId = ""
        lastItemId = ""

        playerViewCallbacks.values.forEach { ref -> ref.get()?.onPlayerReset() }
        ttsService?.setPlayAction(null)
        ttsService?.setPauseAction(null)
        ttsService?.setNextAction(null)
        ttsService?.setPreviousAction(null)
        ttsService = null
    }

    /**
     * Moves back 70 characters and snaps to the last whitespace before that point. With
     * currentIndex 200 and whitespace at 127 in the first 130 characters, reading restarts at 127.
     * If no whitespace precedes that point, for example when rewindIndex is 0, nothing happens; a
     * negative rewindIndex restarts from the beginning.
     */
    fun rewind2() {
        tts?.let { speaker ->
            val rewindIndex = speaker.currentIndex - 70
            Timber.d("rewind() - Current index=${speaker.currentIndex}, rewindIndex=$rewindIndex")

            if (rewindIndex >= 0) {
                val textToRewind = currentText.substring(0, rewindIndex)
                val indexOfLastWhitespace = textToRewind.indexOfLast { it.isWhitespace() }

                if (indexOfLastWhitespace != -1) {
                    Timber.d("rewind() - indexOfLastWhitespace: $indexOfLastWhitespace")
                    speaker.currentIndex = indexOfLastWhitespace
                    // Passes the full text length as maxCharCount so progress stays relative to
                    // the whole item, and reuses the same utterance id.
                    speaker.startTts(
                        id = speaker.currentUtteranceId,
                        text = currentText.substring(indexOfLastWhitespace),
                        autoStart = true,
                        maxCharCount = currentText.length
                    )
                }
            } else {
                speaker.currentIndex = 0
                speaker.startTts(
                    id = speaker.currentUtteranceId,
                    text = currentText,
                    autoStart = true,
                    maxCharCount = currentText.length
                )
            }
        }
    }

    /**
     * Pauses, applies and saves the new rate, then calls play. Reading therefore resumes from the
     * current offset, even if it was paused before the call.
     */
    fun setSpeechRate(speechRate: Float) {
        tts?.let { speaker ->
            speaker.pauseTts()
            speaker.setSpeechRate(speechRate)
            speaker.preferencesHelper.setAudioTtsCurrentSpeechrate(speechRate)
            play()
        }
    }

    /**
     * Same sequence as setSpeechRate: the voice is saved by name, and reading resumes afterwards.
     */
    fun setVoice(voice: Voice) {
        Timber.d("Audio -> Voices: setVoice: $voice")
        tts?.let { speaker ->
            speaker.pauseTts()
            speaker.setVoice(voice)
            speaker.preferencesHelper.setAudioTtsCurrentVoice(voice.name)
            play()
        }
    }

    /**
     * Synchronized on this manager. Reusing a key replaces the earlier callback. While the engine
     * is not ready, each call runs initTts again, which shuts down the unready engine and builds a
     * new one.
     */
    @Synchronized
    fun connectPlayerView(
        key: String,
        ttsPlayerCallback: PlayerCallback
    ) {
        playerViewCallbacks[key] = WeakReference(ttsPlayerCallback)
        Timber.v("Audio -> connectPlayerView, key: $key, callbackList?$playerViewCallbacks")
        if (ttsReady) {
            val state = TtsPlayerUiState(
                audioPlayerObjectSubtitle = audioPlayerObject?.subtitle ?: "",
                audioPlayerObjectCoverImageUrl = audioPlayerObject?.imageUrl,
                currentMediaItem = playlistItems[currentItemId],
                isCurrentlyPlaying = tts?.isSpeakingNow() ?: false,
                isFirstItem = currentItemId == firstItemId,
                isLastItem = currentItemId == lastItemId
            )
            // The ready path calls this directly on the caller's thread, with the engine's live
            // speaking state.
            ttsPlayerCallback.onPlayerInitialized(state)
        } else {
            initTts()
        }
    }

    // ==================== Playback Control ====================

    private fun stopTtsEngine() {
        // Clearing pauseTimestamp makes isReadingInterrupted false afterwards; startTimestamp is
        // left as it is.
        tts?.pauseTimestamp = 0L
        tts?.stop()
    }

    /**
     * Moves ahead 70 characters and snaps back to the last whitespace before that point. With
     * currentIndex 100 and whitespace at 165, reading restarts at 165. It does nothing when the
     * target reaches the end of the text or no whitespace precedes it.
     */
    fun forward2() {
        tts?.let { speaker ->
            val forwardIndex = speaker.currentIndex + 70
            Timber.d("forward() - Current index=${speaker.currentIndex}, forwardIndex=$forwardIndex")
            if (forwardIndex < currentText.length) {
                val textToForward = currentText.substring(0, forwardIndex)
                val indexOfLastWhitespace = textToForward.indexOfLast { it.isWhitespace() }
                if (indexOfLastWhitespace != -1) {
                    Timber.d("forward() - indexOfLastWhitespace: $indexOfLastWhitespace")
                    speaker.currentIndex = indexOfLastWhitespace
                    speaker.startTts(
                        id = speaker.currentUtteranceId,
                        text = currentText.substring(indexOfLastWhitespace),
                        autoStart = true,
                        maxCharCount = currentText.length
                    )
                }
            }
        }
    }

    /**
     * Inner TTS Speaker class - wraps Android TextToSpeech engine.
     */
    inner class TtsSpeaker(
        val context: Context,
        val preferencesHelper: PreferencesHelper,
        initListener: TextToSpeech.OnInitListener
    ) : TextToSpeech(context, initListener, "com.google.android.tts") {

        private val tag = "CustomTTS"
        /**
         * Texts longer than this are split by splitText before speaking; shorter texts go out as
         * one utterance.
         */
        private val chunkSize = 500
        private val handler = Handler(Looper.getMainLooper())
        private var textToSpeechBuilder = mutableListOf<String>()
        /**
         * Holds the most recent speech runnable, so pauseTts can cancel it if it is still queued
         * on the handler.
         */
        private var pendingSpeech: Runnable? = null
        /**
         * Starts true, so the first resumeTts speaks. resumeTts sets it to false; pauseTts and
         * onDone set it back to true.
         */
        private var paused = true

        var onNextItem: (() -> Unit)? = null
        /**
         * Every chunk of one item is spoken under this same id, so onStart and onDone fire once
         * per chunk, not once per item.
         */
        var currentUtteranceId = ""
        var startTimestamp = 0L
            set(value) {
                Timber.d("Audio -> setTTSStartTimestamp ($value)")
                field = value
            }
        var pauseTimestamp = 0L
            set(value) {
                Timber.d("Audio -> setTTSPauseTimestamp ($value)")
                field = value
            }
        /**
         * Character offset of the reading position within the manager's currentText, advanced by
         * onRangeStart and set directly by playItem, rewind2 and forward2.
         */
        var currentIndex = 0
        var onStateChanged: ((Boolean) -> Unit)? = null
            private set
        var onProgress: ((Int, Int) -> Unit)? = null

        private fun createReadingChunks(text: String) {
            Timber.d("Audio -> createReadingChunks")
            // A new list is built for each text, so chunks from an earlier item are dropped.
            textToSpeechBuilder = mutableListOf()
            if (text.length > chunkSize) {
                splitText(chunkSize, text).forEach { chunkText ->
                    Timber.d("Audio -> createReadingChunks: $chunkText")
                    textToSpeechBuilder.add(chunkText)
                }
            } else {
                textToSpeechBuilder.add(text)
            }
            Timber.d("Audio -> createReadingChunks: textToSpeechBuilder.size=${textToSpeechBuilder.size}")

        }

        /**
         * With autoStart false, only the chunk list is built and nothing is spoken. The first
         * chunk uses QUEUE_FLUSH to drop anything still queued in the engine; the rest use
         * QUEUE_ADD so they play in order.
         */
        private fun speakText(text: String,  autoStart: Boolean) {
            Timber.v("Audio -> speakTTS - autoStart: $autoStart, text: $text")
            createReadingChunks(text)
            if (autoStart) {
                textToSpeechBuilder.forEachIndexed { index, value ->
                    Timber.v("Audio -> speakTTS, add to queue: $value")
                    var queueMode = QUEUE_ADD
                    if (index == 0) {
                        queueMode = QUEUE_FLUSH
                    }
                    speak(value, queueMode, Bundle(), currentUtteranceId)
                }
            }
        }

        fun isSpeakingNow(): Boolean {
            return isSpeaking
        }

        fun isReadingInterrupted(): Boolean {
            // True only after speech has started (startTimestamp set in onStart) and was then
            // paused while speaking (pauseTimestamp set in pauseTts). onDone and playItem clear
            // both values.
            val isReadingInterrupted = startTimestamp > 0L && pauseTimestamp > 0L
            Timber.d("Audio -> isReadingInterrupted $isReadingInterrupted")
            return isReadingInterrupted
        }

        /**
         * stop discards the engine's queue, so resuming relies on play speaking again from
         * currentIndex, not on the engine continuing.
         */
        fun pauseTts() {
            Timber.d("Audio -> pauseTTS")
            paused = true
            // Cancels speech that was posted but has not run yet, so a quick pause after resume
            // stays paused.
            pendingSpeech?.let(handler::removeCallbacks)
            handler.removeMessages(1)
            if (isSpeaking) {
                pauseTimestamp = System.currentTimeMillis()
            }
            stop()
            onStateChanged?.invoke(false)
        }

        fun resetTimestamps() {
            startTimestamp = 0L
            pauseTimestamp = 0L
        }

        /**
         * Speaks only when marked paused; a second resume without a pause in between only clears
         * the flag. The speech is posted to the main looper, and the runnable is stored so
         * pauseTts can cancel it.
         */
        fun resumeTts(withText: String) {
            Timber.d("Audio -> resumeTTS isPaused=$paused, withText=$withText")
            if (paused) {
                val pendingSpeech = Runnable {
                    speakText(withText, true)
                }
                handler.post(pendingSpeech)
                this.pendingSpeech = pendingSpeech
            }
            paused = false
            onStateChanged?.invoke(true)
        }

    
        /**
         * Cuts at the first '.', '?' or '!' found at or after chunkStart + max, keeps the
         * delimiter, and trims each piece. If there is no delimiter, it cuts at the next space
         * instead, and with neither the rest is the last chunk. With max = 5, "Hello world. Bye."
         * gives "Hello world." and then "Bye.", because the remaining 5 characters reach the end
         * of the string.
         */
        fun splitText(max: Int, string: String): List<String> {
            val chunks = mutableListOf<String>()
            val delimiters = charArrayOf('.', '?', '!')
            var chunkStart = 0
            var indexOfNext = -1
    
            while (indexOfNext < string.length) {
                if (chunkStart + max >= string.length) {
                    indexOfNext = string.length
                    chunks.add(string.substring(chunkStart, indexOfNext).trim())
                } else {
                    // The search starts max characters past the chunk start, so max is a minimum
                    // chunk length, not a cap. With chunkSize 500 a chunk runs to the first
                    // sentence end after 500 characters.
                    indexOfNext = string.indexOfAny(delimiters, startIndex = chunkStart + max)
                    if (indexOfNext == -1 || indexOfNext <= chunkStart) {
                        // dont wait for delimeters forever
                        indexOfNext = string.indexOfAny(charArrayOf(' '), startIndex = chunkStart + max)
                    }
                    // length - 1 makes the substring below include the last character.
                    if (indexOfNext == -1) {
                        // no space either: the rest is one chunk
                        indexOfNext = string.length - 1
                    }
                    chunks.add(string.substring(chunkStart, indexOfNext + 1).trim())
                }
                // The next chunk begins after the delimiter or space that ended this one.
                chunkStart = indexOfNext + 1
            }
    
            return chunks
        }
    
        fun startTts(id: String, text: String, autoStart: Boolean, maxCharCount: Int) {
            // Playback calls made before onTtsReady are ignored here, and no progress is reported.
            if (!ttsReady) {
                Timber.w("Audio -> startTTS: TTS not initialized yet!")
                return
            }
    
            Timber.d("Audio -> startTTS (id=${id}, autoStart: $autoStart, maxCharCount=$maxCharCount)")
    
            currentUtteranceId = id
    
            // End offset of the last reported range within the current utterance
            var lastOffset = 0
    
            // Send initial value of the progress bar
            onProgress?.invoke(currentIndex, maxCharCount)
    
            // Replaces any earlier listener, so only the latest call's maxCharCount and lastOffset
            // are used.
            setOnUtteranceProgressListener(object : UtteranceProgressListener() {
    
                override fun onStart(utteranceId: String) {
                    Timber.d("Audio -> UtteranceProgressListener onStart (currentUtteranceId=$utteranceId), isSpeaking=$isSpeaking")
                    startTimestamp = System.currentTimeMillis()
                    // Reset at the start of each chunk, because the range offsets of a new
                    // utterance begin again at zero.
                    lastOffset = 0
                }
    
                override fun onError(utteranceId: String?) {
                    Timber.e("Audio -> UtteranceProgressListener onError (currentUtteranceId=${utteranceId})")
                    onStateChanged?.invoke(false)
                }
    
                override fun onError(utteranceId: String?, errorCode: Int) {
                    Timber.e(utteranceId, "Audio -> UtteranceProgressListener onError (currentUtteranceId=${utteranceId}, error: $errorCode)")
                    onStateChanged?.invoke(false)
                }
    
                override fun onDone(utteranceId: String) {
                    Timber.d("Audio -> UtteranceProgressListener onDone (currentUtteranceId=${utteranceId}) isSpeaking=${isSpeaking}")
                    resetTimestamps()
    
                    if (preferencesHelper.isAudioTtsAutoplayNextItem()) {
                        // Waits 1000 ms when touch exploration is reported enabled and 200 ms
                        // otherwise. Between chunks the engine is still speaking, so only the end
                        // of the last chunk leads to the next item.
                        val timeOfDelay = if (deviceHelper.isTouchExplorationEnabled2(context)) 1000L else 200L

                        // Play next item
                        val handler = android.os.Handler(android.os.Looper.getMainLooper())
                        handler.postDelayed({
                            Timber.d("Audio -> delay before next item, isSpeaking: $isSpeaking, delay: $timeOfDelay")
                            if (!isSpeaking) { // Maybe user paused TTS within timeOfDelay
                                // Marks the speaker paused, so a later play can resume, before
                                // asking the manager to advance.
                                paused = true
                                onNextItem?.invoke()
                            }
                        }, timeOfDelay)
                    } else {
                        if (isSpeaking) {
                            // DO NOTHING
                        } else {
                            paused = true
                            // Without autoplay, the finished item is reloaded without starting.
                            // This resets currentIndex to 0, so the next play starts the item from
                            // the beginning.
                            playlistItems[currentItemId]?.let { playItem(it, false) }

                        }
                    }
                }

                override fun onRangeStart(
                     utteranceId: String?,
                     start: Int, end : Int,
                     frame : Int)
                {
                    Timber.d("Audio -> UtteranceProgressListener onRangeStart (currentUtteranceId=${utteranceId}), start=${start}, end=${end}")
                    // Example: reading resumed at currentIndex 300, then ranges ending at 5 and 11
                    // move it to 305 and 311.
                    currentIndex += end - lastOffset
                    lastOffset = end
                    Timber.d("onRangeStart() - Progress: %s", currentIndex)
                    onProgress?.invoke(currentIndex, maxCharCount)
                }

                override fun onStop(utteranceId: String?, interrupted: Boolean) {
                    Timber.v("Audio -> UtteranceProgressListener onStop (currentUtteranceId=${utteranceId}), interrupted=$interrupted")
                }
            })
    
            // Unlike resumeTts, the runnable is run at once on the calling thread. It is only
            // stored, so pauseTts cannot stop speech that has already been queued.
            pendingSpeech = Runnable {
                speakText(text, autoStart)
            }.apply {
                run()
            }
            onStateChanged?.invoke(true)
        }
    }


    fun isSpeaking(): Boolean = isSpeaking2()
}
