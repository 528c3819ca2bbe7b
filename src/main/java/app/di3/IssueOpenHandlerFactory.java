/*
 * Supplies IssueOpenActivityHandler by passing an Activity, an AudioPlaylistBuilder, an
 * AudioPlayerBus and an IssueOpenManager2 into ActivityProvider.provideIssueOpener. The static
 * provideIssueOpenHandler is the one place where the module is called, and it throws
 * NullPointerException if the module returns null. create and the constructor take the same five
 * arguments in the same order.
 */
package app.di3;

import android.app.Activity;

import app.audio.bus.AudioPlayerBus;
import app.audio2.AudioPlaylistBuilder;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import issue.open.IssueOpenActivityHandler;
import issue.open.IssueOpenManager2;
import javax.inject.Provider;

/**
 * Supplies IssueOpenActivityHandler from ActivityProvider. The Activity, playlist builder, player bus and
 * IssueOpenManager2 are fetched on every get(). Each call builds on whatever Activity the provider
 * returns at that moment.
 */
public final class IssueOpenHandlerFactory implements Factory<IssueOpenActivityHandler> {
  private final ActivityProvider module;

  /**
   * Asks for an android.app.Activity, whereas ArticleReaderFactory and ContentDrawerMenuFactory
   * take a Context from the same module type.
   */
  private final Provider<Activity> activityProvider;

  private final Provider<AudioPlaylistBuilder> audioPlaylistBuilderProvider;

  private final Provider<AudioPlayerBus> audioPlayerBusProvider;

  /**
   * Supplies the IssueOpenManager2 binding, a type that IssueOpenManager2Factory also produces.
   */
  private final Provider<IssueOpenManager2> issueOpenManagerProvider;

  public IssueOpenHandlerFactory(ActivityProvider module, Provider<Activity> activityProvider,
      Provider<AudioPlaylistBuilder> audioPlaylistBuilderProvider, Provider<AudioPlayerBus> audioPlayerBusProvider,
      Provider<IssueOpenManager2> issueOpenManagerProvider) {
    this.module = module;
    this.activityProvider = activityProvider;
    this.audioPlaylistBuilderProvider = audioPlaylistBuilderProvider;
    this.audioPlayerBusProvider = audioPlayerBusProvider;
    this.issueOpenManagerProvider = issueOpenManagerProvider;
  }

  public static IssueOpenHandlerFactory create(ActivityProvider module,
      Provider<Activity> activityProvider, Provider<AudioPlaylistBuilder> audioPlaylistBuilderProvider,
      Provider<AudioPlayerBus> audioPlayerBusProvider, Provider<IssueOpenManager2> issueOpenManagerProvider) {
    return new IssueOpenHandlerFactory(module, activityProvider, audioPlaylistBuilderProvider, audioPlayerBusProvider, issueOpenManagerProvider);
  }

  public static IssueOpenActivityHandler provideIssueOpenHandler(ActivityProvider instance, Activity activity,
      AudioPlaylistBuilder audioPlaylistBuilder, AudioPlayerBus audioPlayerBus,
      IssueOpenManager2 issueOpenManager2) {
    return Preconditions.checkNotNullFromProvides(instance.provideIssueOpener(activity, audioPlaylistBuilder, audioPlayerBus, issueOpenManager2));
  }

  @Override
  public IssueOpenActivityHandler get() {
    // The Activity is fetched first, then the builder, the bus and the manager, all fresh on each
    // call.
    return provideIssueOpenHandler(module, activityProvider.get(), audioPlaylistBuilderProvider.get(), audioPlayerBusProvider.get(), issueOpenManagerProvider.get());
  }
}
