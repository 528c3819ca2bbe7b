/*
 * Supplies MaintenanceBus by calling RxBusModule.provideRxMaintenanceBus on each get(), with no
 * other inputs. Dagger's check throws NullPointerException if the module returns null.
 */
package app.di3;

import app.audio.bus.MaintenanceBus;
import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class MaintenanceBusFactory implements Factory<MaintenanceBus> {
  private final RxBusModule component;

  public MaintenanceBusFactory(RxBusModule component) {
    this.component = component;
  }

  public static MaintenanceBusFactory create(RxBusModule component) {
    return new MaintenanceBusFactory(component);
  }

  public static MaintenanceBus provideMaintenanceBus(RxBusModule instance) {
    return Preconditions.checkNotNullFromProvides(instance.provideRxMaintenanceBus());
  }

  @Override
  public MaintenanceBus get() {
    return provideMaintenanceBus(component);
  }
}
