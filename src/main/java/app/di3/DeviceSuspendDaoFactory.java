package app.di3;

import android.content.Context;
import app.dao.DeviceSuspendDao;
import d7.d_2;
import ta.a_2;

/**
 * Supplies a DeviceSuspendDao from AppModule. No instance is kept here, so every get() asks the
 * module again.
 */
public final class DeviceSuspendDaoFactory implements d7.b_2<DeviceSuspendDao> {
  private final AppModule module;

  private final a_2<Context> contextProvider;

  public DeviceSuspendDaoFactory(AppModule module, a_2<Context> contextProvider) {
    this.module = module;
    this.contextProvider = contextProvider;
  }

  public static DeviceSuspendDaoFactory create(AppModule module, a_2<Context> contextProvider) {
    return new DeviceSuspendDaoFactory(module, contextProvider);
  }

  public static DeviceSuspendDao provideDeviceSuspendDao(AppModule module, Context context) {
    // The DAO comes from provideDeviceConfigDao. Its result goes through d_2.d before it is
    // returned.
    return d_2.d(module.provideDeviceConfigDao(context));
  }

  @Override
  public DeviceSuspendDao get() {
    return provideDeviceSuspendDao(module, contextProvider.get());
  }
}
