package app.audio

import at.apa.pdfwlclient.data.model.PlaylistItem
import app.audiolist.AudioListAdapter
import app.audio2.AudioPlayerController
import timber.log.Timber

/**
 * Bridge between the podcast list and the audio player.
 */
open class AudioPodcastController {
    /**
     * Wire list callbacks to playback actions.
     */
    fun bind(audioPodcastListAdapter: AudioListAdapter, audioPlayer: AudioPlayerController) {
        audioPodcastListAdapter.run {
            // Play taps go through onItemClick, which also seeks when the tapped item is not the
            // selected one.
            setOnItemPlay { item, playlistItemPosition -> onItemClick(item, playlistItemPosition, audioPlayer) }
            setOnItemPause { item, playlistItemPosition -> onPlayClick(item, playlistItemPosition, audioPlayer) }
            setOnItemAction { item, playlistItemPosition -> onPauseClick(item, playlistItemPosition, audioPlayer) }
        }
    }

    /**
     * Handle user taps from the list. A non-selected item jumps to that position first,
     * then the play/pause state is applied.
     */
    open fun onItemClick(item: PlaylistItem, playlistItemPosition: Int, audioPlayer: AudioPlayerController) {
        // Seek before toggling so play or pause acts on the tapped item, resuming from its stored
        // progress.
        if (!item.selectedItem) audioPlayer.seekToPlaylistPosition2(playlistItemPosition, item.currentProgress)
        // A playing item is paused; any other item starts playing.
        if (item.currentlyPlaying) audioPlayer.pause3() else audioPlayer.play2()
    }

    /**
     * Pause playback.
     */
    open fun onPauseClick(item: PlaylistItem, playlistItemPosition: Int, audioPlayer: AudioPlayerController) {
        // The log records the item and position, even though only the player state changes.
        Timber.d("Audio -> onPauseClick item: $item, position: $playlistItemPosition")
        audioPlayer.pause3()
    }

    /**
     * Start playback.
     */
    open fun onPlayClick(item: PlaylistItem, playlistItemPosition: Int, audioPlayer: AudioPlayerController) {
        Timber.d("Audio -> onPlayClick item: $item, position: $playlistItemPosition")
        audioPlayer.play2()
    }
}
