/*
 * Binds the latest-issues pager widget layout, whose three required children are nested layouts,
 * each wrapped in its own binding: the content pager, the no-connection banner and a measurement
 * view. bind finds and binds them in the order content, no-internet, debug info, and throws a
 * NullPointerException naming the first missing id. A nested bind may also throw, naming an id
 * from its own layout instead.
 */
package app.ui.binding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import at.apa.pdfwlclient.ui.main.dashboard.widgets.WidgetViewLatestIssuesPager;
import at.apa.pdfwlclient.whitelabel.R;

/**
 * Binding for widget_latest_issues_pager.xml, whose root is the latest-issues pager widget
 * itself; the widget binds it from onFinishInflate.
 */
public final class WidgetLatestIssuesPagerBinding implements ViewBinding {
  @NonNull
  private final WidgetViewLatestIssuesPager rootView;

  @NonNull
  public final LatestIssuesPagerWidgetBinding content;

  /**
   * Built by ViewMeasurementBinding.bind from the view found under the debuginfo id.
   */
  @NonNull
  public final ViewMeasurementBinding debugInfo;

  @NonNull
  public final NoConnectionWidgetBinding noInternet;

  private WidgetLatestIssuesPagerBinding(@NonNull WidgetViewLatestIssuesPager rootView,
      @NonNull LatestIssuesPagerWidgetBinding content, @NonNull ViewMeasurementBinding debugInfo,
      @NonNull NoConnectionWidgetBinding noInternet) {
    this.rootView = rootView;
    this.content = content;
    this.debugInfo = debugInfo;
    this.noInternet = noInternet;
  }

  @Override
  @NonNull
  public WidgetViewLatestIssuesPager getRoot() {
    return rootView;
  }

  @NonNull
  public static WidgetLatestIssuesPagerBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.latestissues_pager_content;
      View contentView = ViewBindings.findChildViewById(rootView, id);
      if (contentView == null) {
        break missingId;
      }
      LatestIssuesPagerWidgetBinding content = LatestIssuesPagerWidgetBinding.bind(contentView);

      id = R.id.latestissues_pager_nointernet;
      View noInternetView = ViewBindings.findChildViewById(rootView, id);
      if (noInternetView == null) {
        break missingId;
      }
      // Reuses the banner binding, which requires the nested root to be a LinearLayout holding the
      // description text.
      NoConnectionWidgetBinding noInternet = NoConnectionWidgetBinding.bind(noInternetView);

      id = R.id.latestissues_pager_debuginfo;
      View debugInfoView = ViewBindings.findChildViewById(rootView, id);
      if (debugInfoView == null) {
        break missingId;
      }
      ViewMeasurementBinding debugInfo = ViewMeasurementBinding.bind(debugInfoView);

      // The constructor order is content, debug info, no-internet, not the lookup order, so the
      // arguments are reordered here. The root cast requires the inflated root to be that widget
      // class.
      return new WidgetLatestIssuesPagerBinding((WidgetViewLatestIssuesPager) rootView, content,
          debugInfo, noInternet);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
