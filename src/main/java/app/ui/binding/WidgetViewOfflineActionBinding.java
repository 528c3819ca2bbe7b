/*
 * Binds the offline action widget layout, whose only required child is the nested content layout.
 * bind finds it by id, wraps it in OfflineActionWidgetBinding and casts the root to the widget
 * class. It throws a NullPointerException with the id's name when that child is missing.
 */
package app.ui.binding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import at.apa.pdfwlclient.ui.main.dashboard.widgets.WidgetViewOfflineAction;
import at.apa.pdfwlclient.whitelabel.R;

/**
 * Binding for widget_view_offline_action.xml, whose root is the offline action widget
 * itself; the widget binds it from onFinishInflate.
 */
public final class WidgetViewOfflineActionBinding implements ViewBinding {
  @NonNull
  private final WidgetViewOfflineAction rootView;

  @NonNull
  public final OfflineActionWidgetBinding widgetContent;

  private WidgetViewOfflineActionBinding(@NonNull WidgetViewOfflineAction rootView,
      @NonNull OfflineActionWidgetBinding widgetContent) {
    this.rootView = rootView;
    this.widgetContent = widgetContent;
  }

  @Override
  @NonNull
  public WidgetViewOfflineAction getRoot() {
    return rootView;
  }

  @NonNull
  public static WidgetViewOfflineActionBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.widget_offlineaction_content;
      View widgetContentView = ViewBindings.findChildViewById(rootView, id);
      if (widgetContentView == null) {
        break missingId;
      }
      // The nested bind checks the image, placeholder and progress bar in turn, so its exception
      // may name one of those ids instead of the content id.
      OfflineActionWidgetBinding widgetContent = OfflineActionWidgetBinding.bind(widgetContentView);

      return new WidgetViewOfflineActionBinding((WidgetViewOfflineAction) rootView, widgetContent);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
