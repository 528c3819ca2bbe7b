/*
 * Wraps a ConstraintLayout root that is itself the offline-message container, so bind does no
 * child lookups. The root field and the container field refer to the same view. Both getters
 * return that view.
 */
package app.ui.binding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import at.apa.pdfwlclient.whitelabel.R;

/**
 * Binding for no_connection_layout.xml, the offline message of the web view widget and the
 * in-app browser. Its root is the message container itself.
 */
public final class NoConnectionLayoutBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ConstraintLayout container;

  private NoConnectionLayoutBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout container) {
    this.rootView = rootView;
    this.container = container;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static NoConnectionLayoutBinding bind(@NonNull View rootView) {
    // Without this check a null root would pass the casts unchanged and yield a binding whose
    // fields are null.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // The root is the container. A root of another class throws ClassCastException here.
    ConstraintLayout container = (ConstraintLayout) rootView;

    return new NoConnectionLayoutBinding((ConstraintLayout) rootView, container);
  }

  /**
   * Returns the same container as getNoConnectionOverlay and getRoot, so changes through any of
   * them affect one view.
   */
  @NonNull
  public ConstraintLayout getNoConnectionView() {
    return container;
  }

  @NonNull
  public ConstraintLayout getNoConnectionOverlay() {
    return container;
  }
}
