/*
 * Runs text-to-speech playback as a foreground service with a media notification. A client in the
 * same process gets the instance through LocalBinder, registers the four button callbacks, and
 * pushes state with setPlaylist, setCurrentItem or updateState. Each state push rebuilds the whole
 * notification in showNotification, which also calls startForeground. A notification button sends
 * a PendingIntent that starts this same service with an ACTION_ string, and onStartCommand hands
 * it to the matching callback.
 */
package at.apa.pdfwlclient.audio.tts

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Service
import android.content.Intent
import android.content.pm.ServiceInfo
import android.os.Binder
import android.os.Build
import android.os.IBinder
import androidx.core.app.NotificationCompat
import androidx.core.app.ServiceCompat
import at.apa.pdfwlclient.data.model.PlaylistItem
import at.apa.pdfwlclient.whitelabel.R
import timber.log.Timber

/**
 * Keeps text-to-speech playback in the foreground and shows its notification with previous,
 * play/pause and next controls. The speech itself runs in [TtsPlayerManager], which binds to this
 * service and hands over the actions the notification buttons trigger.
 */
class TTSAudioService : Service() {

    /**
     * Returns the service object itself rather than an IPC proxy, so the caller can call setters
     * like setPlayAction directly on it.
     */
    inner class LocalBinder : Binder() {
        fun getService(): TTSAudioService = this@TTSAudioService
    }

    /**
     * Every bind gets this same binder instance.
     */
    private val binder = LocalBinder()

    /**
     * These stay null until a client sets them; a button tapped before that is ignored, because
     * onStartCommand skips a null callback.
     */
    private var playAction: (() -> Unit)? = null
    private var pauseAction: (() -> Unit)? = null
    private var nextAction: (() -> Unit)? = null
    private var previousAction: (() -> Unit)? = null

    /**
     * The notification is rebuilt from these fields on every refresh, so each field keeps its last
     * value until a later push overwrites it.
     */
    private var playlist: List<PlaylistItem> = emptyList()
    private var currentItem: PlaylistItem? = null
    private var subtitle: String = ""
    private var isPlaying = false
    /**
     * When true, the previous or next button is left out of the notification.
     */
    private var isFirstItem = false
    private var isLastItem = false

    override fun onBind(intent: Intent?): IBinder = binder

