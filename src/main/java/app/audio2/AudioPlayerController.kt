/*
 * Builds and keeps one MediaController for the PlaybackService session, feeds it a playlist made
 * from an AudioPlayerObject, and exposes play, pause, seek and skip commands that do nothing while
 * no controller is connected. Player events are turned into AudioPlayerUiState snapshots and
 * handed to every callback registered under a string key. Playback progress per item is written to
 * the database when playback stops, when the user seeks, or on release, and is deleted when an
 * item ends and the next one starts by itself. Listening time is reported to StatsManager as timed
 * podcast events that are closed and reopened as playback starts and stops.
 */
package app.audio2

import android.content.ComponentName
import android.content.Context
import android.net.Uri
import androidx.annotation.OptIn
import androidx.core.os.bundleOf
import androidx.media3.common.C
import androidx.media3.common.MediaItem
import androidx.media3.common.MediaMetadata
import androidx.media3.common.Metadata
import androidx.media3.common.PlaybackException
import androidx.media3.common.PlaybackParameters
import androidx.media3.common.Player
import androidx.media3.common.Timeline
import androidx.media3.common.TrackSelectionParameters
import androidx.media3.common.Tracks
import androidx.media3.common.util.UnstableApi
import androidx.media3.session.MediaController
import androidx.media3.session.SessionToken
import app.datamanager.DataManager
import app.stats.StatsEventType
import app.stats.StatsManager
import app.stats.TimedPodcastEvent
import at.apa.pdfwlclient.audio.podcast.PlaybackService
import at.apa.pdfwlclient.data.model.AudioPlayerObject
import com.google.common.util.concurrent.ListenableFuture
import com.google.common.util.concurrent.MoreExecutors
import java.lang.ref.WeakReference
import java.util.concurrent.ConcurrentHashMap
import timber.log.Timber

