/*
 * Hands out the Activity that DialogFragmentProvider.getActivity returns, checked for null, each
 * time get() is called.
 */
package app.di3;

import android.app.Activity;
import dagger.internal.Preconditions;
import dagger.internal.Factory;

public final class ActivityFactory2 implements Factory<Activity> {
  private final DialogFragmentProvider component;

  public ActivityFactory2(DialogFragmentProvider component) {
    this.component = component;
  }

  public static ActivityFactory2 create(DialogFragmentProvider component) {
    return new ActivityFactory2(component);
  }

  /**
   * Takes no providers, because the Activity comes straight from the component; get() yields
   * whatever the component returns at that moment.
   */
  public static Activity provideActivity(DialogFragmentProvider component) {
    return Preconditions.checkNotNullFromProvides(component.getActivity());
  }

  @Override
  public Activity get() {
    return provideActivity(component);
  }
}
