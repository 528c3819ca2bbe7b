/*
 * Supplies the LayoutInflater that DialogFragmentProvider gives. It asks the component again on
 * every get() and never caches the inflater in this factory.
 */
package app.di3;

import android.view.LayoutInflater;
import dagger.internal.Preconditions;
import dagger.internal.Factory;

public final class LayoutInflaterFactory implements Factory<LayoutInflater> {
  private final DialogFragmentProvider component;

  public LayoutInflaterFactory(DialogFragmentProvider component) {
    this.component = component;
  }

  public static LayoutInflaterFactory create(DialogFragmentProvider component) {
    return new LayoutInflaterFactory(component);
  }

  /**
   * Throws NullPointerException rather than return null if the component gives back no inflater.
   */
  public static LayoutInflater provideLayoutInflater(DialogFragmentProvider component) {
    return Preconditions.checkNotNullFromProvides(component.provideLayoutInflater());
  }

  @Override
  public LayoutInflater get() {
    return provideLayoutInflater(component);
  }
}
