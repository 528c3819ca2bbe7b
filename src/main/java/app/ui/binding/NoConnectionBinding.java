/*
 * Maps the no-connection layout onto an icon, a header text and a body text found below a
 * ConstraintLayout root. It also exposes that root under three more field names and through
 * getNoConnectionLayout. bind takes an already inflated root, finds the icon, casts the root, then
 * finds the two texts. A missing icon or text ends bind with a NullPointerException naming it.
 */
package app.ui.binding;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import at.apa.pdfwlclient.whitelabel.R;

/**
 * Binding for the no-connection layout. It offers only bind, so it is reached through including
 * bindings such as FragmentFenlatroBinding and FragmentLivecontentBinding.
 */
public final class NoConnectionBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView ivNoconnectionIcon;

  /**
   * Set from the cast root in bind, not from a lookup.
   */
  @NonNull
  public final ConstraintLayout no_connection;

  /**
   * The root view again, under the names its callers read it by.
   */
  @NonNull
  public final ConstraintLayout noconnection;

  /**
   * Also the root; see noconnection.
   */
  @NonNull
  public final ConstraintLayout noConnection;

  @NonNull
  public final TextView tvNoconnectionHeader;

  @NonNull
  public final TextView tvNoconnectionText;

  private NoConnectionBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView ivNoconnectionIcon, @NonNull ConstraintLayout no_connection,
      @NonNull TextView tvNoconnectionHeader, @NonNull TextView tvNoconnectionText) {
    this.rootView = rootView;
    this.ivNoconnectionIcon = ivNoconnectionIcon;
    this.no_connection = no_connection;
    // All three name fields take the same no_connection argument, which bind sets to the root, so
    // getRoot and these three fields give one object.
    this.noconnection = no_connection;
    this.noConnection = no_connection;
    this.tvNoconnectionHeader = tvNoconnectionHeader;
    this.tvNoconnectionText = tvNoconnectionText;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static NoConnectionBinding bind(@NonNull View rootView) {
    // On a missing view, id holds its resource id.
    int id;
    missingId: {
      id = R.id.iv_noconnection_icon;
      ImageView ivNoconnectionIcon = ViewBindings.findChildViewById(rootView, id);
      if (ivNoconnectionIcon == null) {
        break missingId;
      }

      // The root fills the no_connection role itself. findChildViewById searches only below the
      // root, so the root is cast instead of looked up. A root of another class throws
      // ClassCastException here, before the two texts are searched.
      ConstraintLayout noConnection = (ConstraintLayout) rootView;

      id = R.id.tv_noconnection_header;
      TextView tvNoconnectionHeader = ViewBindings.findChildViewById(rootView, id);
      if (tvNoconnectionHeader == null) {
        break missingId;
      }

      id = R.id.tv_noconnection_text;
      TextView tvNoconnectionText = ViewBindings.findChildViewById(rootView, id);
      if (tvNoconnectionText == null) {
        break missingId;
      }

      // rootView is passed twice, once as the root and once through the cast noConnection, and
      // both end up as the same object.
      return new NoConnectionBinding((ConstraintLayout) rootView, ivNoconnectionIcon, noConnection,
          tvNoconnectionHeader, tvNoconnectionText);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }

  /**
   * Returns the noconnection field, which is the root view.
   */
  @NonNull
  public ConstraintLayout getNoConnectionLayout() {
    return noconnection;
  }
}
