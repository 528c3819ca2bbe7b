/*
 * View binding for the fragment_onboarding_abocode layout. inflate builds the tree, and bind
 * collects the abocode text field and its TextInputLayout, a RecyclerView, a no-connection
 * include, header and body text views and a TintedProgressBar from below a ConstraintLayout root.
 * The include is bound through NoConnectionBinding, so the whole binding succeeds only if both
 * layouts hold all their views. Any missing view yields a NullPointerException naming its resource
 * id, with views checked in declaration order.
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

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

public final class OnboardingAbocodeBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Found by the id abocode, which differs from the field name.
   */
  @NonNull
  public final TextInputEditText abocodeEdit;

  @NonNull
  public final TextInputLayout abocodeInput;

  @NonNull
  public final RecyclerView abocodeRecyclerView;

  @NonNull
  public final NoConnectionBinding noConnectionLayout;

  @NonNull
  public final TextView onboardingHeader;

  @NonNull
  public final TextView onboardingText;

  @NonNull
  public final TintedProgressBar progressBar;

  private OnboardingAbocodeBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextInputEditText abocodeEdit, @NonNull TextInputLayout abocodeInput,
      @NonNull RecyclerView abocodeRecyclerView, @NonNull NoConnectionBinding noConnectionLayout,
      @NonNull TextView onboardingHeader, @NonNull TextView onboardingText,
      @NonNull TintedProgressBar progressBar) {
    this.rootView = rootView;
    this.abocodeEdit = abocodeEdit;
    this.abocodeInput = abocodeInput;
    this.abocodeRecyclerView = abocodeRecyclerView;
    this.noConnectionLayout = noConnectionLayout;
    this.onboardingHeader = onboardingHeader;
    this.onboardingText = onboardingText;
    this.progressBar = progressBar;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static OnboardingAbocodeBinding bind(@NonNull View rootView) {
    int id;
    // id is written before each lookup so that a break leaves it at the first missing view.
    // findChildViewById searches every descendant of rootView, not just direct children, but never
    // rootView itself.
    missingId: {
      id = R.id.abocode;
      TextInputEditText abocodeEdit = ViewBindings.findChildViewById(rootView, id);
      if (abocodeEdit == null) {
        break missingId;
      }

      id = R.id.abocode_input;
      TextInputLayout abocodeInput = ViewBindings.findChildViewById(rootView, id);
      if (abocodeInput == null) {
        break missingId;
      }

      id = R.id.abocode_recyclerview;
      RecyclerView abocodeRecyclerView = ViewBindings.findChildViewById(rootView, id);
      if (abocodeRecyclerView == null) {
        break missingId;
      }

      id = R.id.no_connection_layout;
      View noConnectionLayout = ViewBindings.findChildViewById(rootView, id);
      if (noConnectionLayout == null) {
        break missingId;
      }
      // A missing view inside the include throws from NoConnectionBinding.bind before the
      // remaining lookups run.
      NoConnectionBinding binding_noConnectionLayout = NoConnectionBinding.bind(noConnectionLayout);

      id = R.id.onboarding_header;
      TextView onboardingHeader = ViewBindings.findChildViewById(rootView, id);
      if (onboardingHeader == null) {
        break missingId;
      }

      id = R.id.onboarding_text;
      TextView onboardingText = ViewBindings.findChildViewById(rootView, id);
      if (onboardingText == null) {
        break missingId;
      }

      // progress_loading is the same id NewsTickerItemBinding uses; each binding resolves it only
      // within its own root.
      id = R.id.progress_loading;
      TintedProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      return new OnboardingAbocodeBinding((ConstraintLayout) rootView, abocodeEdit, abocodeInput,
          abocodeRecyclerView, binding_noConnectionLayout, onboardingHeader, onboardingText,
          progressBar);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }

  @NonNull
  public static OnboardingAbocodeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The layout is inflated unattached and then added by addView when attachToParent is true, so
    // bind always gets the layout's own root. Passing true with a null parent throws
    // NullPointerException.
    View root = inflater.inflate(R.layout.fragment_onboarding_abocode, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }
}
