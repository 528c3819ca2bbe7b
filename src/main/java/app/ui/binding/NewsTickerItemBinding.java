/*
 * View binding for the fragment_newsticker_item layout under a FrameLayout root. inflate builds
 * the tree, and bind finds the no-connection include, the TintedProgressBar with id
 * progress_loading and the RecyclerView. The include is wrapped in a NoConnectionBinding, and any
 * missing view raises a NullPointerException naming its resource.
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

import at.apa.pdfwlclient.views.TintedProgressBar;
import at.apa.pdfwlclient.whitelabel.R;

public final class NewsTickerItemBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final NoConnectionBinding noConnection;

  @NonNull
  public final TintedProgressBar progressBar;

  @NonNull
  public final RecyclerView recyclerView;

  private NewsTickerItemBinding(@NonNull FrameLayout rootView, @NonNull NoConnectionBinding noConnection,
      @NonNull TintedProgressBar progressBar, @NonNull RecyclerView recyclerView) {
    this.rootView = rootView;
    this.noConnection = noConnection;
    this.progressBar = progressBar;
    this.recyclerView = recyclerView;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static NewsTickerItemBinding bind(@NonNull View rootView) {
    int id;
    // Break target: each step records its id first, so falling out of this block reports the view
    // that was not found.
    missingId: {
      id = R.id.no_connection;
      View noConnection = ViewBindings.findChildViewById(rootView, id);
      if (noConnection == null) {
        break missingId;
      }
      // NoConnectionBinding.bind may itself throw if a view inside the include is missing.
      NoConnectionBinding binding_noConnection = NoConnectionBinding.bind(noConnection);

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

      return new NewsTickerItemBinding((FrameLayout) rootView, binding_noConnection, progressBar,
          recyclerView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }

  @NonNull
  public static NewsTickerItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToParent is applied by addView after inflation, so parent, when given, only supplies
    // layout params to inflate. Passing true with a null parent throws NullPointerException.
    View root = inflater.inflate(R.layout.fragment_newsticker_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }
}
