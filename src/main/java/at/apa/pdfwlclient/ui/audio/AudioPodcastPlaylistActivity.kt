/*
 * Lists the episodes of one podcast and ties the list to the shared audio player. start sends the
 * AudioPlayerObject on AudioPlayerBus and then launches the screen, and onCreate subscribes to
 * that bus. Each emission stores the object, rebuilds the header and list, registers this activity
 * as player callback under TAG and attaches the minified player before revealing the content.
 * Player callbacks then move the adapter's selection and progress, while item clicks either load
 * this podcast into the player or are passed on to AudioPodcastController. onDestroy undoes the
 * subscription and the callback registration.
 */
package at.apa.pdfwlclient.ui.audio

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.method.LinkMovementMethod
import android.view.MenuItem
import android.view.View
import android.widget.FrameLayout
import androidx.core.content.ContextCompat
import androidx.core.text.HtmlCompat
import androidx.core.util.Consumer
import androidx.recyclerview.widget.LinearLayoutManager
import com.google.android.material.appbar.AppBarLayout
import at.apa.pdfwlclient.audio.tts.TtsPlayerManager
import at.apa.pdfwlclient.data.model.AudioPlayerObject
import at.apa.pdfwlclient.data.model.PlaylistItem
import at.apa.pdfwlclient.ui.BaseActivity
import at.apa.pdfwlclient.ui.audio.player.shared.AudioSharedMinifiedView
import at.apa.pdfwlclient.whitelabel.R
import app.audiolist.AudioListAdapter
import app.audio.bus.AudioPlayerBus
import app.datamanager.DataManager
import app.ui.binding.ActivityAudioPodcastPlaylistBinding
import javax.inject.Inject
import app.audio2.AudioPlayerController
import app.audio2.AudioPlaylistBuilder
import app.audio.AudioPodcastController
import app.stats.StatsEvent
import app.stats.StatsEventType
import app.stats.StatsManager
import app.util.AppUtils
import app.util.DateUtil
import app.util.DeviceHelper
import app.util.DisposableUtils
import app.util.ViewUtils
import app.util.setMargins
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import timber.log.Timber

/**
 * Allows displaying a podcast list
 */
class AudioPodcastPlaylistActivity: BaseActivity(), AudioPlayerController.PlayerCallback {

	@Inject lateinit var viewUtil: ViewUtils
	@Inject lateinit var mDateUtil: DateUtil
	@Inject lateinit var mDeviceHelper: DeviceHelper
	@Inject lateinit var statsManager: StatsManager
	@Inject lateinit var dataManager: DataManager
	@Inject lateinit var rxAudioPlayerObjectBus: AudioPlayerBus
	@Inject lateinit var audioPlaylistBuilder: AudioPlaylistBuilder
	@Inject lateinit var audioPlayer: AudioPlayerController
	@Inject lateinit var ttsPlayer: TtsPlayerManager

	private lateinit var binding: ActivityAudioPodcastPlaylistBinding
	/**
	 * Null until the bus first emits; every player callback uses a safe call, so events arriving
	 * earlier change nothing.
	 */
	private var adapter: AudioListAdapter? = null
	/**
	 * Last object received from the bus, read later by the toolbar title and by item clicks to
	 * compare podcast URLs.
	 */
	private var audioPlayerObject: AudioPlayerObject? = null
	/**
	 * One listener for the activity's lifetime, bound again to each adapter that initViews
	 * creates.
	 */
	private val playlistItemListener = PlaylistItemListener()
	private var playerDisposable: Disposable? = null


	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
		activityComponent.inject(this)
		binding = ActivityAudioPodcastPlaylistBinding.inflate(layoutInflater)
		setContentView(binding.root)

		setSupportActionBar(binding.toolbarInclude.toolbar)
		supportActionBar!!.setDisplayHomeAsUpEnabled(true)
		supportActionBar!!.title = ""

		setUpToolbar()

		// Hide audio root view as long as player is not connected
		binding.audioRoot.visibility = View.INVISIBLE

