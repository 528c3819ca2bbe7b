/*
 * Declares the fragment-level Dagger subcomponent that fills the injected members of fragments and
 * dashboard widget views, using FragmentModule and the parent graph. A caller gets it from
 * AppComponent.createFragmentInjector with a FragmentModule instance, then passes the fragment or
 * widget to the method for its exact type. Most fragments have both a named method and an
 * equivalent inject overload, but PreferenceFragment and the widget views have only the named
 * form. Each call must come before the first read of an injected field.
 */
package app.di2

import at.apa.pdfwlclient.ui.abocode.AboCodeFragment
import at.apa.pdfwlclient.ui.audio.player.podcast.AudioPodcastPlayerFragment
import at.apa.pdfwlclient.ui.audio.player.podcast.AudioPodcastPlaylistFragment
import at.apa.pdfwlclient.ui.audio.player.shared.AudioSharedPlayerFragment
import at.apa.pdfwlclient.ui.audio.player.shared.AudioSharedPlaylistFragment
import at.apa.pdfwlclient.ui.audio.player.shared.AudioSharedWrapperFragment
import at.apa.pdfwlclient.ui.audio.player.tts.AudioTTSPlayerFragment
import at.apa.pdfwlclient.ui.audio.player.tts.AudioTTSPlaylistFragment
import at.apa.pdfwlclient.ui.audio.player.tts.AudioTTSSettingsFragment
import at.apa.pdfwlclient.ui.authentification.appauth.AppAuthFragment
import at.apa.pdfwlclient.ui.authentification.jalsano.LoginFragment
import at.apa.pdfwlclient.ui.authentification.jalsano.JalsaNoFragment
import at.apa.pdfwlclient.ui.fenlatro.FenlaTroFragment
import at.apa.pdfwlclient.ui.main.accessibility.AccessibilityShelfFragment
import at.apa.pdfwlclient.ui.main.dashboard.DashboardFragment
import at.apa.pdfwlclient.ui.main.dashboard.widgets.WidgetViewAction
import at.apa.pdfwlclient.ui.main.dashboard.widgets.WidgetViewLatestIssuesList
import at.apa.pdfwlclient.ui.main.dashboard.widgets.WidgetViewLatestIssuesPager
import at.apa.pdfwlclient.ui.main.dashboard.widgets.WidgetViewOfflineAction
import at.apa.pdfwlclient.ui.main.dashboard.widgets.WidgetViewPodcast
import at.apa.pdfwlclient.ui.main.dashboard.widgets.WidgetViewRssFeed
import at.apa.pdfwlclient.ui.main.dashboard.widgets.WidgetViewTopArticle
import at.apa.pdfwlclient.ui.main.dashboard.widgets.WidgetViewVideoCast
import at.apa.pdfwlclient.ui.main.dashboard.widgets.WidgetViewWebView
import at.apa.pdfwlclient.ui.main.livecontent.LiveContentFragment
import at.apa.pdfwlclient.ui.main.livecontent.LiveContentWebViewFragment
import at.apa.pdfwlclient.ui.main.multishelf.MultiShelfFragment
import at.apa.pdfwlclient.ui.main.newsticker.NewsTickerFragment
import at.apa.pdfwlclient.ui.main.newsticker.NewsTickerItemFragment
import at.apa.pdfwlclient.ui.main.personal.PersonalFragment
import at.apa.pdfwlclient.ui.main.personal.bookmarks.BookmarksFragment
import at.apa.pdfwlclient.ui.main.personal.zalnolor.ZalnoLorFragment
import at.apa.pdfwlclient.ui.onboarding.abocode.OnboardingAboCodeFragment
import at.apa.pdfwlclient.ui.onboarding.login.OnboardingLoginFragment
import at.apa.pdfwlclient.ui.onboarding.privacy.OnboardingPrivacyFragment
import at.apa.pdfwlclient.ui.onboarding.regions.OnboardingRegionsFragment
import at.apa.pdfwlclient.ui.onboarding.version.OnboardingVersionFragment
import at.apa.pdfwlclient.ui.onboarding.welcome.OnboardingWelcomeFragment
import at.apa.pdfwlclient.ui.regions.RegionsFragment
import at.apa.pdfwlclient.ui.settings.PreferenceFragment
import app.di3.FragmentModule
import app.di3.FragmentScope
import dagger.Subcomponent