    /**
     * Notification buttons start the service with one of the ACTION_ intents.
     */
    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        Timber.d("Audio -> TTSAudioService onStartCommand ${intent?.action}")
        when (intent?.action) {
            ACTION_PLAY -> playAction?.invoke()
            ACTION_PAUSE -> pauseAction?.invoke()
            ACTION_NEXT -> nextAction?.invoke()
            ACTION_PREVIOUS -> previousAction?.invoke()
        }
        // If the system kills the service, it is not recreated on its own; playback state lives
        // only in these fields.
        return START_NOT_STICKY
    }

    override fun onDestroy() {
        Timber.i("Audio -> TTSAudioService onDestroy")
        // Removes the notification together with the foreground state, so no stale controls stay
        // behind.
        ServiceCompat.stopForeground(this, ServiceCompat.STOP_FOREGROUND_REMOVE)
        super.onDestroy()
    }

    fun setPlayAction(action: (() -> Unit)?) {
        playAction = action
    }

    fun setPauseAction(action: (() -> Unit)?) {
        pauseAction = action
    }

    fun setNextAction(action: (() -> Unit)?) {
        nextAction = action
    }

    fun setPreviousAction(action: (() -> Unit)?) {
        previousAction = action
    }

    fun setPlaylist(playlistItems: List<PlaylistItem>) {
        playlist = playlistItems
    }

    /**
     * Marks the playlist item with the given id as current and refreshes the notification.
     */
    fun setCurrentItem(id: String, isPlaying: Boolean, isFirstItem: Boolean, isLastItem: Boolean) {
        // The id is looked up in the playlist set earlier, so setPlaylist has to come first; an
        // unknown id leaves currentItem null and the title empty.
        currentItem = playlist.firstOrNull { it.id == id }
        this.isPlaying = isPlaying
        this.isFirstItem = isFirstItem
        this.isLastItem = isLastItem
        showNotification()
    }

    /**
     * Takes over the player's state and refreshes the notification.
     */
    fun updateState(state: TtsPlayerManager.TtsPlayerUiState, playlistItems: Map<String, PlaylistItem>) {
        // The map keys are dropped; only the values are kept, in the map's iteration order.
        playlist = playlistItems.values.toList()
        currentItem = state.currentMediaItem
        subtitle = state.audioPlayerObjectSubtitle
        isPlaying = state.isCurrentlyPlaying
        isFirstItem = state.isFirstItem
        isLastItem = state.isLastItem
        showNotification()
    }

    /**
     * Shows (or refreshes) the playback notification and keeps the service in the foreground.
     */
    fun showNotification() {
        val manager = getSystemService(NOTIFICATION_SERVICE) as NotificationManager
        // Notification channels exist only from API 26. Creating one again with the same id does
        // not duplicate it, so calling this on every refresh is harmless.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(
                NotificationChannel(
                    CHANNEL_ID,
                    getString(R.string.articlereader_menu_audioreader),
                    NotificationManager.IMPORTANCE_LOW
                )
            )
        }
        // setOnlyAlertOnce keeps refreshes silent. Ongoing only while playing, so a paused
        // notification can be swiped away.
        val builder = NotificationCompat.Builder(this, CHANNEL_ID)
            .setSmallIcon(R.drawable.icon_notification)
            .setContentTitle(currentItem?.title ?: "")
            .setContentText(subtitle)
            .setOnlyAlertOnce(true)
            .setOngoing(isPlaying)
            .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
        // Tapping the notification opens the app's launcher activity; without a launch intent,
        // tapping does nothing.
        packageManager.getLaunchIntentForPackage(packageName)?.let { launchIntent ->
            builder.setContentIntent(
                PendingIntent.getActivity(this, 0, launchIntent, PendingIntent.FLAG_IMMUTABLE)
            )
        }
        // Button order is previous, play or pause, next. For a single-item playlist flagged as
        // both first and last, only the play/pause button remains.
        if (!isFirstItem) {
            builder.addAction(R.drawable.ic_skip_previous_24dp, "", actionIntent(ACTION_PREVIOUS))
        }
        if (isPlaying) {
            builder.addAction(R.drawable.ic_audio_pause_circle_filled, "", actionIntent(ACTION_PAUSE))
        } else {
            builder.addAction(R.drawable.ic_audio_play_circle_filled, getString(R.string.audio_contentdescription_play), actionIntent(ACTION_PLAY))
        }
        if (!isLastItem) {
            builder.addAction(R.drawable.ic_skip_next_24dp, "", actionIntent(ACTION_NEXT))
        }
        // The same NOTIFICATION_ID is used every time, so each call replaces the shown
        // notification. The media-playback type is passed only from API 29, where the type
        // argument is supported.
        ServiceCompat.startForeground(
            this, NOTIFICATION_ID, builder.build(),
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) ServiceInfo.FOREGROUND_SERVICE_TYPE_MEDIA_PLAYBACK else 0
        )
    }

    /**
     * Each action string makes the intent distinct, and the request code also differs per action,
     * so the buttons never share a PendingIntent.
     */
    private fun actionIntent(action: String): PendingIntent =
        PendingIntent.getService(
            this, action.hashCode(),
            Intent(this, TTSAudioService::class.java).setAction(action),
            PendingIntent.FLAG_IMMUTABLE
        )

    companion object {
        private const val CHANNEL_ID = "TTS_AUDIO_CHANNEL"
        private const val NOTIFICATION_ID = 4711
        // onStartCommand matches these exact strings against what actionIntent sets.
        private const val ACTION_PLAY = "at.apa.pdfwlclient.audio.tts.PLAY"
        private const val ACTION_PAUSE = "at.apa.pdfwlclient.audio.tts.PAUSE"
        private const val ACTION_NEXT = "at.apa.pdfwlclient.audio.tts.NEXT"
        private const val ACTION_PREVIOUS = "at.apa.pdfwlclient.audio.tts.PREVIOUS"
    }
}
