/*
 * Stores a WidgetFactory into the issueItemAdapterFactory field of a WidgetViewLatestIssuesList,
 * replacing any earlier value.
 */
package at.apa.pdfwlclient.ui.main.dashboard.widgets;

import app.widgets.WidgetFactory;

public abstract class WidgetViewLatestIssuesListInjector {

    public static void injectAdapter(WidgetViewLatestIssuesList widgetViewLatestIssuesList, WidgetFactory widgetFactory) {
        widgetViewLatestIssuesList.issueItemAdapterFactory = widgetFactory;
    }
}
