/*
 * Supplies the InternetStatusBus returned by RxBusModule.provideRxNotificationBus; with no
 * providers to read, get() only calls the module and null-checks the result, throwing
 * NullPointerException on null.
 */
package app.di3;

import app.audio.bus.InternetStatusBus;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class PrimaryResultFactory implements Factory {
  private final RxBusModule component;

  public PrimaryResultFactory(RxBusModule component) {
    this.component = component;
  }

  public static PrimaryResultFactory create(RxBusModule component) {
    return new PrimaryResultFactory(component);
  }

  public static InternetStatusBus providePrimaryResult(RxBusModule instance) {
    return Preconditions.checkNotNullFromProvides(instance.provideRxNotificationBus());
  }

  @Override
  public InternetStatusBus get() {
    return providePrimaryResult(component);
  }
}
