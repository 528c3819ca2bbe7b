/*
 * Static helpers that write dependencies straight into fields of a DashboardFragment, one field
 * per method, with no checks. Each call overwrites whatever the field held, so the order of calls
 * does not matter.
 */
package app.dashboard;

import at.apa.pdfwlclient.ui.main.dashboard.DashboardFragment;

import app.audio.bus.RefreshDashboardBus;
import app.config.AppConfig;
import app.datamanager.DataManager;

public abstract  class DashboardFragmentInjector {

    public static void injectPresenter(DashboardFragment dashboardFragment, AppConfig presenter) {
        // The AppConfig passed as presenter lands in the assetsHelper field.
        dashboardFragment.assetsHelper = presenter;
    }

    public static void injectNavigator(DashboardFragment dashboardFragment, AudioPodcastPresenter navigator) {
        dashboardFragment.dashboardPresenter = navigator;
    }

    public static void injectTracker(DashboardFragment dashboardFragment, DataManager tracker) {
        dashboardFragment.dataManager = tracker;
    }

    public static void injectPreferences(DashboardFragment dashboardFragment, RefreshDashboardBus preferences) {
        dashboardFragment.rxRefreshDashboardWidgetBus = preferences;
    }
}
