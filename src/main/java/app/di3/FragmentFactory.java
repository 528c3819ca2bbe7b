/*
 * Supplies the androidx Fragment that DialogFragmentProvider.provideFragment returns, with no
 * other dependencies.
 */
package app.di3;

import androidx.fragment.app.Fragment;
import dagger.internal.Preconditions;
import dagger.internal.Factory;

public final class FragmentFactory implements Factory<Fragment> {
  private final DialogFragmentProvider component;

  public FragmentFactory(DialogFragmentProvider component) {
    this.component = component;
  }

  public static FragmentFactory create(DialogFragmentProvider component) {
    return new FragmentFactory(component);
  }

  /**
   * Calls the component on every invocation and throws NullPointerException rather than return
   * null when no Fragment comes back.
   */
  public static Fragment provideFragment(DialogFragmentProvider component) {
    return Preconditions.checkNotNullFromProvides(component.provideFragment());
  }

  @Override
  public Fragment get() {
    return provideFragment(component);
  }
}
