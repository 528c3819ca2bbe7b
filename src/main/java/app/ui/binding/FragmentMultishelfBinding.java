/*
 * Wraps the fragment_multishelf layout and exposes its swipe-to-refresh container, shelf list and
 * offline message as typed fields of a FrameLayout root. Both inflate overloads end in bind, and
 * callers can also call bind with a root inflated elsewhere. bind resolves each child by ID and
 * builds the instance only when all are present. A missing child ends with a NullPointerException
 * naming its resource.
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
 * Binding for fragment_multishelf.xml: the pull-to-refresh list of shelf rows and the offline
 * message.
 */
public final class FragmentMultishelfBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final NoConnectionBinding noConnection;

  @NonNull
  public final RecyclerView recyclerView;

  @NonNull
  public final ApaSwipeToRefresh swipeRefresh;

  private FragmentMultishelfBinding(@NonNull FrameLayout rootView,
      @NonNull NoConnectionBinding noConnection, @NonNull RecyclerView recyclerView,
      @NonNull ApaSwipeToRefresh swipeRefresh) {
    this.rootView = rootView;
    this.noConnection = noConnection;
    this.recyclerView = recyclerView;
    this.swipeRefresh = swipeRefresh;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentMultishelfBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no container, so the root gets no layout params from a parent and is not
    // attached anywhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentMultishelfBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed only so the inflater can build matching layout params. Attaching is
    // done by hand below, and only when asked.
    View root = inflater.inflate(R.layout.fragment_multishelf, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentMultishelfBinding bind(@NonNull View rootView) {
    // Holds the ID of the lookup in progress, so after a failed lookup the code below the block
    // knows which view to name.
    int id;
    missingId: {
      id = R.id.multishelf_swiperefresh;
      ApaSwipeToRefresh swipeRefresh = ViewBindings.findChildViewById(rootView, id);
      if (swipeRefresh == null) {
        break missingId;
      }

      id = R.id.multishelf_recyclerview;
      RecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
      if (recyclerView == null) {
        break missingId;
      }

      id = R.id.multishelf_noconnection;
      View noConnectionView = ViewBindings.findChildViewById(rootView, id);
      if (noConnectionView == null) {
        break missingId;
      }
      // Reached only after all three lookups succeed. The included view is wrapped in its own
      // binding rather than kept as a plain view.
      NoConnectionBinding noConnection = NoConnectionBinding.bind(noConnectionView);

      return new FragmentMultishelfBinding((FrameLayout) rootView, noConnection, recyclerView,
          swipeRefresh);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
