/*
 * Provides static setters that fill nine fields of a WidgetViewTopArticle with data, date,
 * preference, issue-opening and bus collaborators. Each setter writes exactly one field, so the
 * calls are independent and may come in any order. Calling one again replaces the stored
 * reference, and a null argument is stored unchanged.
 */
package at.apa.pdfwlclient.ui.main.dashboard.widgets;

import app.audio.bus.IssueDeletedBus;
import app.audio.bus.IssueResponseBus;
import app.audio.bus.RefreshDashboardBus;
import app.config.PreferencesHelper;
import app.datamanager.DataManager;
import issue.open.IssueOpenActivityHandler;
import issue.open.IssueOpenManager2;
import app.rxbus.RxIssueReadableBus;
import app.util.DateUtil;

public abstract class WidgetViewTopArticleInjector {

    public static void injectNavigator(WidgetViewTopArticle widgetViewTopArticle, DataManager dataManager) {
        widgetViewTopArticle.dataManager = dataManager;
    }

    /**
     * The DateUtil is kept in dateUtil.
     */
    public static void injectReceiver(WidgetViewTopArticle widgetViewTopArticle, DateUtil dateUtil) {
        widgetViewTopArticle.dateUtil = dateUtil;
    }

    /**
     * IssueOpenActivityHandler and IssueOpenManager2 are two separate dependencies, kept in
     * issueOpenActivityHandler and issueOpenManager.
     */
    public static void injectLoader(WidgetViewTopArticle widgetViewTopArticle, IssueOpenActivityHandler issueOpenHandler) {
        widgetViewTopArticle.issueOpenActivityHandler = issueOpenHandler;
    }

    /**
     * The IssueOpenManager2 goes into the field issueOpenManager, separate from the
     * issueOpenActivityHandler set just above.
     */
    public static void injectMapper(WidgetViewTopArticle widgetViewTopArticle, IssueOpenManager2 issueOpenManager2) {
        widgetViewTopArticle.issueOpenManager = issueOpenManager2;
    }

    /**
     * On this widget the PreferencesHelper field is named prefsHelper, not preferencesHelper as on
     * the other dashboard widgets. Code reading it must use that name.
     */
    public static void injectStore(WidgetViewTopArticle widgetViewTopArticle, PreferencesHelper preferencesHelper) {
        widgetViewTopArticle.prefsHelper = preferencesHelper;
    }

    public static void injectHandler(WidgetViewTopArticle widgetViewTopArticle, RxIssueReadableBus rxIssueReadableBus) {
        widgetViewTopArticle.rxIssueReadableBus = rxIssueReadableBus;
    }

    public static void injectCache(WidgetViewTopArticle widgetViewTopArticle, IssueResponseBus issueResponseBus) {
        widgetViewTopArticle.rxIssueResponseBus = issueResponseBus;
    }

    public static void injectSource(WidgetViewTopArticle widgetViewTopArticle, RefreshDashboardBus refreshDashboardBus) {
        widgetViewTopArticle.rxRefreshDashboardWidgetBus = refreshDashboardBus;
    }

    /**
     * The IssueDeletedBus is stored in rxSendIssueDeletedStatusBus, one of the three bus fields
     * this class sets alongside rxIssueResponseBus and rxRefreshDashboardWidgetBus.
     */
    public static void injectConfig(WidgetViewTopArticle widgetViewTopArticle, IssueDeletedBus issueDeletedBus) {
        widgetViewTopArticle.rxSendIssueDeletedStatusBus = issueDeletedBus;
    }
}
