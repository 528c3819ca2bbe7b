package app.di3;

import androidx.fragment.app.Fragment;
import d7.d_2;

/**
 * Returns the Fragment exposed by DialogFragmentProvider.provideFragment. No Fragment is
 * constructed here.
 */
public final class FragmentFactory implements d7.b_2<Fragment> {
  private final DialogFragmentProvider component;

  public FragmentFactory(DialogFragmentProvider component) {
    this.component = component;
  }

  public static FragmentFactory create(DialogFragmentProvider component) {
    return new FragmentFactory(component);
  }

  public static Fragment provideFragment(DialogFragmentProvider component) {
    return d_2.d(component.provideFragment());
  }

  @Override
  public Fragment get() {
    return provideFragment(component);
  }
}
