/*
 * Builds typed access to the fragment_fenlatro layout. inflate creates the view tree and passes
 * its FrameLayout root to bind. bind resolves, in order, two includes (no-connection and
 * no-content), a loading bar, a RecyclerView and an ApaSwipeToRefresh, wrapping each include in
 * its own binding class. The fields are final, so the object keeps these references for its whole
 * life.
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

/**
 * Binding for fragment_fenlatro. All five child views, including both included state layouts, are
 * required, so the layout must keep every id even while a state view is hidden.
 */
public final class FragmentFenlatroBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final NoConnectionBinding noConnectionLayout;

  @NonNull
  public final NoContentBinding noContentLayout;

  @NonNull
  public final TintedProgressBar progressLoading;

  @NonNull
  public final RecyclerView recyclerview;

  @NonNull
  public final ApaSwipeToRefresh swiperefresh;

  private FragmentFenlatroBinding(@NonNull FrameLayout rootView,
      @NonNull NoConnectionBinding noConnectionLayout,
      @NonNull NoContentBinding noContentLayout, @NonNull TintedProgressBar progressLoading,
      @NonNull RecyclerView recyclerview, @NonNull ApaSwipeToRefresh swiperefresh) {
    this.rootView = rootView;
    this.noConnectionLayout = noConnectionLayout;
    this.noContentLayout = noContentLayout;
    this.progressLoading = progressLoading;
    this.recyclerview = recyclerview;
    this.swiperefresh = swiperefresh;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentFenlatroBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only supplies layout params. Attachment is the manual addView, so attachToParent
    // true with a null parent throws there.
    View root = inflater.inflate(R.layout.fragment_fenlatro, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentFenlatroBinding bind(@NonNull View rootView) {
    // On a missing view, id holds its resource id.
    int id;
    // A null lookup breaks past the return. The code after the block turns the id last assigned
    // into the error message.
    missingId: {
      id = R.id.no_connection_layout;
      // Found by the id no_connection_layout and treated as the root of the no-connection layout.
      // NoConnectionBinding.bind then casts it to ConstraintLayout and must find its icon and two
      // texts inside it.
      View noConnectionLayout = ViewBindings.findChildViewById(rootView, id);
      if (noConnectionLayout == null) {
        break missingId;
      }
      NoConnectionBinding binding_noConnectionLayout = NoConnectionBinding.bind(noConnectionLayout);

      id = R.id.no_content_layout;
      View noContentLayout = ViewBindings.findChildViewById(rootView, id);
      if (noContentLayout == null) {
        break missingId;
      }
      // NoContentBinding.bind resolves the inner views of the second include; a failure there
      // stops bind before the loading bar is searched.
      NoContentBinding binding_noContentLayout = NoContentBinding.bind(noContentLayout);

      id = R.id.progress_loading;
      TintedProgressBar progressLoading = ViewBindings.findChildViewById(rootView, id);
      if (progressLoading == null) {
        break missingId;
      }

      id = R.id.recyclerview;
      // The view at recyclerview must be a RecyclerView, or the inferred cast throws
      // ClassCastException.
      RecyclerView recyclerview = ViewBindings.findChildViewById(rootView, id);
      if (recyclerview == null) {
        break missingId;
      }

      id = R.id.swiperefresh;
      ApaSwipeToRefresh swiperefresh = ViewBindings.findChildViewById(rootView, id);
      if (swiperefresh == null) {
        break missingId;
      }

      // The two include bindings and the three plain views go in the constructor's parameter
      // order.
      return new FragmentFenlatroBinding((FrameLayout) rootView, binding_noConnectionLayout,
          binding_noContentLayout, progressLoading, recyclerview, swiperefresh);
    }
    // For example, with both includes and the loading bar present but recyclerview missing, id
    // holds R.id.recyclerview here and the message ends with that name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
