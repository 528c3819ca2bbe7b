/*
 * Binds the activity_regions layout. inflate builds the tree, and bind collects two frame layouts
 * and the toolbar include, wrapping the include in an AppBarBinding. Lookups run in a fixed order,
 * and the first missing id ends the search with a NullPointerException naming that resource. The
 * root must be a ConstraintLayout or the final cast fails, even when every child was found.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import at.apa.pdfwlclient.whitelabel.R;

public final class ActivityRegionsBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final FrameLayout contentContainer;

  @NonNull
  public final FrameLayout rootLayout;

  @NonNull
  public final AppBarBinding toolbarInclude;

  private ActivityRegionsBinding(@NonNull ConstraintLayout rootView,
      @NonNull FrameLayout contentContainer, @NonNull FrameLayout rootLayout,
      @NonNull AppBarBinding toolbarInclude) {
    this.rootView = rootView;
    this.contentContainer = contentContainer;
    this.rootLayout = rootLayout;
    this.toolbarInclude = toolbarInclude;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityRegionsBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with a null parent and no attachment; the root's layout params are then not
    // resolved against any container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityRegionsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates against the parent but never attaches there; the optional addView below does that,
    // so attachToParent true needs a non-null parent.
    View root = inflater.inflate(R.layout.activity_regions, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityRegionsBinding bind(@NonNull View rootView) {
    // On a missing view, id holds its resource id.
    int id;
    // Within this block, a null lookup breaks out past the return. The code after the block reads
    // id, which still holds the id that was searched last and failed.
    missingId: {
      id = R.id.contentContainer;
      // findChildViewById infers its return type from this variable. A view with this id of
      // another class throws ClassCastException instead of yielding null.
      FrameLayout contentContainer = ViewBindings.findChildViewById(rootView, id);
      if (contentContainer == null) {
        break missingId;
      }

      id = R.id.root_layout;
      FrameLayout rootLayout = ViewBindings.findChildViewById(rootView, id);
      if (rootLayout == null) {
        break missingId;
      }

      id = R.id.toolbar_include;
      // The include is taken as a plain View because its class comes from the included layout;
      // AppBarBinding.bind then checks that layout's children.
      View toolbarInclude = ViewBindings.findChildViewById(rootView, id);
      if (toolbarInclude == null) {
        break missingId;
      }
      AppBarBinding binding_toolbarInclude = AppBarBinding.bind(toolbarInclude);

      return new ActivityRegionsBinding((ConstraintLayout) rootView, contentContainer, rootLayout,
          binding_toolbarInclude);
    }
    // For example, if contentContainer and root_layout are found but toolbar_include is not, id
    // holds R.id.toolbar_include here and the message ends with that entry name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
