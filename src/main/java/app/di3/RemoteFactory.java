/*
 * Supplies a MaintenanceRetrofitHelper from AppModule.provideMaintenanceRetrofitHelper.
 * MaintenanceServiceFactory takes this type through a provider.
 */
package app.di3;

import at.apa.pdfwlclient.data.remote.MaintenanceRetrofitHelper;
import dagger.internal.Preconditions;
import dagger.internal.Factory;

public final class RemoteFactory implements Factory<MaintenanceRetrofitHelper> {
  private final AppModule module;

  public RemoteFactory(AppModule module) {
    this.module = module;
  }

  public static RemoteFactory create(AppModule module) {
    return new RemoteFactory(module);
  }

  /**
   * Takes no inputs beyond the module; the result is null-checked and returned without change.
   */
  public static MaintenanceRetrofitHelper provideRemote(AppModule module) {
    return Preconditions.checkNotNullFromProvides(module.provideMaintenanceRetrofitHelper());
  }

  @Override
  public MaintenanceRetrofitHelper get() {
    return provideRemote(module);
  }
}
