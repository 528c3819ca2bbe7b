/*
 * Stores the given TtsPlayerManager in the AudioTTSMinifiedView's ttsPlayer field, overwriting any
 * value set before.
 */
package app.audio.settings;

import at.apa.pdfwlclient.audio.tts.TtsPlayerManager;
import at.apa.pdfwlclient.ui.audio.player.tts.AudioTTSMinifiedView;

public abstract class AudioTtsMinifiedViewInjector {
   public static void injectTtsEngine(AudioTTSMinifiedView instance, TtsPlayerManager ttsEngine) {
      instance.ttsPlayer = ttsEngine;
   }
}
