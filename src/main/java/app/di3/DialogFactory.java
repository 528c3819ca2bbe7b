/*
 * Each get() resolves an Activity, an IssueOpenManager2, an AudioPlaylistBuilder and an
 * AudioPlayerBus from its four providers, in that order. It passes them with the
 * DialogFragmentProvider to the static provideDialog. The result is checked for null before it
 * leaves the factory, so consumers get either a handler or a NullPointerException.
 */
package app.di3;

import android.app.Activity;
import app.audio.bus.AudioPlayerBus;
import app.audio2.AudioPlaylistBuilder;
import dagger.internal.Preconditions;
import issue.open.IssueOpenActivityHandler;
import issue.open.IssueOpenManager2;
import javax.inject.Provider;
import dagger.internal.Factory;

/**
 * Produces an IssueOpenActivityHandler from DialogFragmentProvider.provideIssueOpener. The names view,
 * presenter and callback label an IssueOpenManager2, an AudioPlaylistBuilder and an
 * AudioPlayerBus.
 */
public final class DialogFactory implements Factory<IssueOpenActivityHandler> {
  private final DialogFragmentProvider component;

  /**
   * Supplies the Activity that is passed first to provideIssueOpener. This factory reads it on
   * each get() and does not cache it.
   */
  private final Provider<Activity> activityProvider;

  private final Provider<IssueOpenManager2> viewProvider;

  private final Provider<AudioPlaylistBuilder> presenterProvider;

  private final Provider<AudioPlayerBus> callbackProvider;

  public DialogFactory(DialogFragmentProvider component, Provider<Activity> activityProvider,
      Provider<IssueOpenManager2> viewProvider,
      Provider<AudioPlaylistBuilder> presenterProvider, Provider<AudioPlayerBus> callbackProvider) {
    this.component = component;
    this.activityProvider = activityProvider;
    this.viewProvider = viewProvider;
    this.presenterProvider = presenterProvider;
    this.callbackProvider = callbackProvider;
  }

  public static DialogFactory create(DialogFragmentProvider component,
      Provider<Activity> activityProvider, Provider<IssueOpenManager2> viewProvider,
      Provider<AudioPlaylistBuilder> presenterProvider,
      Provider<AudioPlayerBus> callbackProvider) {
    return new DialogFactory(component, activityProvider, viewProvider, presenterProvider, callbackProvider);
  }

  /**
   * The parameter order is the order provideIssueOpener takes. Code that already holds the four
   * objects can call this without the providers.
   */
  public static IssueOpenActivityHandler provideDialog(DialogFragmentProvider component, Activity activity,
      IssueOpenManager2 view, AudioPlaylistBuilder presenter, AudioPlayerBus callback) {
    return Preconditions.checkNotNullFromProvides(component.provideIssueOpener(activity, view, presenter, callback));
  }

  @Override
  public IssueOpenActivityHandler get() {
    return provideDialog(component, activityProvider.get(), viewProvider.get(), presenterProvider.get(), callbackProvider.get());
  }
}
