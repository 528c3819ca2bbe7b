/*
 * Binds a WidgetViewLatestIssuesList root with three included parts: a no-connection widget, the
 * issues widget and a measurement view. bind looks each include up by id in that order and wraps
 * it in its own binding class. The first id not found throws a NullPointerException with its
 * resource name. No inflate exists here, so the caller supplies the root.
 */
package app.ui.binding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import at.apa.pdfwlclient.ui.main.dashboard.widgets.WidgetViewLatestIssuesList;
import at.apa.pdfwlclient.whitelabel.R;

public final class WidgetViewLatestIssuesListBinding implements ViewBinding {
  @NonNull
  private final WidgetViewLatestIssuesList rootView;

  @NonNull
  public final NoConnectionWidgetBinding noConnectionWidget;

  @NonNull
  public final LatestIssuesWidgetBinding widget;

  @NonNull
  public final ViewMeasurementBinding widgetMeasurement;

  private WidgetViewLatestIssuesListBinding(@NonNull WidgetViewLatestIssuesList rootView,
      @NonNull NoConnectionWidgetBinding noConnectionWidget,
      @NonNull LatestIssuesWidgetBinding widget,
      @NonNull ViewMeasurementBinding widgetMeasurement) {
    this.rootView = rootView;
    this.noConnectionWidget = noConnectionWidget;
    this.widget = widget;
    this.widgetMeasurement = widgetMeasurement;
  }

  @Override
  @NonNull
  public WidgetViewLatestIssuesList getRoot() {
    return rootView;
  }

  @NonNull
  public static WidgetViewLatestIssuesListBinding bind(@NonNull View rootView) {
    // On a missing view, id holds its resource id.
    int id;
    missingId: {
      id = R.id.no_connection_widget;
      // The no-connection include is checked first, so a root lacking it and the issues widget
      // reports no_connection_widget.
      View noConnectionWidget = ViewBindings.findChildViewById(rootView, id);
      if (noConnectionWidget == null) {
        break missingId;
      }
      NoConnectionWidgetBinding binding_noConnectionWidget = NoConnectionWidgetBinding.bind(noConnectionWidget);

      id = R.id.widget;
      // The same R.id.widget is also looked up by WidgetViewActionBinding. Here it is wrapped as
      // LatestIssuesWidgetBinding, which depends only on which binding class bind is called on.
      View widget = ViewBindings.findChildViewById(rootView, id);
      if (widget == null) {
        break missingId;
      }
      LatestIssuesWidgetBinding binding_widget = LatestIssuesWidgetBinding.bind(widget);

      id = R.id.widget_measurement;
      // Still required even though it is a measurement view; without it bind fails before the root
      // cast.
      View widgetMeasurement = ViewBindings.findChildViewById(rootView, id);
      if (widgetMeasurement == null) {
        break missingId;
      }
      ViewMeasurementBinding binding_widgetMeasurement = ViewMeasurementBinding.bind(widgetMeasurement);

      // The root must be a WidgetViewLatestIssuesList; this cast runs only after all three nested
      // binds succeeded.
      return new WidgetViewLatestIssuesListBinding((WidgetViewLatestIssuesList) rootView,
          binding_noConnectionWidget, binding_widget, binding_widgetMeasurement);
    }
    // For example, with widget_measurement absent, id holds R.id.widget_measurement and the
    // message ends with that entry name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
