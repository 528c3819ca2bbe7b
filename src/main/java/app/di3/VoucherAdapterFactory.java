/*
 * Builds a VoucherAdapter from FragmentModule rather than AppModule. On each get() it fetches a
 * Context and then a DateUtil from its two providers.
 */
package app.di3;

import android.content.Context;
import app.util.DateUtil;
import dagger.internal.Preconditions;
import javax.inject.Provider;
import app.voucher.VoucherAdapter;
import dagger.internal.Factory;

public final class VoucherAdapterFactory implements Factory<VoucherAdapter> {
  private final FragmentModule module;

  private final Provider<Context> contextProvider;

  /**
   * Supplies the DateUtil, whatever the field name suggests.
   */
  private final Provider<DateUtil> handlerProvider;

  public VoucherAdapterFactory(FragmentModule module, Provider<Context> contextProvider,
      Provider<DateUtil> handlerProvider) {
    this.module = module;
    this.contextProvider = contextProvider;
    this.handlerProvider = handlerProvider;
  }

  public static VoucherAdapterFactory create(FragmentModule module, Provider<Context> contextProvider,
      Provider<DateUtil> handlerProvider) {
    return new VoucherAdapterFactory(module, contextProvider, handlerProvider);
  }

  /**
   * The module method called is provideReadingTimeTracker. Its result is null-checked and handed
   * back as the VoucherAdapter.
   */
  public static VoucherAdapter provideVoucherAdapter(FragmentModule module, Context context,
      DateUtil dateUtil) {
    return Preconditions.checkNotNullFromProvides(module.provideReadingTimeTracker(context, dateUtil));
  }

  @Override
  public VoucherAdapter get() {
    return provideVoucherAdapter(module, contextProvider.get(), handlerProvider.get());
  }
}
