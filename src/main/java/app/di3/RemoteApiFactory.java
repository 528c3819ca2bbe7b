/*
 * Supplies the RemoteLogRetrofitHelper from AppModule.provideRemoteLogRetrofitHelper, the type
 * RemoteLogApiServiceFactory consumes; get() takes no inputs and throws NullPointerException if
 * the module returns null.
 */
package app.di3;

import at.apa.pdfwlclient.data.remote.RemoteLogRetrofitHelper;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class RemoteApiFactory implements Factory {
  private final AppModule module;

  public RemoteApiFactory(AppModule module) {
    this.module = module;
  }

  public static RemoteApiFactory create(AppModule module) {
    return new RemoteApiFactory(module);
  }

  public static RemoteLogRetrofitHelper provideRemoteApi(AppModule instance) {
    return Preconditions.checkNotNullFromProvides(instance.provideRemoteLogRetrofitHelper());
  }

  @Override
  public RemoteLogRetrofitHelper get() {
    return provideRemoteApi(module);
  }
}
