package app.di3;

import android.app.Activity;
import app.audio.bus.AudioPlayerBus;
import app.audio2.AudioPlaylistBuilder;
import d7.d_2;
import issue.open.IssueOpenHandler;
import issue.open.IssueOpenManager2;
import ta.a_2;

/**
 * Produces an IssueOpenHandler from DialogFragmentProvider.provideIssueOpener. The names view,
 * presenter and callback label an IssueOpenManager2, an AudioPlaylistBuilder and an
 * AudioPlayerBus.
 */
public final class DialogFactory implements d7.b_2<IssueOpenHandler> {
  private final DialogFragmentProvider component;

  private final a_2<Activity> activityProvider;

  private final a_2<IssueOpenManager2> viewProvider;

  private final a_2<AudioPlaylistBuilder> presenterProvider;

  private final a_2<AudioPlayerBus> callbackProvider;

  public DialogFactory(DialogFragmentProvider component, a_2<Activity> activityProvider,
      a_2<IssueOpenManager2> viewProvider,
      a_2<AudioPlaylistBuilder> presenterProvider, a_2<AudioPlayerBus> callbackProvider) {
    this.component = component;
    this.activityProvider = activityProvider;
    this.viewProvider = viewProvider;
    this.presenterProvider = presenterProvider;
    this.callbackProvider = callbackProvider;
  }

  public static DialogFactory create(DialogFragmentProvider component,
      a_2<Activity> activityProvider, a_2<IssueOpenManager2> viewProvider,
      a_2<AudioPlaylistBuilder> presenterProvider,
      a_2<AudioPlayerBus> callbackProvider) {
    return new DialogFactory(component, activityProvider, viewProvider, presenterProvider, callbackProvider);
  }

  public static IssueOpenHandler provideDialog(DialogFragmentProvider component, Activity activity,
      IssueOpenManager2 view, AudioPlaylistBuilder presenter, AudioPlayerBus callback) {
    // Arguments must follow the order of provideIssueOpener. The four types differ, so a swap is a
    // compile error.
    return d_2.d(component.provideIssueOpener(activity, view, presenter, callback));
  }

  @Override
  public IssueOpenHandler get() {
    return provideDialog(component, activityProvider.get(), viewProvider.get(), presenterProvider.get(), callbackProvider.get());
  }
}
