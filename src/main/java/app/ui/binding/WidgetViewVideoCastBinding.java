/*
 * Binds the video cast widget layout through three nested layouts: the video content, the
 * no-connection view and a measurement view, each wrapped in its own binding. bind resolves them
 * in the order content, no-connection, measurement, and throws a NullPointerException naming the
 * first missing id. Nested binds may throw first, with ids of their own layouts.
 */
package app.ui.binding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import at.apa.pdfwlclient.ui.main.dashboard.widgets.WidgetViewVideoCast;
import at.apa.pdfwlclient.whitelabel.R;

/**
 * Binding for widget_view_video_cast.xml, whose root is the video cast widget itself; the
 * widget binds it from onFinishInflate.
 */
public final class WidgetViewVideoCastBinding implements ViewBinding {
  @NonNull
  private final WidgetViewVideoCast rootView;

  @NonNull
  public final VideocastWidgetBinding content;

  /**
   * Measurement view binding built from the view found under the measurement id. It is the same
   * binding type the latest-issues pager uses for its debug info.
   */
  @NonNull
  public final ViewMeasurementBinding measurement;

  @NonNull
  public final NoConnectionLayoutBinding noConnection;

  private WidgetViewVideoCastBinding(@NonNull WidgetViewVideoCast rootView,
      @NonNull VideocastWidgetBinding content, @NonNull ViewMeasurementBinding measurement,
      @NonNull NoConnectionLayoutBinding noConnection) {
    this.rootView = rootView;
    this.content = content;
    this.measurement = measurement;
    this.noConnection = noConnection;
  }

  @Override
  @NonNull
  public WidgetViewVideoCast getRoot() {
    return rootView;
  }

  @NonNull
  public static WidgetViewVideoCastBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.widget_videocast_content;
      View contentView = ViewBindings.findChildViewById(rootView, id);
      if (contentView == null) {
        break missingId;
      }
      VideocastWidgetBinding content = VideocastWidgetBinding.bind(contentView);

      id = R.id.widget_videocast_noconnection;
      View noConnectionView = ViewBindings.findChildViewById(rootView, id);
      if (noConnectionView == null) {
        break missingId;
      }
      NoConnectionLayoutBinding noConnection = NoConnectionLayoutBinding.bind(noConnectionView);

      id = R.id.widget_videocast_measurement;
      View measurementView = ViewBindings.findChildViewById(rootView, id);
      if (measurementView == null) {
        break missingId;
      }
      ViewMeasurementBinding measurement = ViewMeasurementBinding.bind(measurementView);

      // Arguments follow the constructor's order (content, measurement, no-connection), not the
      // lookup order. The root cast fails unless the layout root is the widget class.
      return new WidgetViewVideoCastBinding((WidgetViewVideoCast) rootView, content, measurement,
          noConnection);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
