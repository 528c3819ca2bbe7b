/*
 * Stores the given TtsPlayerManager in the AudioTTSAccessibilityView's ttsPlayer field, as passed
 * and with no null check.
 */
package app.audio.settings;

import at.apa.pdfwlclient.audio.tts.TtsPlayerManager;
import at.apa.pdfwlclient.ui.audio.player.tts.AudioTTSAccessibilityView;

public abstract class AudioTtsAccessibilityViewInjector {
   public static void injectTtsEngine(AudioTTSAccessibilityView instance, TtsPlayerManager ttsEngine) {
      instance.ttsPlayer = ttsEngine;
   }
}
