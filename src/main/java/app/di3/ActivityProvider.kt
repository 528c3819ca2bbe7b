/*
 * Dagger module built around one Activity, passed in at construction, that exposes it as Activity
 * and, under the @ActivityContext qualifier, as Context. The other providers build reader, menu
 * and issue-opening helpers from that context and shared services. Every provider except
 * provideContext carries @PerActivity, so within the component using this module each of those
 * objects is created once and then shared. provideContext is unscoped, but it returns the same
 * held activity on every call.
 */
package app.di3

import android.app.Activity
import android.content.Context
import app.audio.bus.AudioPlayerBus
import app.audio2.AudioPlaylistBuilder
import app.config.AppConfig
import app.config.PreferencesHelper
import app.reader.ArticleWebViewClient
import app.stats.StatsManager
import app.util.UrlHelper
import app.util.ViewUtils
import at.apa.pdfwlclient.ui.articlereader.ArticleReaderPopupMenu
import at.apa.pdfwlclient.ui.articlereader.ContentDrawerMenu
import at.apa.pdfwlclient.util.articlereader.SynchronousJavascriptInterface
import dagger.Module
import dagger.Provides
import issue.open.IssueOpenActivityHandler
import issue.open.IssueOpenManager2

/**
 * The activity reference is held by this module for as long as the module itself is kept by its
 * component.
 */
@Module
class ActivityProvider(private val activity: Activity) {

    @Provides
    @PerActivity
    fun getActivity(): Activity {
        return activity
    }

    /**
     * Despite its name, this returns an ArticleWebViewClient; because of the per-activity scope,
     * every class in the component that injects it shares the one client.
     */
    @Provides
    @PerActivity
    fun provideDrawerPresenter(@ActivityContext context: Context, preferencesHelper: PreferencesHelper, statsManager: StatsManager, urlHelper: UrlHelper): ArticleWebViewClient {
        return ArticleWebViewClient(context, preferencesHelper, statsManager, urlHelper)
    }

    @Provides
    @PerActivity
    fun provideContentDrawerMenu(@ActivityContext context: Context, viewUtils: ViewUtils, statsManager: StatsManager, preferencesHelper: PreferencesHelper): ContentDrawerMenu {
        return ContentDrawerMenu(context, viewUtils, statsManager, preferencesHelper)
    }

    @Provides
    @PerActivity
    fun provideIssueOpener(activity: Activity, audioPlayerHelper: AudioPlaylistBuilder, rxAudioPlayerObjectBus: AudioPlayerBus, issueOpenManager: IssueOpenManager2): IssueOpenActivityHandler {
        // The manager is passed second here, unlike the parameter order above, to match the
        // IssueOpenActivityHandler constructor.
        return IssueOpenActivityHandler(activity, issueOpenManager, audioPlayerHelper, rxAudioPlayerObjectBus)
    }

    /**
     * The AppConfig dependency is named assetsHelper here and is passed straight through as the
     * popup menu's third constructor argument.
     */
    @Provides
    @PerActivity
    fun provideArticleReader(@ActivityContext context: Context, viewUtils: ViewUtils, assetsHelper: AppConfig): ArticleReaderPopupMenu {
        return ArticleReaderPopupMenu(context, viewUtils, assetsHelper)
    }

    /**
     * There are no dependencies, so the scope annotation is the only thing that makes all
     * consumers in the activity share one interface object.
     */
    @Provides
    @PerActivity
    fun provideJavascriptInterface() : SynchronousJavascriptInterface{
        return SynchronousJavascriptInterface()
    }

    @Provides
    @ActivityContext
    fun provideContext() : Context {
        return activity
    }
}
