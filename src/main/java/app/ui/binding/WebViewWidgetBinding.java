/*
 * Binds a layout whose root is a WidgetViewWebView and whose one required child is an included
 * no-connection layout. bind looks that child up by ID, wraps it in a nested
 * NoConnectionLayoutBinding and casts the root. There is no inflate method here.
 */
package app.ui.binding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import at.apa.pdfwlclient.ui.main.dashboard.widgets.WidgetViewWebView;
import at.apa.pdfwlclient.whitelabel.R;

public final class WebViewWidgetBinding implements ViewBinding {
  @NonNull
  private final WidgetViewWebView rootView;

  @NonNull
  public final NoConnectionLayoutBinding noConnection;

  private WebViewWidgetBinding(@NonNull WidgetViewWebView rootView,
      @NonNull NoConnectionLayoutBinding noConnection) {
    this.rootView = rootView;
    this.noConnection = noConnection;
  }

  @Override
  @NonNull
  public WidgetViewWebView getRoot() {
    return rootView;
  }

  @NonNull
  public static WebViewWidgetBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // If this lookup fails, the break leaves id set to R.id.no_connection_layout so the
      // exception below names it.
      id = R.id.no_connection_layout;
      View noConnection = ViewBindings.findChildViewById(rootView, id);
      if (noConnection == null) {
        break missingId;
      }
      NoConnectionLayoutBinding binding_noConnection = 
          NoConnectionLayoutBinding.bind(noConnection);

      // The cast throws ClassCastException unless the root is a WidgetViewWebView.
      return new WebViewWidgetBinding((WidgetViewWebView) rootView, binding_noConnection);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
