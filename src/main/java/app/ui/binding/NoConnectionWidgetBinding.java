/*
 * Holds typed references to the offline banner layout's views, built only by the static bind
 * method from an already inflated root. bind looks up the description text by id and reuses the
 * root itself as the banner. When the text is absent it throws a NullPointerException naming the
 * id, so callers get either a complete binding or none.
 */
package app.ui.binding;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import at.apa.pdfwlclient.whitelabel.R;

/**
 * Binding for no_connection_widget.xml, the offline banner shown inside dashboard widgets.
 */
public final class NoConnectionWidgetBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * Same object as rootView, since bind passes the root for both constructor parameters.
   */
  @NonNull
  public final LinearLayout noInternetWidgetBanner;

  @NonNull
  public final TextView tvNoInternetDescription;

  private NoConnectionWidgetBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout noInternetWidgetBanner, @NonNull TextView tvNoInternetDescription) {
    this.rootView = rootView;
    this.noInternetWidgetBanner = noInternetWidgetBanner;
    this.tvNoInternetDescription = tvNoInternetDescription;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static NoConnectionWidgetBinding bind(@NonNull View rootView) {
    int id;
    // A break leaves this labelled block, skips the constructor and falls through to the throw,
    // with id still holding the id whose lookup failed.
    missingId: {
      id = R.id.tv_no_internet_description;
      TextView tvNoInternetDescription = ViewBindings.findChildViewById(rootView, id);
      if (tvNoInternetDescription == null) {
        break missingId;
      }

      LinearLayout noInternetWidgetBanner = (LinearLayout) rootView;

      return new NoConnectionWidgetBinding((LinearLayout) rootView, noInternetWidgetBanner,
          tvNoInternetDescription);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }

  @NonNull
  public LinearLayout getNoInternetView() {
    return noInternetWidgetBanner;
  }
}
