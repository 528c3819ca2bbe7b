/*
 * Binds the fragment_dashboard layout. inflate builds the tree, and bind gathers three views below
 * a FrameLayout root: an included dashboard section, a TintedProgressBar and an ApaSwipeToRefresh.
 * The include is wrapped in DashboardBinding before the other two are searched, so a missing view
 * inside it surfaces first. A missing id stops bind with a NullPointerException naming that
 * resource. Only the three-argument inflate exists here, so every caller states the parent and
 * whether to attach.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import at.apa.pdfwlclient.views.ApaSwipeToRefresh;
import at.apa.pdfwlclient.views.TintedProgressBar;
import at.apa.pdfwlclient.whitelabel.R;

public final class FragmentDashboardBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final DashboardBinding dashboard;

  @NonNull
  public final TintedProgressBar progressLoading;

  @NonNull
  public final ApaSwipeToRefresh swipetorefresh;

  private FragmentDashboardBinding(@NonNull FrameLayout rootView,
      @NonNull DashboardBinding dashboard, @NonNull TintedProgressBar progressLoading,
      @NonNull ApaSwipeToRefresh swipetorefresh) {
    this.rootView = rootView;
    this.dashboard = dashboard;
    this.progressLoading = progressLoading;
    this.swipetorefresh = swipetorefresh;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentDashboardBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is used only to resolve the root's layout params. Attaching is the separate
    // addView, which needs a non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.fragment_dashboard, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentDashboardBinding bind(@NonNull View rootView) {
    // On a missing view, id holds its resource id.
    int id;
    // A failed lookup breaks out of this block past the return, keeping the failing id for the
    // message.
    missingId: {
      id = R.id.dashboard;
      // The include is taken as a plain View; DashboardBinding.bind resolves its inner views and
      // may throw for them.
      View dashboard = ViewBindings.findChildViewById(rootView, id);
      if (dashboard == null) {
        break missingId;
      }
      DashboardBinding binding_dashboard = DashboardBinding.bind(dashboard);

      id = R.id.progress_loading;
      TintedProgressBar progressLoading = ViewBindings.findChildViewById(rootView, id);
      if (progressLoading == null) {
        break missingId;
      }

      id = R.id.swipetorefresh;
      // The variable type decides the cast, so the view at swipetorefresh must be an
      // ApaSwipeToRefresh.
      ApaSwipeToRefresh swipetorefresh = ViewBindings.findChildViewById(rootView, id);
      if (swipetorefresh == null) {
        break missingId;
      }

      // The root must be a FrameLayout; this cast runs only after all three lookups succeed.
      return new FragmentDashboardBinding((FrameLayout) rootView, binding_dashboard,
          progressLoading, swipetorefresh);
    }
    String missingId = rootView.getResources().getResourceName(id);
    // For example, with progress_loading absent, id holds R.id.progress_loading and the message
    // names that entry.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }

  /**
   * Returns the swipetorefresh field under a camel-case name.
   */
  @NonNull
  public ApaSwipeToRefresh getSwipeToRefresh() {
    return swipetorefresh;
  }
}
