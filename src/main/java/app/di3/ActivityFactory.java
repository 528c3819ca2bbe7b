/*
 * Supplies the Activity held by an ActivityProvider; get() delegates to the static provide(),
 * which calls getActivity() again on every call.
 */
package app.di3;

import android.app.Activity;
import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class ActivityFactory implements Factory {
  private final ActivityProvider module;

  public ActivityFactory(ActivityProvider module) {
    this.module = module;
  }

  @Override
  public Activity get() {
    return provide(module);
  }

  public static ActivityFactory create(ActivityProvider module) {
    return new ActivityFactory(module);
  }

  /**
   * checkNotNullFromProvides throws NullPointerException when getActivity() returns null, so no
   * caller ever receives null from this factory.
   */
  public static Activity provide(ActivityProvider instance) {
    return Preconditions.checkNotNullFromProvides(instance.getActivity());
  }
}
