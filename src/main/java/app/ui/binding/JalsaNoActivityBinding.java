/*
 * Binds the activity_nativeauthactivity layout: a ConstraintLayout root with a FrameLayout content
 * container and an included toolbar, which is wrapped in AppBarBinding. The one-argument inflate
 * produces a detached tree. bind maps an existing root and throws a NullPointerException naming
 * the first absent ID.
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

public final class JalsaNoActivityBinding implements ViewBinding {
  @NonNull private final ConstraintLayout rootView;

  @NonNull public final FrameLayout contentContainer;

  @NonNull public final ConstraintLayout mainLayout;

  @NonNull public final AppBarBinding toolbar;

  private JalsaNoActivityBinding(
      @NonNull ConstraintLayout rootView,
      @NonNull FrameLayout contentContainer,
      @NonNull ConstraintLayout mainLayout,
      @NonNull AppBarBinding toolbar) {
    this.rootView = rootView;
    this.contentContainer = contentContainer;
    this.mainLayout = mainLayout;
    this.toolbar = toolbar;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static JalsaNoActivityBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes a null parent and false, so the tree comes back detached and addView is never
    // reached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static JalsaNoActivityBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.activity_nativeauthactivity, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static JalsaNoActivityBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.contentContainer;
      FrameLayout contentContainer = ViewBindings.findChildViewById(rootView, id);
      if (contentContainer == null) {
        break missingId;
      }

      // mainLayout is cast from the root rather than looked up, so it is the same view as getRoot.
      // Because the cast comes after the contentContainer check, a missing container is reported
      // before a wrong root type.
      ConstraintLayout mainLayout = (ConstraintLayout) rootView;

      id = R.id.toolbar_container;
      View toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }
      // The toolbar_container view is wrapped in its own AppBarBinding, built from that view,
      // before the outer binding is constructed.
      AppBarBinding binding_toolbar = AppBarBinding.bind(toolbar);

      return new JalsaNoActivityBinding((ConstraintLayout) rootView, contentContainer,
          mainLayout, binding_toolbar);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
