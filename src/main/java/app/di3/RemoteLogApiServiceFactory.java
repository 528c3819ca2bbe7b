/*
 * Supplies a RemoteLogApiService by passing a RemoteLogRetrofitHelper and a DatabaseHelper to
 * AppModule.provideRemoteLogApiService. Both come from raw providers read on every get(); the
 * helper is the type RemoteApiFactory produces. A null result raises NullPointerException.
 */
package app.di3;

import at.apa.pdfwlclient.data.remote.RemoteLogApiService;
import at.apa.pdfwlclient.data.remote.RemoteLogRetrofitHelper;

import app.config.DatabaseHelper;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class RemoteLogApiServiceFactory implements Factory {
  private final AppModule module;

  /**
   * Cast to RemoteLogRetrofitHelper, the first module argument.
   */
  private final Provider clientProvider;

  /**
   * Cast to DatabaseHelper, the second module argument, whatever the field's name suggests.
   */
  private final Provider configProvider;

  public RemoteLogApiServiceFactory(AppModule module, Provider clientProvider, Provider configProvider) {
    this.module = module;
    this.clientProvider = clientProvider;
    this.configProvider = configProvider;
  }

  public static RemoteLogApiServiceFactory create(AppModule module, Provider clientProvider, Provider configProvider) {
    return new RemoteLogApiServiceFactory(module, clientProvider, configProvider);
  }

  public static RemoteLogApiService provideRemoteLogApiService(AppModule instance, RemoteLogRetrofitHelper remoteLogRetrofitHelper, DatabaseHelper transform) {
    return Preconditions.checkNotNullFromProvides(instance.provideRemoteLogApiService(remoteLogRetrofitHelper, transform));
  }

  @Override
  public RemoteLogApiService get() {
    return provideRemoteLogApiService(module, (RemoteLogRetrofitHelper) clientProvider.get(), (DatabaseHelper) configProvider.get());
  }
}