// Connects to the PlaybackService through a MediaController and forwards player events to the registered callbacks
@OptIn(UnstableApi::class)
class AudioPlayerController(
    private val context: Context,
    private val dataManager: DataManager,
    private val statsManager: StatsManager
) {

    /**
     * Null until the first initializeAudioPlayerObject call and again after release; being null is
     * what makes the next initialization build a new controller.
     */
    private var controllerFuture: ListenableFuture<MediaController>? = null

    /**
     * Keyed by the caller's view key and held weakly, so a callback whose owner was collected is
     * skipped by get()?, though its entry stays until disconnectPlayerView; the concurrent map
     * lets connect and disconnect run while another thread iterates it without throwing.
     */
    private val callbacks: MutableMap<String, WeakReference<PlayerCallback>> = ConcurrentHashMap()

    /**
     * Set on every initialization and read by the timed stats event for the podcast title and url;
     * release does not clear it.
     */
    var audioPlayerObject: AudioPlayerObject? = null
        private set

    /**
     * Copied from audioPlayerObject on initialization and cleared by release.
     */
    var podcastUrl: String? = null
        private set

    /**
     * The property getter already compiles to getPodcastUrl on the JVM, so this function needs a
     * different JVM name to avoid a clash.
     */
    @JvmName("podcastUrlCall")
    fun getPodcastUrl(): String? = podcastUrl

    /**
     * Methods are called from player listener threads and future listeners without switching
     * threads, so implementations that touch UI must dispatch themselves.
     */
    interface PlayerCallback {
        fun onProgressChanged(playlistItemId: String, progressInMillis: Long)
        fun onMetadataChanged(audioPlayerUiState: AudioPlayerUiState)
        fun onPlayerReleased()
        fun onReleased() {}
        fun onUiStateChanged(audioPlayerUiState: AudioPlayerUiState)
        fun onIsPlayingChanged(audioPlayerUiState: AudioPlayerUiState)
        /**
         * playlistItemId is the mediaId of the current item, which createMediaItemList takes from
         * the playlist item id.
         */
        fun onLoadingChanged(playlistItemId: String, isLoading: Boolean)
    }

    /**
     * currentPosition holds the controller's currentMediaItemIndex, an index into the playable
     * list, not a time in milliseconds, and is kept private, so callers only get the controller,
     * the item and the playing flag.
     */
    data class AudioPlayerUiState(
        val controller: MediaController,
        val currentMediaItem: MediaItem,
        private val currentPosition: Int,
        val isCurrentlyPlaying: Boolean
    ) {
        val isPlaying: Boolean
            get() = isCurrentlyPlaying
    }

    /**
     * playlistItemPosition indexes the list after section items are removed, and
     * currentPositionInMillis is where playback starts inside that item.
     */
    fun initializeAudioPlayerObject(
        audioPlayerObject: AudioPlayerObject?,
        playlistItemPosition: Int,
        currentPositionInMillis: Long
    ) {
        Timber.i("Audio -> initializeAudioPlayerObject $audioPlayerObject")
        this.audioPlayerObject = audioPlayerObject
        this.podcastUrl = audioPlayerObject?.podcastUrl

        // Only the first call (or the first after release) builds a controller; later calls reuse
        // the same future and just replace the playlist.
        if (controllerFuture == null) {
            Timber.i("Audio -> initializeAudioPlayerObject, init controller")
            controllerFuture = MediaController.Builder(
                context,
                SessionToken(context, ComponentName(context, PlaybackService::class.java))
            ).buildAsync()

            // The player listener is attached as soon as the connection completes; with the direct
            // executor it runs on the thread that completes the future, or at once if it is
            // already done.
            controllerFuture?.addListener({
                initControllerListener()
            }, MoreExecutors.directExecutor())
        }

        // Runs on every call, either immediately when the controller is already connected or once
        // the connection completes.
        controllerFuture?.addListener({
            val controller = getController()
            controller?.let {
                // With a null audioPlayerObject the old playlist is kept and only playback is
                // restarted.
                audioPlayerObject?.run {
                    it.setMediaItems(
                        createMediaItemList(this), playlistItemPosition, currentPositionInMillis
                    )
                }
                // Setting playWhenReady before prepare makes playback start as soon as the new
                // items are buffered.
                it.playWhenReady = true
                it.prepare()

                // MediaItem.EMPTY stands in when the playlist is empty, so the UI state never
                // holds a null item.
                val currentMediaItem = it.currentMediaItem ?: MediaItem.EMPTY
                val currentPosition = it.currentMediaItemIndex
                val uiState = AudioPlayerUiState(it, currentMediaItem, currentPosition, it.isPlaying)

                callbacks.values.forEach { callback ->
                    callback.get()?.onUiStateChanged(uiState)
                }
            }
        }, MoreExecutors.directExecutor())
    }

    /**
     * Returns null both while the connection is pending and when it failed, so every command on
     * this class silently does nothing in those cases.
     */
    private fun getController(): MediaController? {
        return if (controllerFuture?.isDone == true) {
            // get() would throw if the connection failed; runCatching turns that into null.
            runCatching { controllerFuture?.get() }.getOrNull()
        } else {
            null
        }
    }

    private fun initControllerListener() {
        Timber.i("Audio -> initControllerListener")

        // Called from the future listener, so the future is done here; null only means the
        // connection failed, in which case no events are ever forwarded.
        val controller: MediaController = getController() ?: return

        controller.addListener(
            object : Player.Listener {
                override fun onEvents(player: Player, events: Player.Events) {
                    super.onEvents(player, events)
                    // Only the first event of the batch is logged.
                    if(events.size() > 0) Timber.d("Audio -> controller listener onEvents ${events.get(0)}")
                }
                override fun onIsLoadingChanged(isLoading: Boolean) {
                    super.onIsLoadingChanged(isLoading)
                    Timber.d("Audio -> controller listener onIsLoadingChanged isLoading=$isLoading")
                    // Nothing is reported while no item is current, because the callback needs an
                    // item id.
                    controller.currentMediaItem?.mediaId?.let { podcastItemId ->
                        callbacks.values.forEach { callback ->
                            callback.get()?.onLoadingChanged(playlistItemId = podcastItemId, isLoading = isLoading)
                        }
                    }
                }
                override fun onIsPlayingChanged(isPlaying: Boolean) {
                    super.onIsPlayingChanged(isPlaying)
                    Timber.d("Audio -> controller listener isPlaying $isPlaying")

                    val currentMediaItem = controller.currentMediaItem ?: MediaItem.EMPTY
                    val currentPosition = controller.currentMediaItemIndex
                    val uiState = AudioPlayerUiState(controller, currentMediaItem, currentPosition, controller.isPlaying)

                    // Every playing change produces a fresh snapshot built from the controller,
                    // not from the isPlaying argument alone.
                    callbacks.entries.forEach { callbackEntry ->
                        callbackEntry.value.get()?.onIsPlayingChanged(uiState)
                    }

                    // also covers pausing from the notification
                    sendOldAndAddNewTimedEventForPodcastAudioPlayer(isPlaying)
                }
                override fun onMediaItemTransition(mediaItem: MediaItem?, reason: Int) {
                    Timber.d("Audio -> controller listener onMediaItemTransition reason=$reason, mediaItem=$mediaItem, callbackList=$callbacks")
                }
                override fun onMediaMetadataChanged(mediaMetadata: MediaMetadata) {
                    super.onMediaMetadataChanged(mediaMetadata)
                    Timber.d("Audio -> controller listener onMediaMetadataChanged mediaMetadata=$mediaMetadata")

                    // The same snapshot shape as in onIsPlayingChanged, so the UI can update title
                    // and artwork from it.
                    val currentMediaItem = controller.currentMediaItem ?: MediaItem.EMPTY
                    val currentPosition = controller.currentMediaItemIndex
                    val uiState = AudioPlayerUiState(controller, currentMediaItem, currentPosition, controller.isPlaying)

                    callbacks.entries.forEach { callbackEntry ->
                        callbackEntry.value.get()?.onMetadataChanged(uiState)
                    }
                }
                override fun onMetadata(metadata: Metadata) {
                    super.onMetadata(metadata)
                    Timber.d("Audio -> controller listener onMetadata metadata=$metadata")
                }
                override fun onPlayWhenReadyChanged(playWhenReady: Boolean, reason: Int) {
                    super.onPlayWhenReadyChanged(playWhenReady, reason)
                    Timber.d("Audio -> controller listener onPlayWhenReadyChanged $playWhenReady")

                    // Progress is saved whenever playWhenReady turns false and the duration is
                    // known, which includes pausing from the notification and stopping.
                    if (!playWhenReady) {
                        // Read right when playWhenReady turns false, so the position is where the
                        // user paused or stopped.
                        val mediaItem = controller.currentMediaItem
                        val progressInMillis = controller.currentPosition
                        val durationInMillis = controller.duration

                        // C.TIME_UNSET means the duration is not known yet, for example before the
                        // item is prepared; saving then would compare against a meaningless
                        // duration.
                        if (mediaItem != null && durationInMillis != C.TIME_UNSET) {
                            saveProgressSync(
                                mediaItem = mediaItem,
                                progressInputMillis = progressInMillis,
                                durationInMillis = durationInMillis
                            )
                        }
                    }
                }
                override fun onPlaybackParametersChanged(playbackParameters: PlaybackParameters) {
                    super.onPlaybackParametersChanged(playbackParameters)
                    Timber.d("Audio -> controller listener onPlaybackParametersChanged playbackParameters=$playbackParameters")
                }
                override fun onPlaybackStateChanged(playbackState: Int) {
                    super.onPlaybackStateChanged(playbackState)
                    Timber.d("Audio -> controller listener onPlaybackStateChanged playbackState=$playbackState")
                }
                override fun onPlayerError(error: PlaybackException) {
                    super.onPlayerError(error)
                    Timber.d("Audio -> controller listener onRepeatModeChanged")
                }
                override fun onPlayerErrorChanged(error: PlaybackException?) {
                    super.onPlayerErrorChanged(error)
                    Timber.e(error, "Audio -> controller listener error $error")
                }
                override fun onPlaylistMetadataChanged(mediaMetadata: MediaMetadata) {
                    super.onPlaylistMetadataChanged(mediaMetadata)
                    Timber.d("Audio -> controller listener onPlaylistMetadataChanged mediaMetadata=$mediaMetadata")
                }
                override fun onPositionDiscontinuity(
                    oldPosition: Player.PositionInfo, newPosition: Player.PositionInfo, reason: Int
                ) {
                    super.onPositionDiscontinuity(oldPosition, newPosition, reason)

                    Timber.d("Audio -> controller listener onPositionDiscontinuity reason: $reason")
                    // Only seeks and automatic moves to the next item touch stored progress; other
                    // reasons are ignored.
                    when (reason) {
                        Player.DISCONTINUITY_REASON_SEEK -> {
                            // save the progress of the item that was left
                            val mediaItem = oldPosition.mediaItem

                            if (mediaItem != null) {
                                // The duration extra is stored in seconds, so "90" becomes 90000
                                // ms; when the extra is absent the duration is 0, and
                                // saveProgressSync then stores any positive position as 0.
                                val durationInMillis = mediaItem.mediaMetadata.extras?.getString(
                                        "EXTRA_PLAYLIST_ITEM_DURATION" // in seconds
                                    )?.toLong()?.times(1000) ?: 0L

                                saveProgressSync(
                                    mediaItem = mediaItem,
                                    progressInputMillis = oldPosition.positionMs,
                                    durationInMillis = durationInMillis
                                )
                            }
                        }
                        // playback moved on by itself: the finished item's progress is reset
                        Player.DISCONTINUITY_REASON_AUTO_TRANSITION -> {
                            // The item that just finished loses its stored progress, so it starts
                            // from the beginning next time.
                            val mediaItem = oldPosition.mediaItem
                            if (mediaItem != null) {
                                mediaItem.mediaId?.let { removeProgressSync(it) }
                            }
                            // An automatic move counts as continued listening, so a new timed
                            // event is opened after the old one is closed.
                            sendOldAndAddNewTimedEventForPodcastAudioPlayer(true)
                        }
                        else -> {}
                    }
                }
                override fun onRepeatModeChanged(repeatMode: Int) {
                    Timber.d("Audio -> controller listener onRepeatModeChanged")
                }
                override fun onSeekBackIncrementChanged(seekBackIncrementMs: Long) {
                    super.onSeekBackIncrementChanged(seekBackIncrementMs)
                    Timber.d("Audio -> controller listener onSeekBackIncrementChanged seekBackIncrementMs=$seekBackIncrementMs")
                }
                override fun onSeekForwardIncrementChanged(seekForwardIncrementMs: Long) {
                    super.onSeekForwardIncrementChanged(seekForwardIncrementMs)
                    Timber.d("Audio -> controller listener onSeekForwardIncrementChanged seekForwardIncrementMs=$seekForwardIncrementMs")
                }
                override fun onShuffleModeEnabledChanged(shuffleModeEnabled: Boolean) {
                    Timber.d("Audio -> controller listener onShuffleModeEnabledChanged")
                }
                override fun onTimelineChanged(timeline: Timeline, reason: Int) {
                    super.onTimelineChanged(timeline, reason)
                    Timber.d("Audio -> controller listener onTimelineChanged")
                }
                override fun onTrackSelectionParametersChanged(parameters: TrackSelectionParameters) {
                    super.onTrackSelectionParametersChanged(parameters)
                    Timber.d("Audio -> controller listener onTrackSelectionParametersChanged parameters=$parameters")
                }
                override fun onTracksChanged(tracksInfo: Tracks) {
                    super.onTracksChanged(tracksInfo)
                    Timber.d("Audio -> controller listener onTracksInfoChanged tracksInfo=$tracksInfo")
                }
            }
        )
    }

    /**
     * Hands the current media item to statsManager as timed event; [addNewEvent] tells it whether a new
     * timed event is opened after the current one is closed.
     */
    private fun sendOldAndAddNewTimedEventForPodcastAudioPlayer(addNewEvent: Boolean) {
        Timber.v("Audio -> sendOldAndAddNewTimedEventForPodcastAudioPlayer(addNewEvent: $addNewEvent)")
        // Does nothing without a connected controller or a current item, so no event is closed or
        // opened then.
        getController()?.let { controller ->
            controller.currentMediaItem?.run {
                // Missing podcast fields are sent as empty strings rather than skipping the event.
                statsManager.trackTimedEvent(
                    timedStatsWrapper = TimedPodcastEvent(
                        eventName = StatsEventType.TimedAudioPlayerPodcast,
                        podcastTitle = audioPlayerObject?.title ?: "",
                        podcastUrl = audioPlayerObject?.podcastUrl ?: "",
                        podcastItemId = mediaId,
                        podcastItemTitle = "${this.mediaMetadata.title}",
                        podcastItemUrl = this.mediaMetadata.extras?.getString("EXTRA_PLAYLIST_ITEM_TEXT") ?: "",
                        podcastItemDuration = this.mediaMetadata.extras?.getString("EXTRA_PLAYLIST_ITEM_DURATION") ?: ""
                    ),
                    addNewEvent
                )
            }
        }
    }

    /**
     * Section entries are dropped, so list indices shift: for playlist items [section, A, B],
     * index 0 is A and index 1 is B.
     */
    private fun createMediaItemList(audioPlayerObject: AudioPlayerObject): List<MediaItem> {
        Timber.i("Audio -> PlaybackService createMediaItemList")
        val mediaItems: MutableList<MediaItem> = mutableListOf()

        audioPlayerObject.playListItems.forEach { playlistItem ->

            if (!playlistItem.isSection) {

                // The podcast title is used as description and the podcast image as artwork for
                // every item; the duration goes into the extras, which the seek handling and the
                // stats event read back.
                val mediaMetadata: MediaMetadata = MediaMetadata.Builder()
                    .setTitle(playlistItem.title)
                    .setDescription(audioPlayerObject.title)
                    .setArtworkUri(Uri.parse(audioPlayerObject.imageUrl))
                    .setExtras(
                        bundleOf(
                            "EXTRA_PLAYLIST_ITEM_TEXT" to playlistItem.text, // url
                            "EXTRA_PLAYLIST_ITEM_DURATION" to playlistItem.duration // in seconds
                        )
                    ).build()

                // The item's text is the audio address, passed as request metadata so the session
                // side can resolve the actual media.
                val requestMetadata = MediaItem.RequestMetadata.Builder()
                    .setMediaUri(Uri.parse(playlistItem.text)).build()

                // The playlist item id becomes the mediaId, which is the key for stored progress
                // and for loading callbacks.
                val mediaItem: MediaItem = MediaItem.Builder()
                    .setMediaId(playlistItem.id)
                    .setMediaMetadata(mediaMetadata)
                    .setRequestMetadata(requestMetadata)
                    .setMimeType("audio")
                    .build()

                mediaItems.add(mediaItem)
            }
        }

        return mediaItems
    }

    /**
     * Registering the same key again replaces the earlier callback.
     */
    fun connectPlayerView(key: String, audioPlayerCallback: PlayerCallback) {
        callbacks[key] = WeakReference(audioPlayerCallback)
        Timber.i("Audio -> connectPlayerView, key: $key, callbackList?$callbacks")
        // Only the newly connected callback gets the current state; if no controller has been
        // requested yet, nothing is sent until the next event.
        controllerFuture?.addListener({
            val controller = getController()
            controller?.let {
                val currentMediaItem = it.currentMediaItem ?: MediaItem.EMPTY
                val currentPosition = it.currentMediaItemIndex
                val isPlaying = it.isPlaying

                audioPlayerCallback.onUiStateChanged(
                    AudioPlayerUiState(it, currentMediaItem, currentPosition, isPlaying)
                )
            }
        }, MoreExecutors.directExecutor())
    }

    /**
     * The property getter would also compile to isPlaying() on the JVM, so it gets another name to
     * avoid a clash with the function below.
     */
    val isPlaying: Boolean
        @JvmName("isPlayingValue") get() = isPlaying()

    /**
     * false while no controller is connected.
     */
    fun isPlaying(): Boolean {
        return getController()?.isPlaying ?: false
    }

    fun pause() {
        Timber.v("Audio -> pause()")
        getController()?.pause()
    }

    /**
     * Progress must be read and the timed event closed before the future is released, because both
     * need the live controller.
     */
    fun release() {
        // save progress
        val mediaItem = getController()?.currentMediaItem
        val progressInMillis = getController()?.currentPosition
        val durationInMillis = getController()?.duration
        // Each value is checked because any of them is null without a controller, and the duration
        // may still be unknown.
        if (mediaItem != null && progressInMillis != null && durationInMillis != null && durationInMillis != C.TIME_UNSET) {
            saveProgressSync(
                mediaItem = mediaItem,
                progressInputMillis = progressInMillis,
                durationInMillis = durationInMillis
            )

        }

        // false closes the running timed event without opening a new one.
        sendOldAndAddNewTimedEventForPodcastAudioPlayer(false)
        controllerFuture?.let { MediaController.releaseFuture(it) }
        // Clearing the future makes the next initializeAudioPlayerObject connect afresh.
        controllerFuture = null

        podcastUrl = null

        // Callbacks stay registered after release; they are only told that the player is gone.
        callbacks.values.forEach { callback ->
            callback.get()?.onPlayerReleased()
        }
    }

    /**
     * The weak reference is cleared before removal, so a thread still iterating an old view of the
     * map sees no callback.
     */
    fun disconnectPlayerView(key: String) {
        callbacks[key]?.clear()
        callbacks.remove(key)
    }

    /**
     * Plain aliases that delegate to the commands of the same name.
     */
    fun seekToPlaylistPosition2(playlistItemPosition: Int, progressInMillis: Long) = seekToPlaylistPosition(playlistItemPosition, progressInMillis)

    fun play2() = play()

    fun pause3() = pause()

    fun seekToPlaylistPosition(playlistItemPosition: Int, progressInMillis: Long) {
        Timber.v("Audio -> seekToPlaylistPosition(playlistPosition: $playlistItemPosition, progressInMillis: $progressInMillis)")
        // The index refers to the playable list without sections, as built by createMediaItemList.
        getController()?.seekTo(playlistItemPosition, progressInMillis)
    }

    /**
     * Does nothing on the first item; otherwise it jumps to the previous item at its stored
     * progress.
     */
    fun seekToPrevious() {
        Timber.v("Audio -> seekToPrevious()")
        getController()?.run {
            if (hasPreviousMediaItem()) {
                // progressInMillis
                val progressInMillis: Number = getMediaItemAt(previousMediaItemIndex).mediaId?.let {
                    dataManager.databaseHelper.getPodcastProgress(it)
                } ?: 0L
                seekTo(
                    // playlistItemPosition
                    previousMediaItemIndex,
                    progressInMillis.toLong()
                )
            }
        }
    }

    fun rewind() {
        Timber.v("Audio -> rewind()")
        getController()?.let {
            // Ten seconds back from the current position, for example 25000 ms becomes 15000 ms.
            it.seekTo(it.currentPosition - REWIND_CHANGE_MS)
        }
    }

    /**
     * Mirrors seekToPrevious: nothing on the last item, otherwise resumes the next item at its
     * stored progress or at 0.
     */
    fun seekToNext() {
        Timber.v("Audio -> seekToNext()")
        getController()?.run {
            if (hasNextMediaItem()) {
                // progressInMillis
                val progressInMillis: Number = getMediaItemAt(nextMediaItemIndex).mediaId?.let {
                    dataManager.databaseHelper.getPodcastProgress(it)
                } ?: 0L
                seekTo(
                    // playlistItemPosition
                    nextMediaItemIndex,
                    progressInMillis.toLong()
                )
            }
        }
    }

    fun forward() {
        Timber.v("Audio -> forward()")
        getController()?.let {
            // Ten seconds forward, for example 25000 ms becomes 35000 ms.
            it.seekTo(it.currentPosition + FF_CHANGE_MS)
        }
    }

    fun play() {
        Timber.v("Audio -> play()")
        getController()?.play()
    }

    // a position at or past the end of the item is stored as 0, so a finished item starts over
    private fun saveProgressSync(
        mediaItem: MediaItem, progressInputMillis: Long, durationInMillis: Long
    ) {
        Timber.v("Audio -> saveProgressSync()")
        // A position of 0 or less stores nothing and notifies nobody.
        if (progressInputMillis > 0L) {
            // For a 60000 ms item, 30000 is stored as 30000 and 60000 or more as 0.
            val progressInMillis =
                if (progressInputMillis < durationInMillis) progressInputMillis else 0L

            Timber.v("Audio -> saveProgressOfItem progress: $progressInMillis, duration: $durationInMillis, playlistItem: ${mediaItem.mediaMetadata.title}")

            mediaItem.mediaId.apply {
                // The progress is stored as Int milliseconds, then every callback gets the same
                // value for the item id.
                dataManager.databaseHelper.updatePodcastProgress(
                    this, progressInMillis.toInt()
                )
                callbacks.values.forEach { callback ->
                    callback.get()?.onProgressChanged(this, progressInMillis)
                }
            }
        }
    }

    /**
     * Deletes the stored progress and tells each callback the item is back at 0.
     */
    private fun removeProgressSync(podcastItemId: String) {
        Timber.v("Audio -> removeProgressSync(podcastItemId: $podcastItemId)")
        dataManager.databaseHelper.deletePodcastProgress(podcastItemId)
        callbacks.values.forEach { callback -> callback.get()?.onProgressChanged(podcastItemId, 0L) }
    }

    companion object {
        /**
         * Step used by forward and rewind.
         */
        const val FF_CHANGE_MS: Long = 10000L // in millis

        const val REWIND_CHANGE_MS: Long = 10000L // in millis
    }

    /**
     * Aliases for seekToNext and seekToPrevious.
     */
    fun seekToNext2() = seekToNext()

    fun seekToPrevious2() = seekToPrevious()
}
