/*
 * Wraps the fragment_my_issues layout as a FrameLayout root with typed fields for the
 * swipe-to-refresh container, the issue list and the empty-list message. Both inflate overloads
 * inflate the layout and hand its root to bind. bind looks the children up in a fixed order:
 * refresh container, then list, then empty message. It stops at the first one it cannot find and
 * reports that ID in a NullPointerException.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import at.apa.pdfwlclient.views.ApaSwipeToRefresh;
import at.apa.pdfwlclient.whitelabel.R;

/**
 * Binding for fragment_my_issues.xml: the pull-to-refresh grid of downloaded issues and the
 * empty-list message.
 */
public final class FragmentMyIssuesBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final NoContentBinding noContentLayout;

  @NonNull
  public final RecyclerView recyclerView;

  @NonNull
  public final ApaSwipeToRefresh swipeRefresh;

  private FragmentMyIssuesBinding(@NonNull FrameLayout rootView,
      @NonNull NoContentBinding noContentLayout, @NonNull RecyclerView recyclerView,
      @NonNull ApaSwipeToRefresh swipeRefresh) {
    this.rootView = rootView;
    this.noContentLayout = noContentLayout;
    this.recyclerView = recyclerView;
    this.swipeRefresh = swipeRefresh;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentMyIssuesBinding inflate(@NonNull LayoutInflater inflater) {
    // Equivalent to inflating with a null parent and no attaching.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentMyIssuesBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // false keeps the inflater from attaching. The parent still supplies layout params, and the
    // root is added below only when attachToParent is set.
    View root = inflater.inflate(R.layout.fragment_my_issues, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentMyIssuesBinding bind(@NonNull View rootView) {
    // Updated before every lookup. When several children are missing, the message names the first
    // one in lookup order.
    int id;
    missingId: {
      id = R.id.myissues_swiperefresh;
      ApaSwipeToRefresh swipeRefresh = ViewBindings.findChildViewById(rootView, id);
      if (swipeRefresh == null) {
        break missingId;
      }

      id = R.id.myissues_recyclerview;
      RecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
      if (recyclerView == null) {
        break missingId;
      }

      id = R.id.myissues_nocontent;
      View noContentLayoutView = ViewBindings.findChildViewById(rootView, id);
      if (noContentLayoutView == null) {
        break missingId;
      }
      // The empty-message view is wrapped in its own binding only once the refresh container and
      // the list have also been found.
      NoContentBinding noContentLayout = NoContentBinding.bind(noContentLayoutView);

      return new FragmentMyIssuesBinding((FrameLayout) rootView, noContentLayout, recyclerView,
          swipeRefresh);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
