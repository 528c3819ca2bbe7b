/*
 * Supplies a DeviceSuspendDao built from a Context. get() pulls the Context from its provider on
 * every call and leaves the module call and the null check to the static method.
 */
package app.di3;

import android.content.Context;
import app.dao.DeviceSuspendDao;
import dagger.internal.Preconditions;
import javax.inject.Provider;
import dagger.internal.Factory;

public final class DeviceSuspendDaoFactory implements Factory<DeviceSuspendDao> {
  private final AppModule module;

  private final Provider<Context> contextProvider;

  public DeviceSuspendDaoFactory(AppModule module, Provider<Context> contextProvider) {
    this.module = module;
    this.contextProvider = contextProvider;
  }

  public static DeviceSuspendDaoFactory create(AppModule module, Provider<Context> contextProvider) {
    return new DeviceSuspendDaoFactory(module, contextProvider);
  }

  /**
   * If the module method returns null, this throws NullPointerException rather than hand null to
   * whoever asked for the DAO.
   */
  public static DeviceSuspendDao provideDeviceSuspendDao(AppModule module, Context context) {
    // The DAO comes from provideDeviceConfigDao. Its result goes through Preconditions.d before it is
    // returned.
    return Preconditions.checkNotNullFromProvides(module.provideDeviceConfigDao(context));
  }

  @Override
  public DeviceSuspendDao get() {
    return provideDeviceSuspendDao(module, contextProvider.get());
  }
}
