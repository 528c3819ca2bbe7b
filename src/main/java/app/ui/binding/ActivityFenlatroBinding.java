/*
 * Binds a layout with a CoordinatorLayout root, two FrameLayout containers and an included
 * toolbar. bind looks up the ids contentContainer, root and toolbar_include in that order and
 * binds the toolbar through AppBarBinding. It throws a NullPointerException naming the first id
 * that is absent.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import at.apa.pdfwlclient.whitelabel.R;

public final class ActivityFenlatroBinding implements ViewBinding {
  @NonNull
  private final CoordinatorLayout rootView;

  @NonNull
  public final FrameLayout contentContainer;

  /**
   * Found under the id root, but the search covers only the root's descendants, so this is a
   * FrameLayout inside the CoordinatorLayout and not the object getRoot returns.
   */
  @NonNull
  public final FrameLayout rootContainer;

  @NonNull
  public final AppBarBinding toolbarInclude;

  private ActivityFenlatroBinding(@NonNull CoordinatorLayout rootView,
      @NonNull FrameLayout contentContainer, @NonNull FrameLayout rootContainer,
      @NonNull AppBarBinding toolbarInclude) {
    this.rootView = rootView;
    this.contentContainer = contentContainer;
    this.rootContainer = rootContainer;
    this.toolbarInclude = toolbarInclude;
  }

  @Override
  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityFenlatroBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityFenlatroBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only supplies layout params here; attaching happens below, and a true
    // attachToParent with a null parent throws at addView.
    View root = inflater.inflate(R.layout.activity_fenlatro, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityFenlatroBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.contentContainer;
      FrameLayout contentContainer = ViewBindings.findChildViewById(rootView, id);
      if (contentContainer == null) {
        break missingId;
      }

      id = R.id.root;
      FrameLayout rootContainer = ViewBindings.findChildViewById(rootView, id);
      if (rootContainer == null) {
        break missingId;
      }

      id = R.id.toolbar_include;
      // The toolbar is found as a plain View and then bound by AppBarBinding.bind, which can throw
      // for its own missing children.
      View toolbarInclude = ViewBindings.findChildViewById(rootView, id);
      if (toolbarInclude == null) {
        break missingId;
      }
      AppBarBinding binding_toolbarInclude = AppBarBinding.bind(toolbarInclude);

      // The root cast runs last, so a layout whose top view is not a CoordinatorLayout fails with
      // ClassCastException only after all three children are found.
      return new ActivityFenlatroBinding((CoordinatorLayout) rootView, contentContainer,
          rootContainer, binding_toolbarInclude);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
