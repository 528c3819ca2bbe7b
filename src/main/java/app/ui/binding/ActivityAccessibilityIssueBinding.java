/*
 * Gives typed access to the accessibility issue layout: a LinearLayout root with a header text, a
 * TintedProgressBar, a RecyclerView and an included app bar. Both inflate overloads build the view
 * tree and pass it to bind, which finds every required child by id in a fixed order and constructs
 * the binding only when all are present. Fields are assigned once in the private constructor, so
 * an instance always refers to the one tree it was bound to.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import at.apa.pdfwlclient.views.TintedProgressBar;
import at.apa.pdfwlclient.whitelabel.R;

public final class ActivityAccessibilityIssueBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView accessibilityIssueHeader;

  @NonNull
  public final TintedProgressBar progressLoading;

  @NonNull
  public final RecyclerView ressortRecyclerview;

  /**
   * This is not a raw view: the included app bar's root is wrapped by AppBarBinding.bind, so its
   * own children are reached through that nested binding.
   */
  @NonNull
  public final AppBarBinding toolbarContainer;

  private ActivityAccessibilityIssueBinding(@NonNull LinearLayout rootView,
      @NonNull TextView accessibilityIssueHeader, @NonNull TintedProgressBar progressLoading,
      @NonNull RecyclerView ressortRecyclerview, @NonNull AppBarBinding toolbarContainer) {
    this.rootView = rootView;
    this.accessibilityIssueHeader = accessibilityIssueHeader;
    this.progressLoading = progressLoading;
    this.ressortRecyclerview = ressortRecyclerview;
    this.toolbarContainer = toolbarContainer;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityAccessibilityIssueBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes no parent, so the root is neither attached nor given layout params from a container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityAccessibilityIssueBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false so inflate returns the layout root itself; parent only supplies
    // layout params, and attaching is done by hand below. Calling with attachToParent true and a
    // null parent fails at addView.
    View root = inflater.inflate(R.layout.activity_accessibility_issue, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityAccessibilityIssueBinding bind(@NonNull View rootView) {
    // Leaves the block with id set to the first view that was not found.
    int id;
    missingId: {
      id = R.id.accessibility_issue_header;
      TextView accessibilityIssueHeader = ViewBindings.findChildViewById(rootView, id);
      if (accessibilityIssueHeader == null) {
        break missingId;
      }

      id = R.id.progress_loading;
      TintedProgressBar progressLoading = ViewBindings.findChildViewById(rootView, id);
      if (progressLoading == null) {
        break missingId;
      }

      id = R.id.ressortRecyclerview;
      RecyclerView ressortRecyclerview = ViewBindings.findChildViewById(rootView, id);
      if (ressortRecyclerview == null) {
        break missingId;
      }

      id = R.id.toolbarContainer;
      View toolbarContainer = ViewBindings.findChildViewById(rootView, id);
      if (toolbarContainer == null) {
        break missingId;
      }
      AppBarBinding binding_toolbarContainer = AppBarBinding.bind(toolbarContainer);

      return new ActivityAccessibilityIssueBinding((LinearLayout) rootView,
          accessibilityIssueHeader, progressLoading, ressortRecyclerview,
          binding_toolbarContainer);
    }
    // Runs only after a break. getResourceName turns the int id into its full package:type/entry
    // name, so a missing progress bar yields a message ending in id/progress_loading.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
