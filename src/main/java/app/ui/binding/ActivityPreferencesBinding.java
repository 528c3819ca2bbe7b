/*
 * Turns the activity_preferences layout into typed references. inflate builds the view tree and
 * hands its root to bind. bind finds the app bar include and the preference fragment container,
 * then stores them with the root. It checks the two children in a fixed order and stops at the
 * first one it cannot find, so an error inside the app bar include surfaces before the container
 * is even searched.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentContainerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import at.apa.pdfwlclient.whitelabel.R;

public final class ActivityPreferencesBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final AppBarBinding appbar;

  @NonNull
  public final FragmentContainerView preferenceFragment;

  private ActivityPreferencesBinding(@NonNull LinearLayout rootView,
      @NonNull AppBarBinding appbar, @NonNull FragmentContainerView preferenceFragment) {
    this.rootView = rootView;
    this.appbar = appbar;
    this.preferenceFragment = preferenceFragment;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityPreferencesBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates without a parent, so the root's layout_ attributes have no container to be resolved
    // against and the view stays detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityPreferencesBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed only so the root gets layout params that fit it. Attaching is a
    // separate addView, so a null parent with attachToParent true fails there.
    View root = inflater.inflate(R.layout.activity_preferences, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityPreferencesBinding bind(@NonNull View rootView) {
    // On a missing view, id holds its resource id.
    int id;
    // Each found view falls through to the next lookup. break skips the return and lands on the
    // error path with id still naming the view that failed.
    missingId: {
      id = R.id.appbar;
      View appbar = ViewBindings.findChildViewById(rootView, id);
      if (appbar == null) {
        break missingId;
      }
      // The include is fetched as a plain View and handed to AppBarBinding.bind, which looks up
      // the app bar's own children and can throw its own missing-view error.
      AppBarBinding binding_appbar = AppBarBinding.bind(appbar);

      id = R.id.preference_fragment;
      FragmentContainerView preferenceFragment = ViewBindings.findChildViewById(rootView, id);
      if (preferenceFragment == null) {
        break missingId;
      }

      // The cast needs a LinearLayout root and throws ClassCastException for any other class.
      return new ActivityPreferencesBinding((LinearLayout) rootView, binding_appbar,
          preferenceFragment);
    }
    // getResourceName gives the package:type/name form, so the message ends with, for example, the
    // appbar entry when that include is absent.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
