/*
 * Forwards an AudioListAdapter's play, pause and action callbacks to overridable handlers that
 * drive a TtsPlayerManager. attachToAdapter must run before the list's taps can reach the player.
 * The controller keeps no state of its own: the player is passed along on every call.
 */
package app.audio.settings

import app.audiolist.AudioListAdapter
import at.apa.pdfwlclient.audio.tts.TtsPlayerManager
import at.apa.pdfwlclient.data.model.PlaylistItem
import timber.log.Timber

open class TtsPlaylistController {

    fun attachToAdapter(audioTtsListAdapter: AudioListAdapter, ttsPlayer: TtsPlayerManager) {
        audioTtsListAdapter.setOnItemPlay { item, position ->
            handleItemClick(item, position, ttsPlayer)
        }
        audioTtsListAdapter.setOnItemPause { item, position ->
            onPlayClick(item, position, ttsPlayer)
        }
        audioTtsListAdapter.setOnItemAction { item, position ->
            onPauseClick(item, position, ttsPlayer)
        }
    }

    /**
     * Tapping an item that is not selected starts it through playItem. Tapping the selected item
     * toggles it, pausing when currentlyPlaying is true and resuming otherwise.
     */
    open fun handleItemClick(item: PlaylistItem, playlistItemPosition: Int, ttsPlayer: TtsPlayerManager) {
        Timber.d("Audio -> handleTtsPlaylistOnItemClick item=$item")
        if (!item.selectedItem) {
            ttsPlayer.playItem(item, true)
        } else {
            if (item.currentlyPlaying) {
                ttsPlayer.pause2()
            } else {
                ttsPlayer.play()
            }
        }
    }

    open fun onPauseClick(item: PlaylistItem, playlistItemPosition: Int, ttsPlayer: TtsPlayerManager) {
        Timber.i("Audio -> onPauseClick item: $item, position: $playlistItemPosition")
        ttsPlayer.pause2()
    }

    open fun onPlayClick(item: PlaylistItem, playlistItemPosition: Int, ttsPlayer: TtsPlayerManager) {
        Timber.i("Audio -> onPlayClick item: $item, position: $playlistItemPosition")
        ttsPlayer.play()
    }

}
