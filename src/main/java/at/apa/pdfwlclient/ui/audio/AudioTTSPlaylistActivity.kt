/*
 * Shows a text-to-speech playlist for an issue and keeps the list in step with the shared
 * TtsPlayerManager. A caller uses launch, which puts the AudioPlayerObject on an AudioPlayerBus
 * and passes the issue id, mode, optional news item id and autostart flag as intent extras.
 * onCreate subscribes to the bus, stores each object it receives and connects this activity to the
 * player as its callback. When the player reports onPlayerInitialized, the playlist is built, the
 * requested article may be started, and the hidden content is revealed. The two TTSType modes
 * decide the player UI, the settings menu, pausing in onPause and releasing the service in
 * onDestroy.
 */
package at.apa.pdfwlclient.ui.audio

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.FrameLayout
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import androidx.core.view.AccessibilityDelegateCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerViewAccessibilityDelegate
import at.apa.pdfwlclient.audio.tts.TtsPlayerManager
import at.apa.pdfwlclient.audio.tts.TtsPlayerManager.PlayerCallback
import at.apa.pdfwlclient.audio.tts.TtsPlayerManager.TtsPlayerUiState
import at.apa.pdfwlclient.data.model.AudioPlayerObject
import at.apa.pdfwlclient.data.model.PlaylistItem
import at.apa.pdfwlclient.ui.BaseActivity
import at.apa.pdfwlclient.ui.audio.player.tts.AudioTTSAccessibilitySettingsActivity
import at.apa.pdfwlclient.whitelabel.R
import app.audio2.AudioPlayerController
import app.audiolist.AudioListAdapter
import app.audio.bus.AudioPlayerBus
import app.config.PreferencesHelper
import app.ui.binding.ActivityAudioTtsPlaylistBinding
import app.datamanager.DataManager
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import javax.inject.Inject
import app.audio.settings.TtsPlaylistController
import app.stats.StatsEvent
import app.stats.StatsEventType
import app.stats.StatsManager
import app.util.AccessibilityAnnouncer
import app.util.AppUtils
import app.util.DateUtil
import app.util.DeviceHelper
import app.util.DisposableUtils
import app.util.IssueFiles
import app.util.ViewUtils
import app.util.setMargins
import timber.log.Timber

/**
 * Acts as the PlayerCallback for ttsPlayer under the key TAG, so player events arrive here and are
 * passed on to the playlist adapter.
 */
class AudioTTSPlaylistActivity : BaseActivity(), PlayerCallback {
    @Inject
    lateinit var mDeviceHelper: DeviceHelper

    @Inject
    lateinit var mDateUtil: DateUtil

    @Inject
    lateinit var rxAudioPlayerObjectBus: AudioPlayerBus

    @Inject
    lateinit var ttsPlayer: TtsPlayerManager

    @Inject
    lateinit var audioPlayer: AudioPlayerController

    @Inject
    lateinit var mViewUtil: ViewUtils

    @Inject
    lateinit var networkUtil: IssueFiles

    @Inject
    lateinit var audioStats: PreferencesHelper

    @Inject
    lateinit var statsManager: StatsManager

    @Inject
    lateinit var overlayManager: DataManager

