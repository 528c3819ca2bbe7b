package app.di3;

import android.app.Activity;
import d7.d_2;

/**
 * Returns the Activity held by DialogFragmentProvider through getActivity(). This class constructs
 * no Activity itself.
 */
public final class ActivityFactory2 implements d7.b_2<Activity> {
  private final DialogFragmentProvider component;

  public ActivityFactory2(DialogFragmentProvider component) {
    this.component = component;
  }

  public static ActivityFactory2 create(DialogFragmentProvider component) {
    return new ActivityFactory2(component);
  }

  public static Activity provideActivity(DialogFragmentProvider component) {
    return d_2.d(component.getActivity());
  }

  @Override
  public Activity get() {
    return provideActivity(component);
  }
}
