/*
 * Supplies the DownloadProgressBus binding from RxBusModule by calling the module's
 * provideRxIssueUpdateBus method on each get(). It throws NullPointerException if that method
 * returns null.
 */
package app.di3;

import app.rxbus.DownloadProgressBus;
import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class DownloadProgressBusFactory implements Factory<DownloadProgressBus> {
  private final RxBusModule component;

  public DownloadProgressBusFactory(RxBusModule component) {
    this.component = component;
  }

  public static DownloadProgressBusFactory create(RxBusModule component) {
    return new DownloadProgressBusFactory(component);
  }

  public static DownloadProgressBus provideDownloadProgressBus(RxBusModule instance) {
    return Preconditions.checkNotNullFromProvides(instance.provideRxIssueUpdateBus());
  }

  @Override
  public DownloadProgressBus get() {
    return provideDownloadProgressBus(component);
  }
}
