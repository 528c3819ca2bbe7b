/*
 * Supplies DeviceDao by passing a Context from its provider into AppModule.provideDeviceDao and
 * null-checking the result.
 */
package app.di3;

import android.content.Context;

import app.dao.DeviceDao;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

public final class DeviceDaoFactory implements Factory<DeviceDao> {
  private final AppModule module;

  private final Provider<Context> contextProvider;

  public DeviceDaoFactory(AppModule module, Provider<Context> contextProvider) {
    this.module = module;
    this.contextProvider = contextProvider;
  }

  public static DeviceDaoFactory create(AppModule module, Provider<Context> contextProvider) {
    return new DeviceDaoFactory(module, contextProvider);
  }

  public static DeviceDao provideDeviceDao(AppModule instance, Context context) {
    return Preconditions.checkNotNullFromProvides(instance.provideDeviceDao(context));
  }

  @Override
  public DeviceDao get() {
    // The Context provider is queried on every call, so each DeviceDao request goes through the
    // module method again; this class keeps no instance.
    return provideDeviceDao(module, contextProvider.get());
  }
}
