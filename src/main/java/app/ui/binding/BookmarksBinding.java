/*
 * Binds the fragment_bookmarks layout: a FrameLayout root holding a swipe-to-refresh container, a
 * RecyclerView, a progress bar and an included no-content layout, which gets its own
 * NoContentBinding. bind checks the children in order and breaks out of a labeled block at the
 * first missing one. The code after the block turns the last ID tried into a NullPointerException
 * message.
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
import at.apa.pdfwlclient.views.TintedProgressBar;
import at.apa.pdfwlclient.whitelabel.R;

public final class BookmarksBinding implements ViewBinding {
  @NonNull private final FrameLayout rootView;

  @NonNull public final NoContentBinding noContentLayout;

  @NonNull public final TintedProgressBar progressBar;

  @NonNull public final RecyclerView recyclerView;

  @NonNull public final ApaSwipeToRefresh swipeRefresh;

  private BookmarksBinding(
      @NonNull FrameLayout rootView,
      @NonNull NoContentBinding noContentLayout,
      @NonNull TintedProgressBar progressBar,
      @NonNull RecyclerView recyclerView,
      @NonNull ApaSwipeToRefresh swipeRefresh) {
    this.rootView = rootView;
    this.noContentLayout = noContentLayout;
    this.progressBar = progressBar;
    this.recyclerView = recyclerView;
    this.swipeRefresh = swipeRefresh;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static BookmarksBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The root is inflated unattached and added by hand when requested, so in both cases the
    // binding's root is the inflated FrameLayout.
    View root = inflater.inflate(R.layout.fragment_bookmarks, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static BookmarksBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.no_content_layout;
      View noContent = ViewBindings.findChildViewById(rootView, id);
      if (noContent == null) {
        break missingId;
      }
      // The included no-content view is bound before the remaining lookups. Any exception thrown
      // by NoContentBinding.bind therefore surfaces ahead of a missing progress bar or list.
      NoContentBinding binding_noContent = NoContentBinding.bind(noContent);

      id = R.id.progress_loading;
      TintedProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.recyclerview;
      RecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
      if (recyclerView == null) {
        break missingId;
      }

      id = R.id.swipetorefresh;
      ApaSwipeToRefresh swipeRefresh = ViewBindings.findChildViewById(rootView, id);
      if (swipeRefresh == null) {
        break missingId;
      }

      return new BookmarksBinding((FrameLayout) rootView, binding_noContent, progressBar,
          recyclerView, swipeRefresh);
    }
    // This point is reached only through break, and id still holds the ID that was not found. For
    // example, when only the progress bar is absent, the message names R.id.progress_loading.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
