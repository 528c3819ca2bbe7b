/*
 * Supplies SynchronousJavascriptInterface by calling ActivityProvider.provideJavascriptInterface,
 * which takes no arguments, so this factory needs no providers at all. Each get() repeats the
 * module call, and a null result throws NullPointerException.
 */
package app.di3;

import at.apa.pdfwlclient.util.articlereader.SynchronousJavascriptInterface;
import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class JavascriptInterfaceFactory implements Factory<SynchronousJavascriptInterface> {
  private final ActivityProvider module;

  public JavascriptInterfaceFactory(ActivityProvider module) {
    this.module = module;
  }

  public static JavascriptInterfaceFactory create(ActivityProvider module) {
    return new JavascriptInterfaceFactory(module);
  }

  public static SynchronousJavascriptInterface provideJavascriptInterface(ActivityProvider instance) {
    return Preconditions.checkNotNullFromProvides(instance.provideJavascriptInterface());
  }

  @Override
  public SynchronousJavascriptInterface get() {
    return provideJavascriptInterface(module);
  }
}
