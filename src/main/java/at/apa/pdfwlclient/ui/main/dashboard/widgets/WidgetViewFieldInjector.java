/*
 * Stores an AuthFlowLauncher, a PremiumContentChecker and an InternetStatusBus into separate
 * fields of a WidgetView. Each call overwrites its field, and none depends on another.
 */
package at.apa.pdfwlclient.ui.main.dashboard.widgets;

import app.audio.bus.InternetStatusBus;
import app.datamanager.AuthFlowLauncher;
import premium.PremiumContentChecker;

public abstract class WidgetViewFieldInjector {

    public static void injectHandler(WidgetView widgetView, AuthFlowLauncher authFlowLauncher) {
        widgetView.authViewManager = authFlowLauncher;
    }

    public static void injectCallback(WidgetView widgetView, PremiumContentChecker premiumContentChecker) {
        widgetView.paidContentManager = premiumContentChecker;
    }

    public static void injectFormatter(WidgetView widgetView, InternetStatusBus internetStatusBus) {
        widgetView.rxConnectionBus = internetStatusBus;
    }
}
