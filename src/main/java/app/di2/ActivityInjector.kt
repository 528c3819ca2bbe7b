/*
 * Declares the activity-level Dagger subcomponent that fills the injected members of activities
 * and a few views, using bindings from ActivityProvider and the parent graph. A caller obtains an
 * instance from AppComponent.createActivityInjector, then passes itself to the method for its
 * exact type. Every type here has two equivalent entry points, a named injectX method and an
 * inject overload, so either call style works. Injected fields stay unset until such a call runs,
 * so the call must come before the first read of any of them.
 */
package app.di2

import at.apa.pdfwlclient.pdfreader.PDFReaderActivity
import at.apa.pdfwlclient.pdfreader.pdfreadernavigation.PDFReaderNavigationView
import at.apa.pdfwlclient.ui.LocationActivity
import at.apa.pdfwlclient.ui.abocode.AboCodeActivity
import at.apa.pdfwlclient.ui.articlereader.ArticleReaderActivity
import at.apa.pdfwlclient.ui.audio.AudioPodcastDetailsActivity
import at.apa.pdfwlclient.ui.audio.AudioPodcastPlaylistActivity
import at.apa.pdfwlclient.ui.audio.AudioTTSPlaylistActivity
import at.apa.pdfwlclient.ui.audio.player.podcast.AudioPodcastMinifiedView
import at.apa.pdfwlclient.ui.audio.player.shared.AudioSharedMinifiedView
import at.apa.pdfwlclient.ui.audio.player.tts.AudioTTSAccessibilitySettingsActivity
import at.apa.pdfwlclient.ui.audio.player.tts.AudioTTSAccessibilityView
import at.apa.pdfwlclient.ui.audio.player.tts.AudioTTSMinifiedView
import at.apa.pdfwlclient.ui.authentification.jalsano.JalsaNoActivity
import at.apa.pdfwlclient.ui.authentification.webauth.AuthActivity
import at.apa.pdfwlclient.ui.debuginfoscreen.DebugInfoScreenActivity
import at.apa.pdfwlclient.ui.fenlatro.FenlaTroActivity
import at.apa.pdfwlclient.ui.inappwebview.InAppWebViewActivity
import at.apa.pdfwlclient.ui.inappwebview.WeekliActivity
import at.apa.pdfwlclient.ui.main.MainActivity
import at.apa.pdfwlclient.ui.main.accessibility.AccessibilityIssueActivity
import at.apa.pdfwlclient.ui.onboarding.OnboardingActivity
import at.apa.pdfwlclient.ui.regions.RegionsActivity
import at.apa.pdfwlclient.ui.search.SearchActivity
import at.apa.pdfwlclient.ui.settings.PreferenceActivity
import at.apa.pdfwlclient.ui.slideshow.SlideshowActivity
import at.apa.pdfwlclient.ui.splash.SplashActivity
import at.apa.pdfwlclient.ui.video.VideoActivity
import at.apa.pdfwlclient.util.dev.NotificationTestActivity
import app.di3.ActivityProvider
import app.di3.PerActivity
import dagger.Subcomponent

@PerActivity
@Subcomponent(modules = [ActivityProvider::class])
interface ActivityInjector {

    fun injectMainActivity(mainActivity: MainActivity)
    /**
     * The overload is chosen by the argument's static type, so a MainActivity held in a plain
     * Activity variable matches no inject overload and does not compile.
     */
    fun inject(mainActivity: MainActivity)
    fun injectOnboardingActivity(onboardingActivity: OnboardingActivity)
    fun inject(onboardingActivity: OnboardingActivity)
    fun injectLocationActivity(locationActivity: LocationActivity)
    fun inject(locationActivity: LocationActivity)
    fun injectSplashActivity(splashActivity: SplashActivity)
    fun inject(splashActivity: SplashActivity)
    fun injectAuthActivity(authActivity: AuthActivity)
    fun inject(authActivity: AuthActivity)
    fun injectJalsaNoActivity(jalsaNoActivity: JalsaNoActivity)
    fun inject(jalsaNoActivity: JalsaNoActivity)

    fun injectAccessibilityIssueActivity(accessibilityIssueActivity: AccessibilityIssueActivity)
    fun inject(accessibilityIssueActivity: AccessibilityIssueActivity)

