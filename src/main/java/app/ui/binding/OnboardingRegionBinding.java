/*
 * Binds the region onboarding layout to typed references: a header, an info text, a RecyclerView,
 * a progress indicator and a nested NoConnectionBinding for the view under no_connection_layout.
 * inflate builds fragment_onboarding_region and calls bind, which checks each id in order and
 * throws naming the first missing one; the nested binding is created from the found container
 * before the remaining lookups run.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import at.apa.pdfwlclient.views.TintedProgressBar;
import at.apa.pdfwlclient.whitelabel.R;

public final class OnboardingRegionBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout root;

  /**
   * Nested binding; the no-connection views are reached through this field, not as fields of this
   * class.
   */
  @NonNull
  public final NoConnectionBinding noConnectionBinding;

  @NonNull
  public final TextView headerView;

  @NonNull
  public final RecyclerView regionRecyclerView;

  @NonNull
  public final TextView infoText;

  @NonNull
  public final TintedProgressBar progressBar;

  private OnboardingRegionBinding(@NonNull ConstraintLayout root,
      @NonNull NoConnectionBinding noConnectionBinding, @NonNull TextView headerView,
      @NonNull RecyclerView regionRecyclerView, @NonNull TextView infoText,
      @NonNull TintedProgressBar progressBar) {
    this.root = root;
    this.noConnectionBinding = noConnectionBinding;
    this.headerView = headerView;
    this.regionRecyclerView = regionRecyclerView;
    this.infoText = infoText;
    this.progressBar = progressBar;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return root;
  }

  @NonNull
  public static OnboardingRegionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is fixed to false so the layout's own root is returned; attaching happens by
    // hand below.
    View root = inflater.inflate(at.apa.pdfwlclient.whitelabel.R.layout.fragment_onboarding_region, parent, false);
    // parent must be non-null when attachToParent is true, otherwise addView throws
    // NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static OnboardingRegionBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // Checked first, and only for presence; the views inside the container are left to
      // NoConnectionBinding.bind.
      id = R.id.no_connection_layout;
      View noConnectionLayout = ViewBindings.findChildViewById(rootView, id);
      if (noConnectionLayout == null) {
        break missingId;
      }
      // Created before the header, list, text and progress lookups, so it runs even when one of
      // those later lookups turns out to be missing.
      NoConnectionBinding noConnectionBinding = NoConnectionBinding.bind(noConnectionLayout);

      id = R.id.onboarding_header;
      TextView headerView = ViewBindings.findChildViewById(rootView, id);
      if (headerView == null) {
        break missingId;
      }

      id = R.id.onboarding_region_recyclerview;
      RecyclerView regionRecyclerView = ViewBindings.findChildViewById(rootView, id);
      if (regionRecyclerView == null) {
        break missingId;
      }

      // The onboarding_text id is bound to the infoText field.
      id = R.id.onboarding_text;
      TextView infoText = ViewBindings.findChildViewById(rootView, id);
      if (infoText == null) {
        break missingId;
      }

      id = R.id.progress_loading;
      TintedProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      // The cast requires a ConstraintLayout root and runs only after every lookup has succeeded.
      return new OnboardingRegionBinding((ConstraintLayout) rootView, noConnectionBinding,
          headerView, regionRecyclerView, infoText, progressBar);
    }
    // Reached only through a break; the last assigned id is turned into its full resource name for
    // the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
