package app.ui.binding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import at.apa.pdfwlclient.whitelabel.R;

/**
 * Binding for no_content.xml, the empty-list message included by the bookmarks, archive and
 * my-issues screens. ViewUtils fills its icon and texts by id.
 */
public final class NoContentBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ConstraintLayout nocontent;

  private NoContentBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout nocontent) {
    this.rootView = rootView;
    this.nocontent = nocontent;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static NoContentBinding bind(@NonNull View rootView) {
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    ConstraintLayout nocontent = (ConstraintLayout) rootView;

    return new NoContentBinding((ConstraintLayout) rootView, nocontent);
  }
}
