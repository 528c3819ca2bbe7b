/*
 * Writes three dependencies into an AudioTTSSettingsFragment: DeviceHelper into settings,
 * PreferencesHelper into preferencesHelper and TtsPlayerManager into ttsPlayer. The methods are
 * independent, may be called in any order, and each assigns its argument unchecked.
 */
package app.audio.settings;

import app.config.PreferencesHelper;
import app.util.DeviceHelper;

import at.apa.pdfwlclient.audio.tts.TtsPlayerManager;
import at.apa.pdfwlclient.ui.audio.player.tts.AudioTTSSettingsFragment;

public abstract class AudioTtsSettingsFragmentInjector {
   /**
    * The target field here is settings, whereas the activity injector writes settingsHelper.
    */
   public static void injectSettings(AudioTTSSettingsFragment instance, DeviceHelper settings) {
      instance.settings = settings;
   }

   public static void injectTtsConfig(AudioTTSSettingsFragment instance, PreferencesHelper ttsConfig) {
      instance.preferencesHelper = ttsConfig;
   }

   public static void injectTtsEngine(AudioTTSSettingsFragment instance, TtsPlayerManager ttsEngine) {
      instance.ttsPlayer = ttsEngine;
   }
}
