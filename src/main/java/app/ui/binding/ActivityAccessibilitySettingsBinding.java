/*
 * Gives typed access to the accessibility settings layout, whose FrameLayout root contains an
 * included audio settings layout and an included app bar. inflate creates the tree, and bind wraps
 * each include in its own binding or fails with the first missing id.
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

import at.apa.pdfwlclient.whitelabel.R;

public final class ActivityAccessibilitySettingsBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final FrameLayout settingsRoot;

  /**
   * A nested binding over the included audio settings root, not the view itself.
   */
  @NonNull
  public final AudioSettingsBinding settingsLayout;

  @NonNull
  public final AppBarBinding toolbarInclude;

  private ActivityAccessibilitySettingsBinding(@NonNull FrameLayout rootView,
      @NonNull FrameLayout settingsRoot, @NonNull AudioSettingsBinding settingsLayout,
      @NonNull AppBarBinding toolbarInclude) {
    this.rootView = rootView;
    this.settingsRoot = settingsRoot;
    this.settingsLayout = settingsLayout;
    this.toolbarInclude = toolbarInclude;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityAccessibilitySettingsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityAccessibilitySettingsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The root is returned unattached and is added by hand only when requested; attachToParent
    // true needs a non-null parent.
    View root = inflater.inflate(R.layout.activity_accessibility_settings, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityAccessibilitySettingsBinding bind(@NonNull View rootView) {
    // Leaves the block with id set to the first view that was not found.
    int id;
    missingId: {
      // settingsRoot is the root view cast once, so it and getRoot() are the same FrameLayout. It
      // needs no lookup and cannot be reported missing, but a root that is not a FrameLayout
      // throws ClassCastException here.
      FrameLayout settingsRoot = (FrameLayout) rootView;

      id = R.id.settings_layout;
      View settingsLayout = ViewBindings.findChildViewById(rootView, id);
      if (settingsLayout == null) {
        break missingId;
      }
      // The audio settings include is bound as soon as it is found, before toolbarinclude is
      // checked.
      AudioSettingsBinding binding_settingsLayout = AudioSettingsBinding.bind(settingsLayout);

      id = R.id.toolbarinclude;
      View toolbarInclude = ViewBindings.findChildViewById(rootView, id);
      if (toolbarInclude == null) {
        break missingId;
      }
      AppBarBinding binding_toolbarInclude = AppBarBinding.bind(toolbarInclude);

      return new ActivityAccessibilitySettingsBinding((FrameLayout) rootView, settingsRoot,
          binding_settingsLayout, binding_toolbarInclude);
    }
    // id still holds whichever of the two include ids was absent, with settings_layout checked
    // first.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
