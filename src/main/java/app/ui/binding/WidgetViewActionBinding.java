/*
 * Binds a widget whose root is a WidgetViewAction view. bind finds the child with id widget, wraps
 * it in ActionWidgetBinding and keeps that binding beside the root. There is no inflate here, so
 * the caller must pass a root that already contains this child.
 */
package app.ui.binding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import at.apa.pdfwlclient.ui.main.dashboard.widgets.WidgetViewAction;
import at.apa.pdfwlclient.whitelabel.R;

public final class WidgetViewActionBinding implements ViewBinding {
  @NonNull
  private final WidgetViewAction rootView;

  @NonNull
  public final ActionWidgetBinding widgetContent;

  private WidgetViewActionBinding(@NonNull WidgetViewAction rootView,
      @NonNull ActionWidgetBinding widgetContent) {
    this.rootView = rootView;
    this.widgetContent = widgetContent;
  }

  @Override
  @NonNull
  public WidgetViewAction getRoot() {
    return rootView;
  }

  @NonNull
  public static WidgetViewActionBinding bind(@NonNull View rootView) {
    // On a missing view, id holds its resource id.
    int id;
    missingId: {
      id = R.id.widget;
      // Searched below the root's children, so the root's own id does not count as a match.
      View widget = ViewBindings.findChildViewById(rootView, id);
      if (widget == null) {
        break missingId;
      }
      ActionWidgetBinding binding_widget = ActionWidgetBinding.bind(widget);

      // The root must be a WidgetViewAction; this cast runs only after the child lookup and its
      // nested bind succeeded.
      return new WidgetViewActionBinding((WidgetViewAction) rootView, binding_widget);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }

  /**
   * Returns the widgetContent field under another name.
   */
  @NonNull
  public ActionWidgetBinding getContent() {
    return widgetContent;
  }
}
