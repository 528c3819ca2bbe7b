/*
 * Binds the newsticker fragment layout: a FrameLayout root holding a ViewPager2, a progress bar, a
 * swipe-to-refresh view and an included no-connection layout, and all four are required. inflate
 * builds the view tree and passes its root to bind. bind finds each child by ID, wraps the
 * included layout in a nested NoConnectionBinding, and throws on the first one that is missing.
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
import androidx.viewpager2.widget.ViewPager2;

import at.apa.pdfwlclient.views.ApaSwipeToRefresh;
import at.apa.pdfwlclient.views.TintedProgressBar;
import at.apa.pdfwlclient.whitelabel.R;

public final class NewstickerBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final ViewPager2 newsticker;

  /**
   * Holds a nested binding, not a view: bind hands the included layout's root to
   * NoConnectionBinding.bind and keeps the result.
   */
  @NonNull
  public final NoConnectionBinding noConnection;

  @NonNull
  public final TintedProgressBar progressLoading;

  @NonNull
  public final ApaSwipeToRefresh swipeToRefresh;

  private NewstickerBinding(@NonNull FrameLayout rootView, @NonNull ViewPager2 newsticker,
      @NonNull NoConnectionBinding noConnection, @NonNull TintedProgressBar progressLoading,
      @NonNull ApaSwipeToRefresh swipeToRefresh) {
    this.rootView = rootView;
    this.newsticker = newsticker;
    this.noConnection = noConnection;
    this.progressLoading = progressLoading;
    this.swipeToRefresh = swipeToRefresh;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static NewstickerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // With attachToRoot false, inflate returns the layout root rather than the parent, while a
    // non-null parent still supplies the layout params. The root is then attached by hand, so
    // parent must be non-null whenever attachToParent is true.
    View root = inflater.inflate(R.layout.fragment_newsticker, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static NewstickerBinding bind(@NonNull View rootView) {
    int id;
    // Every failed lookup breaks out of this block with id still holding that view's ID, so the
    // single throw below names the first missing view. The views after it are never looked up.
    missingId: {
      id = R.id.newsticker_viewpager;
      ViewPager2 newsticker = ViewBindings.findChildViewById(rootView, id);
      if (newsticker == null) {
        break missingId;
      }

      id = R.id.no_connection;
      View noConnection = ViewBindings.findChildViewById(rootView, id);
      if (noConnection == null) {
        break missingId;
      }
      NoConnectionBinding binding_noConnection = NoConnectionBinding.bind(noConnection);

      id = R.id.progress_loading;
      TintedProgressBar progressLoading = ViewBindings.findChildViewById(rootView, id);
      if (progressLoading == null) {
        break missingId;
      }

      id = R.id.swipetorefresh;
      ApaSwipeToRefresh swipeToRefresh = ViewBindings.findChildViewById(rootView, id);
      if (swipeToRefresh == null) {
        break missingId;
      }

      // The cast requires the root to be a FrameLayout, otherwise it throws ClassCastException.
      return new NewstickerBinding((FrameLayout) rootView, newsticker, binding_noConnection,
          progressLoading, swipeToRefresh);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
