/*
 * Base fragment for the audio playlist screens. It inflates the shared playlist layout and fills
 * the title and list from the subclass's AudioPlayerObject. It then calls the subclass hooks in a
 * fixed order: onPlaylistReady after the adapter has its data, then initViews. The on-screen back
 * button and the system back action both pop the parent fragment manager's back stack. Colors
 * follow the article reader's dark mode, read first from preferences once the view exists and
 * later pushed through onDarkModeChange.
 */
package at.apa.pdfwlclient.ui.audio.player.shared

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import androidx.activity.OnBackPressedCallback
import androidx.activity.addCallback
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import app.audio2.AudioPlaylistBuilder
import app.audiolist.AudioListAdapter
import app.config.PreferencesHelper
import app.ui.binding.AudioPlayerWrapperSharedPlaylistBinding
import app.util.DateUtil
import app.util.DeviceHelper
import at.apa.pdfwlclient.data.model.AudioPlayerObject
import at.apa.pdfwlclient.ui.BaseFragment
import at.apa.pdfwlclient.ui.articlereader.ArticleReaderActivity
import at.apa.pdfwlclient.ui.audio.player.podcast.AudioPodcastPlaylistFragment
import at.apa.pdfwlclient.whitelabel.R
import javax.inject.Inject
import timber.log.Timber

abstract class AudioSharedPlaylistFragment : BaseFragment() {

    companion object {
        private val TAG = AudioSharedPlaylistFragment::class.java.simpleName
    }

    /**
     * True only for AudioPodcastPlaylistFragment and its subclasses; it is passed to the adapter
     * when the adapter is built.
     */
    private val isPodcast get() = this is AudioPodcastPlaylistFragment

    @Inject lateinit var dateUtil: DateUtil
    @Inject lateinit var deviceHelper: DeviceHelper
    @Inject lateinit var preferencesHelper: PreferencesHelper

    @Inject
    lateinit var tracker: AudioPlaylistBuilder

    private lateinit var binding: AudioPlayerWrapperSharedPlaylistBinding
    /**
     * Called twice in setupPlaylist; returning null leaves the title empty and gives the list no
     * rows.
     */
    abstract fun getAudioPlayerObject(): AudioPlayerObject?
    var playlistAdapter: AudioListAdapter? = null

    /**
     * Set in onViewCreated and removed in onDestroyView.
     */
    private var backPressedCallback: OnBackPressedCallback? = null

    abstract fun initViews()

    abstract fun onPlaylistReady()

    abstract fun releaseResources()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The injected lateinit fields must be set before onCreateView uses them; otherwise
        // reading them throws.
        component.inject(this)

        setHasOptionsMenu(false)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = AudioPlayerWrapperSharedPlaylistBinding.inflate(inflater, container, false)

        // setupPlaylist runs before initViews, so subclasses see a non-null playlistAdapter there.
        setupPlaylist()

        initViews()

        return binding.root
    }

    private fun setupPlaylist() {
        val audioPlayerObject = getAudioPlayerObject()
        binding.playlistTitle.text = audioPlayerObject?.title

        // A new adapter is built on each view creation, replacing any earlier one.
        playlistAdapter = AudioListAdapter(isPodcast, requireActivity(), dateUtil, deviceHelper)

        binding.playlistRecycler.apply {
            isNestedScrollingEnabled = true
            layoutManager = LinearLayoutManager(context)
            adapter = playlistAdapter
        }

        // A null object or a null item list both fall back to an empty list.
        playlistAdapter?.setData2(getAudioPlayerObject()?.playListItems ?: emptyList(), binding.playlistRecycler)

        // This hook runs only after the adapter holds its data.
        onPlaylistReady()
    }

    @SuppressLint("NotifyDataSetChanged")
    fun onDarkModeChange(darkMode: Boolean) {
        Timber.d("Audio -> onDarkModeChange $TAG}, darkMode=$darkMode")
        // Only hosts of type ArticleReaderActivity are recolored; other hosts keep the colors the
        // layout inflates with.
        if (requireActivity() is ArticleReaderActivity) {
            if (darkMode) {
                binding.expandedBackground.setBackgroundColor(ContextCompat.getColor(requireContext(), R.color.audio_player_expanded_background_darkmode))
                binding.playlistTitle.setTextColor(ContextCompat.getColor(requireContext(), R.color.audio_player_expanded_playlist_title_darkmode))
                binding.navigationButton.setColorFilter(ContextCompat.getColor(requireContext(), R.color.audio_player_expanded_navigation_button_darkmode))
                binding.playlistRecycler.setBackgroundColor(ContextCompat.getColor(requireContext(), R.color.audio_player_expanded_playlist_background_darkmode))
            } else {
                binding.expandedBackground.setBackgroundColor(ContextCompat.getColor(requireContext(), R.color.audio_player_expanded_background))
                binding.playlistTitle.setTextColor(ContextCompat.getColor(requireContext(), R.color.audio_player_expanded_playlist_title))
                binding.navigationButton.setColorFilter(ContextCompat.getColor(requireContext(), R.color.audio_player_expanded_navigation_button))
                binding.playlistRecycler.setBackgroundColor(ContextCompat.getColor(requireContext(), R.color.audio_player_expanded_playlist_background))
            }

            // Rebinds every row, so visible items redraw after the switch.
            playlistAdapter?.notifyDataSetChanged()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // The subclass is asked to release its resources before the back handler is detached.
        releaseResources()
        backPressedCallback?.remove()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {

        super.onViewCreated(view, savedInstanceState)

        // The inflated layout must contain backButton, because a missing view throws here.
        view.findViewById<ImageButton>(R.id.backButton).setOnClickListener(::onBackButtonClick)

        // The callback is bound to the view lifecycle. While the view is active it takes the
        // system back press and pops the parent's back stack, just as the button does.
        backPressedCallback = requireActivity().onBackPressedDispatcher.addCallback(viewLifecycleOwner) {
            parentFragmentManager.popBackStack()
        }

        // Applies the stored dark mode setting once the binding exists.
        onDarkModeChange(preferencesHelper.isArticleReaderDarkmode())
    }

    private fun onBackButtonClick(view: View) {
        parentFragmentManager.popBackStack()
    }
}
