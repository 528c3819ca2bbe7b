package app.di3;

import android.view.LayoutInflater;
import d7.d_2;

/**
 * Returns the LayoutInflater exposed by DialogFragmentProvider.provideLayoutInflater. This class
 * builds none itself.
 */
public final class LayoutInflaterFactory implements d7.b_2<LayoutInflater> {
  private final DialogFragmentProvider component;

  public LayoutInflaterFactory(DialogFragmentProvider component) {
    this.component = component;
  }

  public static LayoutInflaterFactory create(DialogFragmentProvider component) {
    return new LayoutInflaterFactory(component);
  }

  public static LayoutInflater provideLayoutInflater(DialogFragmentProvider component) {
    return d_2.d(component.provideLayoutInflater());
  }

  @Override
  public LayoutInflater get() {
    return provideLayoutInflater(component);
  }
}
