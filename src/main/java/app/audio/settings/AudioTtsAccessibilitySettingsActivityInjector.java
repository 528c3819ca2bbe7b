/*
 * Hands an AudioTTSAccessibilitySettingsActivity three dependencies by plain field writes:
 * DeviceHelper into settingsHelper, PreferencesHelper into preferencesHelper and TtsPlayerManager
 * into ttsPlayer. Each method sets one field, so no call order is needed, and a repeated call
 * overwrites the earlier value.
 */
package app.audio.settings;

import app.config.PreferencesHelper;
import app.util.DeviceHelper;

import at.apa.pdfwlclient.audio.tts.TtsPlayerManager;
import at.apa.pdfwlclient.ui.audio.player.tts.AudioTTSAccessibilitySettingsActivity;

public abstract class AudioTtsAccessibilitySettingsActivityInjector {
   public static void injectSettings(AudioTTSAccessibilitySettingsActivity instance, DeviceHelper settings) {
      instance.settingsHelper = settings;
   }

   public static void injectTtsConfig(AudioTTSAccessibilitySettingsActivity instance, PreferencesHelper ttsConfig) {
      instance.preferencesHelper = ttsConfig;
   }

   public static void injectTtsEngine(AudioTTSAccessibilitySettingsActivity instance, TtsPlayerManager ttsEngine) {
      instance.ttsPlayer = ttsEngine;
   }
}