		// Tablet layout: the side margins come from the two content padding values and the top
		// margin from the action bar height, and the minified player gets a higher elevation than
		// the list so it is drawn above it.
		if (resources.getBoolean(R.bool.isTablet)) {
			val padding = viewUtil.calculateContentPadding()
			val param = binding.audioRoot.layoutParams as FrameLayout.LayoutParams
			param.setMargins(padding[0],
				viewUtil.actionBarHeight,
				padding[1],
				0)
			binding.audioRoot.setBackgroundColor(ContextCompat.getColor(this, R.color.main_background))
			binding.audioRoot.elevation = viewUtil.dpToPx(8f).toFloat()
			binding.minifiedPlayerContainer.elevation = viewUtil.dpToPx(12f).toFloat()
		}

		statsManager.logEvent(StatsEvent(StatsEventType.AudioPlayerPodcast))

		// Drops any earlier subscription so at most one bus subscription is live.
		DisposableUtils.dispose(playerDisposable)
		playerDisposable = rxAudioPlayerObjectBus.stream
			.subscribeOn(Schedulers.io())
			.unsubscribeOn(Schedulers.io())
			.observeOn(AndroidSchedulers.mainThread())
			.subscribe {
				audioPlayerObject = it
				Timber.v("Audio -> audioPlayerObject=${audioPlayerObject}")
				// The adapter is created before connecting so callbacks delivered after
				// connectPlayerView have a list to update.
				initViews()
				audioPlayer.connectPlayerView(TAG, this@AudioPodcastPlaylistActivity)
				initPlayerViews()
				binding.audioRoot.visibility = View.VISIBLE
			}
	}

	override fun onDestroy() {
		super.onDestroy()
		playerDisposable?.dispose()
		// Disconnects with the same TAG used to connect; with touch exploration enabled the player
		// is released as well, not just detached.
		audioPlayer.disconnectPlayerView(TAG)
		if (mDeviceHelper.isTouchExplorationEnabled2(this@AudioPodcastPlaylistActivity)) {
			audioPlayer.release()
		}
	}

	fun initViews() {
		audioPlayerObject?.let {
			Timber.v("Audio -> initViews")
			binding.listHeaderTitle.text = it.title
			binding.listHeaderSubtitle.text = HtmlCompat.fromHtml(it.subtitle ?: "", 0)
			binding.listHeaderSubtitle.movementMethod = LinkMovementMethod.getInstance()

			// A fresh adapter per emission replaces the previous one; a null playlist shows an
			// empty list.
			adapter = AudioListAdapter(true, this, mDateUtil, mDeviceHelper)
			binding.recyclerView.layoutManager = LinearLayoutManager(binding.recyclerView.context)
			binding.recyclerView.adapter = adapter

			adapter?.setData2(it.playListItems ?: emptyList(), binding.recyclerView)
			adapter?.apply {
				onItemInfoListener = { AudioPodcastDetailsActivity.start(this@AudioPodcastPlaylistActivity, it) }
				playlistItemListener.bind(this, audioPlayer)
			}
		}
	}

	/**
	 * Shows the podcast title in the toolbar once the list header has scrolled out of sight.
	 */
	private fun setUpToolbar() {
		binding.appBar.addOnOffsetChangedListener(AppBarLayout.OnOffsetChangedListener { appBarLayout, verticalOffset ->
			val isCollapsed = appBarLayout.totalScrollRange + verticalOffset == 0
			supportActionBar?.title = if (isCollapsed) audioPlayerObject?.title ?: "" else ""
		})
	}

	/**
	 * Shows the minified player when podcast or text-to-speech audio is already running.
	 */
	private fun initPlayerViews() {
		// The first callback adds the bottom margin for the overlay, the second removes the player
		// views and the margin.
		attachMinifiedPlayer(binding.minifiedPlayerContainer,
			Consumer { view: AudioSharedMinifiedView? -> applyAudioVisibility(true) }
		) { applyAudioVisibility(false) }
	}

	override fun onProgressChanged(playlistItemId: String, progressInMillis: Long) {
		Timber.v("Audio -> onProgressSaved $TAG, playlistItemId=$playlistItemId, progressInMillis: $progressInMillis")
		adapter?.updateProgress(playlistItemId, progressInMillis)
	}

	override fun onMetadataChanged(audioPlayerUiState: AudioPlayerController.AudioPlayerUiState) {
		Timber.v("Audio -> onMediaMetadataChange $TAG, audioPlayerUiState=$audioPlayerUiState")
		adapter?.changeCurrentlySelected(audioPlayerUiState)
	}

	/**
	 * Releasing the player is handled like onReleased: the list loses its highlighted item.
	 */
	override fun onPlayerReleased() = onReleased()

	override fun onReleased() {
		Timber.v("Audio -> onPodcastStop $TAG")
		adapter?.clearSelection()
	}

	override fun onUiStateChanged(audioPlayerUiState: AudioPlayerController.AudioPlayerUiState) {
		Timber.v("Audio -> onPlayerConnected $TAG, audioPlayerUiState=$audioPlayerUiState")
		adapter?.changeCurrentlySelected(audioPlayerUiState)
	}

	override fun onIsPlayingChanged(audioPlayerUiState: AudioPlayerController.AudioPlayerUiState) {
		Timber.v("Audio -> onPlaybackStateChanged $TAG, audioPlayerUiState=$audioPlayerUiState")
		adapter?.changeCurrentlySelected(audioPlayerUiState)
	}

	override fun onLoadingChanged(playlistItemId: String, isLoading: Boolean) {
	}

	override fun onOptionsItemSelected(item: MenuItem): Boolean {
		return when (item.itemId) {
			android.R.id.home -> {
				finish()
				return true
			}
			else -> super.onOptionsItemSelected(item)
		}
	}

	override fun onResume() {
		super.onResume()
		// Runs the same attach on every resume, so the margin and minified player follow the
		// player's state when the screen returns.
		attachMinifiedPlayer(binding.minifiedPlayerContainer,
			Consumer { view: AudioSharedMinifiedView? -> applyAudioVisibility(true) }
		) { applyAudioVisibility(false) }
	}

	private fun applyAudioVisibility(isVisible: Boolean) {
		if (isVisible) {
			// The margin equals the overlay height so the overlay does not cover the end of the
			// list.
			binding.audioRoot.setMargins(
				bottom = resources.getDimension(R.dimen.audioplayer_bottomoverlay_height))
		} else {
			binding.minifiedPlayerContainer.removeAllViews()
			binding.audioRoot.setMargins(bottom = 0f)
		}
	}

	private inner class PlaylistItemListener: AudioPodcastController() {
		override fun onItemClick(item: PlaylistItem, playlistItemPosition: Int, audioPlayer: AudioPlayerController) {
			// A different URL in the player means this podcast is not loaded: a running
			// text-to-speech service is stopped first, then the player starts this podcast at the
			// clicked position with the item's saved progress, and the minified player is
			// attached.
			if (audioPlayer.getPodcastUrl() != audioPlayerObject?.podcastUrl) {
				if (AppUtils.isTtsServiceRunning2(this@AudioPodcastPlaylistActivity)) {
					ttsPlayer.releaseService()
				}

				audioPlayer.initializeAudioPlayerObject(audioPlayerObject, playlistItemPosition, item.currentProgress)
				attachMinifiedPlayer(binding.minifiedPlayerContainer,
					{ applyAudioVisibility(true) }
				) { applyAudioVisibility(false) }

			} else {
				// Same podcast already in the player: AudioPodcastController handles the click.
				super.onItemClick(item, playlistItemPosition, audioPlayer)
			}
		}
	}

	companion object {

		val TAG: String = AudioPodcastPlaylistActivity::class.java.simpleName

		/**
		 * The object goes onto the bus before the activity starts; the new instance reads it
		 * through its bus subscription in onCreate.
		 */
		fun start(context: Context, audioPlayerObject: AudioPlayerObject, rxAudioPlayerObjectBus: AudioPlayerBus) {
			rxAudioPlayerObjectBus.send(audioPlayerObject)
			context.startActivity(Intent(context, AudioPodcastPlaylistActivity::class.java))
		}
	}
}
