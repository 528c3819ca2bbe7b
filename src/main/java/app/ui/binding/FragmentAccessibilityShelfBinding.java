/*
 * Inflates the accessible shelf screen and holds typed references to its header text, its frame
 * container and its RecyclerView. inflate always inflates detached, adds the root to the parent
 * only when asked, and then calls bind. bind finds the three children in turn and throws an
 * exception naming the first id it cannot find.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import at.apa.pdfwlclient.whitelabel.R;

/**
 * Binding for fragment_accessibility_shelf.xml: region header and the list of issues of
 * the accessible shelf.
 */
public final class FragmentAccessibilityShelfBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView accessibilityHeader;

  @NonNull
  public final RecyclerView multiShelf;

  @NonNull
  public final FrameLayout shelfContainer;

  private FragmentAccessibilityShelfBinding(@NonNull LinearLayout rootView,
      @NonNull TextView accessibilityHeader, @NonNull RecyclerView multiShelf,
      @NonNull FrameLayout shelfContainer) {
    this.rootView = rootView;
    this.accessibilityHeader = accessibilityHeader;
    this.multiShelf = multiShelf;
    this.shelfContainer = shelfContainer;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentAccessibilityShelfBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentAccessibilityShelfBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_accessibility_shelf, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentAccessibilityShelfBinding bind(@NonNull View rootView) {
    int id;
    // id is set before each search, so a break out of this block carries the missing view's id to
    // the exception.
    missingId: {
      id = R.id.accessibility_header;
      TextView accessibilityHeader = ViewBindings.findChildViewById(rootView, id);
      if (accessibilityHeader == null) {
        break missingId;
      }

      // The lookup order here differs from the field order. It only decides which id is reported
      // when more than one view is missing.
      id = R.id.accessibility_shelf_container;
      FrameLayout shelfContainer = ViewBindings.findChildViewById(rootView, id);
      if (shelfContainer == null) {
        break missingId;
      }

      id = R.id.accessibility_multishelf;
      RecyclerView multiShelf = ViewBindings.findChildViewById(rootView, id);
      if (multiShelf == null) {
        break missingId;
      }

      // The cast requires the layout root to be a LinearLayout; another root type throws
      // ClassCastException.
      return new FragmentAccessibilityShelfBinding((LinearLayout) rootView, accessibilityHeader,
          multiShelf, shelfContainer);
    }
    // Turns the numeric id into its resource name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
