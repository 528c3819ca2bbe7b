/*
 * Assigns the given TtsPlayerManager to the AudioTTSPlaylistFragment's ttsPlayer field, storing
 * null too if null is passed.
 */
package app.audio.settings;

import at.apa.pdfwlclient.audio.tts.TtsPlayerManager;
import at.apa.pdfwlclient.ui.audio.player.tts.AudioTTSPlaylistFragment;

public abstract class AudioTtsPlaylistFragmentInjector {
   public static void injectTtsEngine(AudioTTSPlaylistFragment instance, TtsPlayerManager ttsEngine) {
      instance.ttsPlayer = ttsEngine;
   }
}