    private lateinit var binding: ActivityAudioTtsPlaylistBinding
    private var playlistAdapter: AudioListAdapter? = null
    private var audioPlayerObject: AudioPlayerObject? = null
    /**
     * Overwritten in onCreate with the intent extra, which can be null; startTts from a click
     * falls back to "", while auto-start in onPlayerInitialized needs a non-null value.
     */
    private var issueId: String? = ""
    /**
     * Chooses the mode for the whole lifetime of the activity: Accessibility gets the inline
     * player view, the settings menu item, pausing on pause and releasing the service on destroy,
     * while Default gets the minified player.
     */
    private var ttsType: TTSType? = null
    /**
     * Routes playlist clicks: if the player currently holds a different AudioPlayerObject, it is
     * re-initialised with the clicked item and autostart true; otherwise TtsPlaylistController's
     * default handling runs.
     */
    private val itemClickHandler = object : TtsPlaylistController() {
        override fun handleItemClick(item: PlaylistItem, playlistItemPosition: Int, ttsPlayer: TtsPlayerManager) {
            val objectHash = ttsPlayer.getAudioPlayerObjectHash()
            val activityObjectHash = audioPlayerObject?.hashCode()

            // Identity is checked by hashCode. For example, a player last fed another issue's
            // object returns a different hash, so the click goes to startTts instead of seeking
            // within the current playlist.
            if (objectHash != activityObjectHash) {
                Timber.d( "Audio -> onItemClick new playlist - initializing tts player")
                // different playlist selected, reinitialize tts player
                startTts(audioPlayerObject, issueId ?: "", item, true)
            } else
                super.handleItemClick(item, playlistItemPosition, ttsPlayer)
        }
    }

    /**
     * Stays null unless launch received a non-empty id; null means no article is started
     * automatically.
     */
    private var newsItemId: String? = null
    private var autoStart: Boolean = false
    /**
     * Holds the bus subscription so that a repeated onCreate path disposes the old one first.
     */
    private var disposable: Disposable? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        activityComponent.inject(this)
        binding = ActivityAudioTtsPlaylistBinding.inflate(layoutInflater)
        setContentView(binding.root)
        setSupportActionBar(binding.toolbarInclude.toolbar)
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        supportActionBar!!.setTitle("")

        issueId = intent.getStringExtra(BUNDLE_ISSUE_ID)
        // The mode is passed as a Serializable enum in the intent.
        ttsType = intent.getSerializableExtra(BUNLDE_TTSMODE) as TTSType
        newsItemId = intent.getStringExtra(BUNDLE_NEWSITEM_ID)
        // Accessibility mode never autostarts, whatever the caller asked for, so the user starts
        // playback themselves.
        autoStart = if (ttsType == TTSType.Accessibility) false else intent.getBooleanExtra(BUNLDE_AUTOSTART, false)

        // The content stays invisible behind the loading indicator until onPlayerInitialized makes
        // it visible.
        showLoading()
        binding.audioRoot.visibility = View.INVISIBLE

        // On tablets the content is inset by the computed side paddings and the action bar height,
        // and in Default mode it is raised above the page with elevation.
        if (resources.getBoolean(R.bool.isTablet)) {
            val clipPaddings = mViewUtil.calculateContentPadding()
            val params: FrameLayout.LayoutParams = binding.audioRoot.layoutParams as FrameLayout.LayoutParams
            params.setMargins(clipPaddings[0], mViewUtil.getActionBarHeight(), clipPaddings[1], 0)
            binding.audioRoot.setBackgroundColor(ContextCompat.getColor(this, R.color.main_background))
            if (ttsType == TTSType.Default) {
                binding.audioRoot.elevation = mViewUtil.dpToPx(8f).toFloat()
                binding.minifiedPlayerContainer.elevation = mViewUtil.dpToPx(12f).toFloat()
            }
        }

        statsManager.logEvent(StatsEvent(StatsEventType.AudioPlayerTTS))

        DisposableUtils.dispose(disposable)
        // Every object published on the bus replaces audioPlayerObject and reconnects the player
        // view; the playlist itself is built only once the player reports initialisation.
        disposable = rxAudioPlayerObjectBus.stream
            .subscribeOn(Schedulers.io())
            .unsubscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe {
                audioPlayerObject = it
                Timber.d("Audio -> audioPlayerObject=$audioPlayerObject")
                ttsPlayer.connectPlayerView(TAG, this@AudioTTSPlaylistActivity)
            }

