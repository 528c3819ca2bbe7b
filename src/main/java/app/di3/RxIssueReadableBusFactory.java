/*
 * Supplies RxIssueReadableBus by calling RxBusModule.provideRxIssueReadableBus on each get();
 * IssueDownloaderFactory takes this type as one of its inputs. A null result throws
 * NullPointerException.
 */
package app.di3;

import app.rxbus.RxIssueReadableBus;
import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class RxIssueReadableBusFactory implements Factory<RxIssueReadableBus> {
  private final RxBusModule component;

  public RxIssueReadableBusFactory(RxBusModule component) {
    this.component = component;
  }

  public static RxIssueReadableBusFactory create(RxBusModule component) {
    return new RxIssueReadableBusFactory(component);
  }

  public static RxIssueReadableBus provideRxIssueReadableBus(RxBusModule instance) {
    return Preconditions.checkNotNullFromProvides(instance.provideRxIssueReadableBus());
  }

  @Override
  public RxIssueReadableBus get() {
    return provideRxIssueReadableBus(component);
  }
}
