package app.di3;

import android.app.Activity;

public final class ActivityFactory implements d7.b_2 {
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

  public static Activity provide(ActivityProvider instance) {
    // Returns whatever activity the ActivityProvider holds at the moment of each call.
    return d7.d_2.d(instance.getActivity());
  }
}