@FragmentScope
@Subcomponent(modules = [FragmentModule::class])
interface FragmentInjector {
    fun injectJalsaNoFragment(jalsaNoFragment: JalsaNoFragment)
    /**
     * The overload is picked at compile time, so a JalsaNoFragment held in a Fragment variable
     * must be cast before it can be passed here.
     */
    fun inject(jalsaNoFragment: JalsaNoFragment)
    fun injectLoginFragment(loginFragment: LoginFragment)
    fun inject(loginFragment: LoginFragment)
    fun injectRegionsFragment(regionsFragment: RegionsFragment)
    fun inject(regionsFragment: RegionsFragment)
    fun injectAppAuthFragment(appAuthFragment: AppAuthFragment)
    fun inject(appAuthFragment: AppAuthFragment)
    fun injectDashboardFragment(dashboardFragment: DashboardFragment)
    fun inject(dashboardFragment: DashboardFragment)
    fun injectLiveContentFragment(liveContentFragment: LiveContentFragment)
    fun inject(liveContentFragment: LiveContentFragment)
    fun injectLiveContentWebViewFragment(liveContentWebViewFragment: LiveContentWebViewFragment)
    fun inject(liveContentWebViewFragment: LiveContentWebViewFragment)
    fun injectNewsTickerItemFragment(newsTickerItemFragment: NewsTickerItemFragment)
    fun inject(newsTickerItemFragment: NewsTickerItemFragment)
    fun injectNewsTickerFragment(newsTickerFragment: NewsTickerFragment)
    fun inject(newsTickerFragment: NewsTickerFragment)
    fun injectPersonalFragment(personalFragment: PersonalFragment)
    fun inject(personalFragment: PersonalFragment)
    fun injectBookmarksFragment(bookmarksFragment: BookmarksFragment)
    fun inject(bookmarksFragment: BookmarksFragment)
    fun injectZalnoLorFragment(zalnoLorFragment: ZalnoLorFragment)
    fun inject(zalnoLorFragment: ZalnoLorFragment)
    fun injectFenlaTroFragment(fenlaTroFragment: FenlaTroFragment)
    fun inject(fenlaTroFragment: FenlaTroFragment)
    /**
     * A call written as inject(preferenceFragment) matches no overload and fails to compile, so
     * callers must use this exact name.
     */
    fun injectPreferenceFragment(preferenceFragment: PreferenceFragment)
    fun injectMultiShelfFragment(multishelfFragment: MultiShelfFragment)
    fun inject(multishelfFragment: MultiShelfFragment)
    fun injectAccessibilityShelfFragment(accessibilityShelfFragment: AccessibilityShelfFragment)
    fun inject(accessibilityShelfFragment: AccessibilityShelfFragment)
    /**
     * Members injection follows the declared parameter type, so a subclass passed to the method
     * for its base class has only the base class's fields filled.
     */
    fun injectAudioSharedPlayerFragment(audioSharedPlayerFragment: AudioSharedPlayerFragment)
    fun inject(audioSharedPlayerFragment: AudioSharedPlayerFragment)
    fun injectAudioSharedWrapperFragment(audioSharedWrapperFragment: AudioSharedWrapperFragment)
    fun inject(audioSharedWrapperFragment: AudioSharedWrapperFragment)
    fun injectAudioSharedPlaylistFragment(audioSharedPlaylistFragment: AudioSharedPlaylistFragment)
    fun inject(audioSharedPlaylistFragment: AudioSharedPlaylistFragment)
    fun injectAudioPodcastPlaylistFragment(audioPodcastPlaylistFragment: AudioPodcastPlaylistFragment)
    fun inject(audioPodcastPlaylistFragment: AudioPodcastPlaylistFragment)
    fun injectAudioPodcastPlayerFragment(audioPodcastPlayerFragment: AudioPodcastPlayerFragment)
    fun inject(audioPodcastPlayerFragment: AudioPodcastPlayerFragment)
    fun injectAudioTTSPlaylistFragment(audioTTSPlaylistFragment: AudioTTSPlaylistFragment)
    fun inject(audioTTSPlaylistFragment: AudioTTSPlaylistFragment)
    fun injectAudioTTSSettingsFragment(audioTTSSettingsFragment: AudioTTSSettingsFragment)
    fun inject(audioTTSSettingsFragment: AudioTTSSettingsFragment)
    fun injectAudioTTSPlayerFragment(audioTTSPlayerFragment: AudioTTSPlayerFragment)
    fun inject(audioTTSPlayerFragment: AudioTTSPlayerFragment)
    /**
     * Injecting the same fragment again overwrites every field; scoped objects stay identical only
     * while the same FragmentInjector is reused, and unscoped ones are rebuilt.
     */
    fun injectOnboardingWelcomeFragment(onboardingWelcomeFragment: OnboardingWelcomeFragment)
    fun inject(onboardingWelcomeFragment: OnboardingWelcomeFragment)
    fun injectOnboardingAboCodeFragment(onboardingAboCodeFragment: OnboardingAboCodeFragment)
    fun inject(onboardingAboCodeFragment: OnboardingAboCodeFragment)
    fun injectOnboardingLoginFragment(onboardingLoginFragment: OnboardingLoginFragment)
    fun inject(onboardingLoginFragment: OnboardingLoginFragment)
    fun injectOnboardingPrivacyFragment(onboardingPrivacyFragment: OnboardingPrivacyFragment)
    fun inject(onboardingPrivacyFragment: OnboardingPrivacyFragment)
    fun injectOnboardingRegionsFragment(onboardingRegionsFragment: OnboardingRegionsFragment)
    fun inject(onboardingRegionsFragment: OnboardingRegionsFragment)
    fun injectOnboardingVersionFragment(onboardingVersionFragment: OnboardingVersionFragment)
    fun inject(onboardingVersionFragment: OnboardingVersionFragment)
    fun injectAboCodeFragment(aboCodeFragment: AboCodeFragment)
    fun inject(aboCodeFragment: AboCodeFragment)

    // Widgets
    fun injectWidgetViewTopArticle(widgetViewTopArticle: WidgetViewTopArticle)
    fun injectWidgetViewPodcast(widgetView: WidgetViewPodcast)
    fun injectWidgetViewAction(widgetView: WidgetViewAction)
    fun injectWidgetViewRssFeed(widgetView: WidgetViewRssFeed)
    fun injectWidgetViewVideoCast(widgetViewVideoCast: WidgetViewVideoCast)
    fun injectWidgetViewWebView(widgetView: WidgetViewWebView)
    fun injectWidgetViewLatestIssuesList(widgetView: WidgetViewLatestIssuesList)
    fun injectWidgetViewLatestIssuesPager(widgetView: WidgetViewLatestIssuesPager)
    /**
     * A new widget or fragment type needs a method here, and Dagger then checks at build time that
     * its injected members are bound in FragmentModule or an ancestor.
     */
    fun injectWidgetViewOfflineAction(widgetView: WidgetViewOfflineAction)

}
