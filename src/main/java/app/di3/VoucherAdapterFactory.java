package app.di3;

import android.content.Context;
import app.util.DateUtil;
import d7.d_2;
import ta.a_2;
import app.voucher.VoucherAdapter;

/**
 * Yields a VoucherAdapter from FragmentModule.provideReadingTimeTracker. It uses a Context and the
 * DateUtil that handlerProvider supplies.
 */
public final class VoucherAdapterFactory implements d7.b_2<VoucherAdapter> {
  private final FragmentModule module;

  private final a_2<Context> contextProvider;

  private final a_2<DateUtil> handlerProvider;

  public VoucherAdapterFactory(FragmentModule module, a_2<Context> contextProvider,
      a_2<DateUtil> handlerProvider) {
    this.module = module;
    this.contextProvider = contextProvider;
    this.handlerProvider = handlerProvider;
  }

  public static VoucherAdapterFactory create(FragmentModule module, a_2<Context> contextProvider,
      a_2<DateUtil> handlerProvider) {
    return new VoucherAdapterFactory(module, contextProvider, handlerProvider);
  }

  public static VoucherAdapter provideVoucherAdapter(FragmentModule module, Context context,
      DateUtil dateUtil) {
    return d_2.d(module.provideReadingTimeTracker(context, dateUtil));
  }

  @Override
  public VoucherAdapter get() {
    // Both providers are read on each get(), and nothing is cached here.
    return provideVoucherAdapter(module, contextProvider.get(), handlerProvider.get());
  }
}