        // The subscription is also registered with the activity's disposables collection.
        disposable?.let { disposables?.add(it) }
    }

    /**
     * A failed TTS start cannot be recovered here: the user only gets an OK button, and that
     * button closes the activity.
     */
    override fun onInitError() {
        hideLoading()

        AlertDialog.Builder(this, R.style.AppCompatAlertDialogStyle )
            .setMessage(R.string.audio_tts_init_error)
            .setPositiveButton(R.string.ok) { dialog: DialogInterface, which: Int ->
                dialog.dismiss()
                finish()
            }
            .show()
    }

    override   fun onWaitForLanguages() {
        AlertDialog.Builder(this, R.style.AppCompatAlertDialogStyle )
            .setMessage(R.string.audio_tts_init_voice_not_installed)
            .setPositiveButton(R.string.audio_tts_init_voice_not_installed_ok) { dialog: DialogInterface, which: Int ->
                if (audioPlayerObject != null)
                    ttsPlayer.connectPlayerView(TAG, this@AudioTTSPlaylistActivity)
                dialog.dismiss()
            }
            .setNeutralButton(R.string.audio_tts_init_voice_not_installed_cancel) { dialog: DialogInterface, which: Int ->
                dialog.dismiss()
                finish()
            }
            .show()
    }

    /**
     * Called back by the minified player: when it is shown, the list's bottom margin is set to the
     * overlay height; when it is hidden, the container is emptied and the margin is reset to zero.
     */
    private fun setMinifiedPlayerVisible(isVisible: Boolean) {
        if (isVisible) {
            // apply margins to audioRoot (otherwise long lists will appear under the minified player)
            binding.audioRoot.setMargins(
                marginBottom =  resources.getDimension(R.dimen.audioplayer_bottomoverlay_height)
            )

        } else {
            binding.minifiedPlayerContainer.removeAllViews()
            binding.audioRoot.setMargins(marginBottom = 0f)
        }
    }

    private fun startTts(audioPlayerObject: AudioPlayerObject?, issueId: String, playlistItem: PlaylistItem, autoStart: Boolean) {
        Timber.d( "Audio -> handleTtsStart")

        // Another audio service is released before TTS starts, so the two players do not play at
        // the same time.
        if (AppUtils.isAudioServiceRunning2(this))
            audioPlayer.release()

        ttsPlayer.initAudioPlayback(audioPlayerObject, issueId, playlistItem, autoStart)
        if (ttsType == TTSType.Default)
            // Only Default mode shows the minified player, and its show and hide callbacks adjust
            // the list margin.
            attachMinifiedPlayer(binding.minifiedPlayerContainer, { setMinifiedPlayerVisible(true) }, { setMinifiedPlayerVisible(false) })

    }

    /**
     * Builds a new adapter on every call and does nothing while audioPlayerObject is null. The
     * click handler is attached before the data is set.
     */
    fun setupPlaylist() {
        if (audioPlayerObject != null) {
            binding.currentMutation.text = audioPlayerObject?.title
            binding.currentDate.text = audioPlayerObject?.subtitle
            playlistAdapter = AudioListAdapter(
                false,
                this,
                mDateUtil,
                mDeviceHelper
            )
            val recyclerView = binding.recyclerView
            recyclerView.layoutManager = LinearLayoutManager(recyclerView.context)
            recyclerView.adapter = playlistAdapter
            playlistAdapter?.let { itemClickHandler.attachToAdapter(it, ttsPlayer) }
            val playlistObject = audioPlayerObject
            if (playlistObject?.getPlayListItems() != null)
                playlistAdapter?.setData(playlistObject.getPlayListItems(), binding.recyclerView)
            // Accessibility mode inflates its own player view fresh each time, installs
            // pause-on-interaction delegates and announces the opened playlist's title.
            if (ttsType == TTSType.Accessibility) {
                binding.accessibilityPlayerContainer.removeAllViews()
                layoutInflater.inflate(R.layout.view_accessibility_player, binding.accessibilityPlayerContainer)
                setupAccessibilityDelegates()

                AccessibilityAnnouncer.announce(this, getString(R.string.audio_tts_accessibility_open_announcement, audioPlayerObject?.title ?: ""))
            }
        }
    }

    // pause tts playback whenever an accessibility action is performed on the header or the playlist
    private fun setupAccessibilityDelegates() {
        // One delegate instance is shared by both header text views.
        val audioTouchExplorationEventDel: View.AccessibilityDelegate = object : View.AccessibilityDelegate() {
            override fun performAccessibilityAction(host: View, action: Int, args: Bundle?): Boolean {
                Timber.d("Accessibility Event: " + action)
                ttsPlayer.pause()
                return super.performAccessibilityAction(host, action, args)
            }
        }

        binding.currentMutation.setAccessibilityDelegate(audioTouchExplorationEventDel)
        binding.currentDate.setAccessibilityDelegate(audioTouchExplorationEventDel)

        // Pauses playback on actions at two levels: the recycler view itself, and each row through
        // getItemDelegate.
        val recyclerDelegate: RecyclerViewAccessibilityDelegate = object :
            RecyclerViewAccessibilityDelegate(binding.recyclerView) {
            override  fun performAccessibilityAction(host: View, action: Int, args: Bundle?): Boolean {
                Timber.d("Recycler Accessibility Event: " + action)
                ttsPlayer.pause()
                return super.performAccessibilityAction(host, action, args)
            }

            override fun getItemDelegate(): AccessibilityDelegateCompat {
                return object : AccessibilityDelegateCompat() {
                    override fun performAccessibilityAction(host: View, action: Int, args: Bundle?): Boolean {
                        Timber.d("Item Accessibility Event: " + action)
                        ttsPlayer.pause()
                        return super.performAccessibilityAction(host, action, args)
                    }
                }
            }
        }

        binding.recyclerView.setAccessibilityDelegateCompat(recyclerDelegate)
    }

    override  fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu_accessibilityplayer, menu)
        return true
    }

    override fun onPrepareOptionsMenu(menu: Menu): Boolean {
        mViewUtil.tintMenuIcons(this, menu, R.color.toolbar_icon_tint)
        val item = menu.findItem(R.id.menu_settings)
        // The settings entry is shown only in Accessibility mode; it opens
        // AudioTTSAccessibilitySettingsActivity.
        mViewUtil.setMenuItemVisible(item, ttsType == TTSType.Accessibility)
        return true
    }

    override   fun onOptionsItemSelected(item: MenuItem): Boolean {
        val id = item.itemId
        if (id == android.R.id.home) {
            finish()
            return true
        } else if (id == R.id.menu_settings) {
            AudioTTSAccessibilitySettingsActivity.launch(this)
            return true
        }

        return super.onOptionsItemSelected(item)
    }

    /**
     * Progress ticks are ignored because the playlist shows only item state.
     */
    override fun onProgress(current: Int, max: Int) {}

    /**
     * Both callback variants feed the adapter the same way, through onPlaybackStateChanged and
     * onMediaMetadataChange.
     */
    override fun onPlayStateChanged(ttsPlayerUiState: TtsPlayerUiState) = onPlaybackStateChanged(ttsPlayerUiState)

    override fun onUiStateChanged(ttsPlayerUiState: TtsPlayerUiState) = onMediaMetadataChange(ttsPlayerUiState)

    override   fun onPlaybackStateChanged(ttsPlayerUiState: TtsPlayerUiState) {
        Timber.d( "Audio -> onPlaybackStateChanged, ttsPlayerUiState=$ttsPlayerUiState")
        playlistAdapter?.onTtsStateChanged(ttsPlayerUiState)
    }

    override fun onMediaMetadataChange(ttsPlayerUiState: TtsPlayerUiState) {
        Timber.d( "Audio -> onMediaMetadataChange, ttsPlayerUiState=$ttsPlayerUiState")
        playlistAdapter?.onTtsStateChanged(ttsPlayerUiState)
    }

    /**
     * A player reset clears the highlighted row.
     */
    override  fun onPlayerReset() {
        playlistAdapter?.clearSelection()
    }

    /**
     * This is where the visible UI is completed. The order matters: setupPlaylist creates the
     * adapter before the state is pushed to it, and the content is revealed last.
     */
    override fun onPlayerInitialized(ttsPlayerUiState: TtsPlayerUiState) {
        Timber.d( "Audio -> onPlayerConnected, ttsPlayerUiState=$ttsPlayerUiState")
        setupPlaylist()
        playlistAdapter?.onTtsStateChanged(ttsPlayerUiState)

        // auto start article
        val issueId = issueId
        val newsItemId = newsItemId
        // Auto-start needs both ids. For example, with newsItemId "42", the first playlist item
        // whose getId() equals "42" is started with the stored autoStart flag; if nothing matches,
        // nothing plays.
        if (issueId != null && newsItemId != null) {
            val item = audioPlayerObject?.getPlayListItems()?.firstOrNull { item -> item.getId() == newsItemId }
            if (item != null)
                startTts(audioPlayerObject, issueId, item, autoStart)
        }


        binding.audioRoot.visibility = View.VISIBLE
        hideLoading()
    }

    /**
     * The player view is always released under TAG; the service is stopped only in Accessibility
     * mode, so in Default mode playback can continue after the activity closes.
     */
    override fun onDestroy() {
        super.onDestroy()
        ttsPlayer.releasePlayerView(TAG)
        if (ttsType == TTSType.Accessibility)
            ttsPlayer.releaseService()

    }

    /**
     * The minified player is reattached on every resume in Default mode, including after startTts
     * has already attached it.
     */
    override  fun onResume() {
        super.onResume()
        if (ttsType == TTSType.Default)
            attachMinifiedPlayer(binding.minifiedPlayerContainer, { setMinifiedPlayerVisible(true) }, { setMinifiedPlayerVisible(false) })

    }

    /**
     * In Accessibility mode, leaving the screen pauses speech.
     */
    override  fun onPause() {
        super.onPause()
        if (ttsType == TTSType.Accessibility)
            ttsPlayer.pause()

    }

    enum class TTSType {
        Accessibility,
        Default
    }

    companion object {
        private const val BUNDLE_ISSUE_ID = "BUNDLE_ISSUE_ID"
        private const val BUNLDE_TTSMODE = "BUNLDE_TTSMODE"
        private const val BUNDLE_NEWSITEM_ID = "BUNDLE_NEWSITEM_ID"
        private const val BUNLDE_AUTOSTART = "BUNLDE_AUTOSTART"

        /**
         * Key under which this activity connects to ttsPlayer and releases it again.
         */
        val TAG = AudioTTSPlaylistActivity::class.java.getSimpleName()
        /**
         * Same as launch; kept as a second entry point with identical arguments.
         */
        fun start(activity: Activity, type: TTSType, issueId: String, audioPlayerObject: AudioPlayerObject, rxAudioPlayerObjectBus: AudioPlayerBus, selectedNewsItemId: String?, autoStart: Boolean) =
            launch(activity, type, issueId, audioPlayerObject, rxAudioPlayerObjectBus, selectedNewsItemId, autoStart)

        fun launch(activity: Activity, type: TTSType, issueId: String, audioPlayerObject: AudioPlayerObject,  rxAudioPlayerObjectBus: AudioPlayerBus, selectedNewsItemId: String?, autoStart: Boolean) {
            // The playlist object travels over the bus, not in the intent; the subscription made
            // in onCreate is what stores it.
            rxAudioPlayerObjectBus.send(audioPlayerObject)
            val intent = Intent(activity, AudioTTSPlaylistActivity::class.java)
            intent.putExtra(BUNDLE_ISSUE_ID, issueId)
            intent.putExtra(BUNLDE_TTSMODE, type)
            // Null or empty ids are left out of the intent, so newsItemId stays null and no
            // article starts automatically.
            if (selectedNewsItemId != null && selectedNewsItemId.isNotEmpty())
                intent.putExtra(BUNDLE_NEWSITEM_ID, selectedNewsItemId)
            intent.putExtra(BUNLDE_AUTOSTART, autoStart)
            activity.startActivity(intent)
        }
    }
}
