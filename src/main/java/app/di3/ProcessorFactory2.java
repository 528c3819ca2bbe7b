package app.di3;

import app.datamanager.DataManager;
import app.issue.IssueContentParser;
import app.issue.IssueXmlParser;
import app.rxbus.RxIssueReadableBus;
import app.rxbus.RxPageReadyBus;
import app.rxbus.RxSectionReadyBus;
import app.util.DateUtil;
import app.util.DeviceHelper;
import d7.d_2;
import ta.a_2;

/**
 * Builds an IssueContentParser through AppModule2.provideIssueReader. The field names do not
 * describe the providers; their type parameters do.
 */
public final class ProcessorFactory2 implements d7.b_2<IssueContentParser> {
  private final AppModule2 module;

  private final a_2<DataManager> configProvider;

  private final a_2<DeviceHelper> sessionProvider;

  private final a_2<DateUtil> keyProvider;

  private final a_2<RxIssueReadableBus> handlerProvider;

  private final a_2<RxPageReadyBus> listenerProvider;

  private final a_2<RxSectionReadyBus> filterProvider;

  private final a_2<IssueXmlParser> observerProvider;

  public ProcessorFactory2(AppModule2 module, a_2<DataManager> configProvider,
      a_2<DeviceHelper> sessionProvider, a_2<DateUtil> keyProvider,
      a_2<RxIssueReadableBus> handlerProvider, a_2<RxPageReadyBus> listenerProvider,
      a_2<RxSectionReadyBus> filterProvider, a_2<IssueXmlParser> observerProvider) {
    this.module = module;
    this.configProvider = configProvider;
    this.sessionProvider = sessionProvider;
    this.keyProvider = keyProvider;
    this.handlerProvider = handlerProvider;
    this.listenerProvider = listenerProvider;
    this.filterProvider = filterProvider;
    this.observerProvider = observerProvider;
  }

  public static ProcessorFactory2 create(AppModule2 module, a_2<DataManager> configProvider,
      a_2<DeviceHelper> sessionProvider, a_2<DateUtil> keyProvider,
      a_2<RxIssueReadableBus> handlerProvider, a_2<RxPageReadyBus> listenerProvider,
      a_2<RxSectionReadyBus> filterProvider, a_2<IssueXmlParser> observerProvider) {
    return new ProcessorFactory2(module, configProvider, sessionProvider, keyProvider, handlerProvider, listenerProvider, filterProvider, observerProvider);
  }

  /**
   * Parameters follow the order of provideIssueReader. All seven dependency types differ, so a
   * misordered call does not compile.
   */
  public static IssueContentParser provideProcessor(AppModule2 module, DataManager dataManager,
      DeviceHelper deviceHelper, DateUtil dateUtil, RxIssueReadableBus rxIssueReadableBus,
      RxPageReadyBus rxPageReadyBus, RxSectionReadyBus rxSectionReadyBus,
      IssueXmlParser issueXmlParser) {
    return d_2.d(module.provideIssueReader(dataManager, deviceHelper, dateUtil, rxIssueReadableBus, rxPageReadyBus, rxSectionReadyBus, issueXmlParser));
  }

  @Override
  public IssueContentParser get() {
    // All seven providers are queried on every call. Nothing is stored between calls.
    return provideProcessor(module, configProvider.get(), sessionProvider.get(), keyProvider.get(), handlerProvider.get(), listenerProvider.get(), filterProvider.get(), observerProvider.get());
  }
}
