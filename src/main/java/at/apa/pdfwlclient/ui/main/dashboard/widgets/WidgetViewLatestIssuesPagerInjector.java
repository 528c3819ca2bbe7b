/*
 * Stores a WidgetFactory into the issueItemAdapterFactory field of a WidgetViewLatestIssuesPager,
 * replacing any earlier value.
 */
package at.apa.pdfwlclient.ui.main.dashboard.widgets;

import app.widgets.WidgetFactory;

public abstract class WidgetViewLatestIssuesPagerInjector {

    public static void injectAdapter(WidgetViewLatestIssuesPager widgetViewLatestIssuesPager, WidgetFactory widgetFactory) {
        widgetViewLatestIssuesPager.issueItemAdapterFactory = widgetFactory;
    }
}
