/*
 * Produces an IssueContentParser through AppModule2.provideIssueReader, which combines a
 * DataManager, a DeviceHelper, a DateUtil, three Rx buses (issue readable, page ready, section
 * ready) and an IssueXmlParser. The constructor stores the seven providers untouched. On each
 * call, get() resolves every one of them in that order and passes the values to the static
 * provideProcessor, which null-checks the parser before returning it. The field names do not
 * describe their types, so use the Provider type parameter to trace which value goes where.
 */
package app.di3;

import app.datamanager.DataManager;
import app.issue.IssueContentParser;
import app.issue.IssueXmlParser;
import app.rxbus.RxIssueReadableBus;
import app.rxbus.RxPageReadyBus;
import app.rxbus.RxSectionReadyBus;
import app.util.DateUtil;
import app.util.DeviceHelper;
import dagger.internal.Preconditions;
import javax.inject.Provider;
import dagger.internal.Factory;

public final class ProcessorFactory2 implements Factory<IssueContentParser> {
  private final AppModule2 module;

  /**
   * Supplies the DataManager, the first argument after the module.
   */
  private final Provider<DataManager> configProvider;

  /**
   * Supplies the DeviceHelper.
   */
  private final Provider<DeviceHelper> sessionProvider;

  /**
   * Supplies the DateUtil.
   */
  private final Provider<DateUtil> keyProvider;

  /**
   * Supplies the RxIssueReadableBus.
   */
  private final Provider<RxIssueReadableBus> handlerProvider;

  /**
   * Supplies the RxPageReadyBus.
   */
  private final Provider<RxPageReadyBus> listenerProvider;

  /**
   * Supplies the RxSectionReadyBus, the type RxSectionReadyBusFactory in this package builds.
   */
  private final Provider<RxSectionReadyBus> filterProvider;

  /**
   * Supplies the IssueXmlParser, the last argument to provideIssueReader.
   */
  private final Provider<IssueXmlParser> observerProvider;

  public ProcessorFactory2(AppModule2 module, Provider<DataManager> configProvider,
      Provider<DeviceHelper> sessionProvider, Provider<DateUtil> keyProvider,
      Provider<RxIssueReadableBus> handlerProvider, Provider<RxPageReadyBus> listenerProvider,
      Provider<RxSectionReadyBus> filterProvider, Provider<IssueXmlParser> observerProvider) {
    this.module = module;
    this.configProvider = configProvider;
    this.sessionProvider = sessionProvider;
    this.keyProvider = keyProvider;
    this.handlerProvider = handlerProvider;
    this.listenerProvider = listenerProvider;
    this.filterProvider = filterProvider;
    this.observerProvider = observerProvider;
  }

  public static ProcessorFactory2 create(AppModule2 module, Provider<DataManager> configProvider,
      Provider<DeviceHelper> sessionProvider, Provider<DateUtil> keyProvider,
      Provider<RxIssueReadableBus> handlerProvider, Provider<RxPageReadyBus> listenerProvider,
      Provider<RxSectionReadyBus> filterProvider, Provider<IssueXmlParser> observerProvider) {
    return new ProcessorFactory2(module, configProvider, sessionProvider, keyProvider, handlerProvider, listenerProvider, filterProvider, observerProvider);
  }

  public static IssueContentParser provideProcessor(AppModule2 module, DataManager dataManager,
      DeviceHelper deviceHelper, DateUtil dateUtil, RxIssueReadableBus rxIssueReadableBus,
      RxPageReadyBus rxPageReadyBus, RxSectionReadyBus rxSectionReadyBus,
      IssueXmlParser issueXmlParser) {
    return Preconditions.checkNotNullFromProvides(module.provideIssueReader(dataManager, deviceHelper, dateUtil, rxIssueReadableBus, rxPageReadyBus, rxSectionReadyBus, issueXmlParser));
  }

  @Override
  public IssueContentParser get() {
    return provideProcessor(module, configProvider.get(), sessionProvider.get(), keyProvider.get(), handlerProvider.get(), listenerProvider.get(), filterProvider.get(), observerProvider.get());
  }
}
