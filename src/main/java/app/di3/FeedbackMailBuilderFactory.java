/*
 * Supplies FeedbackMailBuilder through AppModule2, whose method for it is named
 * provideContentRepository. get() pulls six dependencies from their providers and hands them to
 * the static provideFeedbackMailBuilder, which forwards them to the module and null-checks the
 * result. The factory caches nothing itself, so how often a builder is created depends on the
 * module method and on whatever wraps this factory.
 */
package app.di3;

import app.config.AppConfig;
import app.config.LoginHelper;
import app.config.PreferencesHelper;
import app.datamanager.DataManager;
import app.util.DateUtil;
import app.util.FeedbackMailBuilder;
import app.util.IssueFiles;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

public final class FeedbackMailBuilderFactory implements Factory<FeedbackMailBuilder> {
  /**
   * Module that owns the construction; the same module object serves every call.
   */
  private final AppModule2 module;

  private final Provider<DataManager> dataManagerProvider;

  private final Provider<DateUtil> dateUtilProvider;

  private final Provider<PreferencesHelper> preferencesHelperProvider;

  private final Provider<IssueFiles> issueFilesProvider;

  private final Provider<AppConfig> appConfigProvider;

  private final Provider<LoginHelper> loginHelperProvider;

  public FeedbackMailBuilderFactory(AppModule2 module, Provider<DataManager> dataManagerProvider,
      Provider<DateUtil> dateUtilProvider, Provider<PreferencesHelper> preferencesHelperProvider,
      Provider<IssueFiles> issueFilesProvider, Provider<AppConfig> appConfigProvider,
      Provider<LoginHelper> loginHelperProvider) {
    this.module = module;
    this.dataManagerProvider = dataManagerProvider;
    this.dateUtilProvider = dateUtilProvider;
    this.preferencesHelperProvider = preferencesHelperProvider;
    this.issueFilesProvider = issueFilesProvider;
    this.appConfigProvider = appConfigProvider;
    this.loginHelperProvider = loginHelperProvider;
  }

  public static FeedbackMailBuilderFactory create(AppModule2 module, Provider<DataManager> dataManagerProvider,
      Provider<DateUtil> dateUtilProvider, Provider<PreferencesHelper> preferencesHelperProvider,
      Provider<IssueFiles> issueFilesProvider, Provider<AppConfig> appConfigProvider,
      Provider<LoginHelper> loginHelperProvider) {
    return new FeedbackMailBuilderFactory(module, dataManagerProvider, dateUtilProvider, preferencesHelperProvider, issueFilesProvider, appConfigProvider, loginHelperProvider);
  }

  public static FeedbackMailBuilder provideFeedbackMailBuilder(AppModule2 instance, DataManager dataManager,
      DateUtil dateUtil, PreferencesHelper preferencesHelper, IssueFiles issueFiles,
      AppConfig appConfig, LoginHelper loginHelper) {
    // The arguments pass through in the order they were received. Preconditions throws
    // NullPointerException if the module returns null.
    return Preconditions.checkNotNullFromProvides(instance.provideContentRepository(dataManager, dateUtil, preferencesHelper, issueFiles, appConfig, loginHelper));
  }

  @Override
  public FeedbackMailBuilder get() {
    // All six providers are invoked on every get(), in the order DataManager, DateUtil,
    // PreferencesHelper, IssueFiles, AppConfig, LoginHelper.
    return provideFeedbackMailBuilder(module, dataManagerProvider.get(), dateUtilProvider.get(), preferencesHelperProvider.get(), issueFilesProvider.get(), appConfigProvider.get(), loginHelperProvider.get());
  }
}