    fun injectInAppWebViewActivity(inAppWebViewActivity: InAppWebViewActivity)
    fun inject(inAppWebViewActivity: InAppWebViewActivity)
    fun injectNotificationTestActivity(notificationTestActivity: NotificationTestActivity)
    fun inject(notificationTestActivity: NotificationTestActivity)
    fun injectDebugInfoScreenActivity(debugInfoScreenActivity: DebugInfoScreenActivity)
    fun inject(debugInfoScreenActivity: DebugInfoScreenActivity)

    fun injectPreferenceActivity(settingsActivity: PreferenceActivity)
    fun inject(settingsActivity: PreferenceActivity)
    fun injectPDFReaderActivity(pdfReaderActivity: PDFReaderActivity)
    fun inject(pdfReaderActivity: PDFReaderActivity)
    fun injectPDFReaderNavigationView(pdfReaderNavigationView: PDFReaderNavigationView)
    fun inject(pdfReaderNavigationView: PDFReaderNavigationView)
    fun injectFenlaTroActivity(fenlaTroActivity: FenlaTroActivity)
    fun inject(fenlaTroActivity: FenlaTroActivity)

    fun injectRegionsActivity(regionsActivity: RegionsActivity)
    fun inject(regionsActivity: RegionsActivity)

    fun injectArticleReaderActivity(articleReaderActivity: ArticleReaderActivity)
    fun inject(articleReaderActivity: ArticleReaderActivity)

    /**
     * Members injection follows the declared parameter type, so a subclass passed here gets only
     * the injected members of this class and its ancestors, not its own.
     */
    fun injectAudioPodcastPlaylistActivity(audioPodcastActivity: AudioPodcastPlaylistActivity)
    fun inject(audioPodcastActivity: AudioPodcastPlaylistActivity)
    fun injectAudioPodcastDetailsActivity(audioPodcastDetailsActivity: AudioPodcastDetailsActivity)
    fun inject(audioPodcastDetailsActivity: AudioPodcastDetailsActivity)
    /**
     * This minified view, like the TTS and shared minified views below, has no method in
     * FragmentInjector, so it can only be injected with an activity-level injector.
     */
    fun injectAudioPodcastMinifiedView(audioPodcastMinifiedView: AudioPodcastMinifiedView)
    fun inject(audioPodcastMinifiedView: AudioPodcastMinifiedView)

    fun injectAudioTTSPlaylistActivity(audioTTSPlaylistActivity: AudioTTSPlaylistActivity)
    fun inject(audioTTSPlaylistActivity: AudioTTSPlaylistActivity)
    fun injectAudioTTSMinifiedView(audioTtsMinifiedView: AudioTTSMinifiedView)
    fun inject(audioTtsMinifiedView: AudioTTSMinifiedView)
    fun injectAudioTTSAccessibilityView(audioTTSAccessibilityView: AudioTTSAccessibilityView)
    fun inject(audioTTSAccessibilityView: AudioTTSAccessibilityView)
    fun injectAudioTTSAccessibilitySettingsActivity(accessibilitySettingsActivity: AudioTTSAccessibilitySettingsActivity)
    fun inject(accessibilitySettingsActivity: AudioTTSAccessibilitySettingsActivity)

    fun injectVideoActivity(videoActivity: VideoActivity)
    fun inject(videoActivity: VideoActivity)

    fun injectSearchActivity(searchActivity: SearchActivity)
    fun inject(searchActivity: SearchActivity)
    fun injectSlideshowActivity(slideshowActivity: SlideshowActivity)
    fun inject(slideshowActivity: SlideshowActivity)
    fun injectAboCodeActivity(aboCodeActivity: AboCodeActivity)
    fun inject(aboCodeActivity: AboCodeActivity)

    /**
     * Calling either method twice reinjects every field: scoped objects come back identical from
     * the same injector, and unscoped ones are built anew.
     */
    fun injectAudioSharedMinifiedView(basePlayerCollapsedOverlayView: AudioSharedMinifiedView)
    fun inject(basePlayerCollapsedOverlayView: AudioSharedMinifiedView)

    /**
     * A new activity type needs a method here, and its dependencies bound in ActivityProvider or
     * an ancestor, before it can be injected.
     */
    fun injectWeekliActivity(weekliActivity: WeekliActivity)
    fun inject(weekliActivity: WeekliActivity)
}
