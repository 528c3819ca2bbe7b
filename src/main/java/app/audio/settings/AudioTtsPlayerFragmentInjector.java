/*
 * Assigns the given TtsPlayerManager to the AudioTTSPlayerFragment's ttsPlayer field; the
 * reference is stored unchecked.
 */
package app.audio.settings;

import at.apa.pdfwlclient.audio.tts.TtsPlayerManager;
import at.apa.pdfwlclient.ui.audio.player.tts.AudioTTSPlayerFragment;

public abstract class AudioTtsPlayerFragmentInjector {
   public static void injectTtsEngine(AudioTTSPlayerFragment instance, TtsPlayerManager ttsEngine) {
      instance.ttsPlayer = ttsEngine;
   }
}
