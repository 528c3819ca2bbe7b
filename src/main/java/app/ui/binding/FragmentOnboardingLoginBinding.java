/*
 * Gives typed access to the onboarding login fragment layout: a ConstraintLayout root with an
 * included no-connection layout, username and password inputs, several texts, a LinearLayout and a
 * TintedProgressBar. The single inflate overload builds the tree, and bind resolves each child by
 * id, wrapping the include in its own binding, before the private constructor stores them in final
 * fields.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import at.apa.pdfwlclient.views.TintedProgressBar;
import at.apa.pdfwlclient.whitelabel.R;

import com.google.android.material.textfield.TextInputEditText;

public final class FragmentOnboardingLoginBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * A nested binding over the included no-connection layout's root rather than the view itself.
   */
  @NonNull
  public final NoConnectionBinding noConnectionLayout;

  @NonNull
  public final TextInputEditText passwordInput;

  /**
   * This is a TextInputEditText from the material library; the layout view under this id must be
   * that type, or the assignment in bind throws.
   */
  @NonNull
  public final TextInputEditText usernameInput;

  @NonNull
  public final TextView freeDays;

  @NonNull
  public final TextView header;

  @NonNull
  public final TextView forgotPassword;

  @NonNull
  public final TextView registerUser;

  @NonNull
  public final LinearLayout loginLayout;

  @NonNull
  public final TextView onboardingText;

  @NonNull
  public final TintedProgressBar progressLoading;

  private FragmentOnboardingLoginBinding(@NonNull ConstraintLayout rootView,
      @NonNull NoConnectionBinding noConnectionLayout,
      @NonNull TextInputEditText passwordInput, @NonNull TextInputEditText usernameInput,
      @NonNull TextView freeDays, @NonNull TextView header, @NonNull TextView forgotPassword,
      @NonNull TextView registerUser, @NonNull LinearLayout loginLayout,
      @NonNull TextView onboardingText, @NonNull TintedProgressBar progressLoading) {
    this.rootView = rootView;
    this.noConnectionLayout = noConnectionLayout;
    this.passwordInput = passwordInput;
    this.usernameInput = usernameInput;
    this.freeDays = freeDays;
    this.header = header;
    this.forgotPassword = forgotPassword;
    this.registerUser = registerUser;
    this.loginLayout = loginLayout;
    this.onboardingText = onboardingText;
    this.progressLoading = progressLoading;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Only this three-argument form exists, so callers always choose a parent and whether to attach.
   * Attaching with a null parent fails at addView.
   */
  @NonNull
  public static FragmentOnboardingLoginBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false so the returned root is the layout's own root, which bind requires.
    View root = inflater.inflate(R.layout.fragment_onboarding_login, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentOnboardingLoginBinding bind(@NonNull View rootView) {
    // Leaves the block with id set to the first view that was not found.
    int id;
    missingId: {
      // The include is looked up and bound first, so its absence is reported before any of the
      // other ids are checked.
      id = R.id.no_connection_layout;
      View noConnectionLayout = ViewBindings.findChildViewById(rootView, id);
      if (noConnectionLayout == null) {
        break missingId;
      }
      // The include is bound here, mid-sequence, so this runs even if a later lookup fails and the
      // whole bind throws.
      NoConnectionBinding binding_noConnectionLayout = NoConnectionBinding.bind(noConnectionLayout);

      id = R.id.onbarding_password;
      TextInputEditText passwordInput = ViewBindings.findChildViewById(rootView, id);
      if (passwordInput == null) {
        break missingId;
      }

      id = R.id.onbarding_username;
      TextInputEditText usernameInput = ViewBindings.findChildViewById(rootView, id);
      if (usernameInput == null) {
        break missingId;
      }

      id = R.id.onboarding_freedays;
      TextView freeDays = ViewBindings.findChildViewById(rootView, id);
      if (freeDays == null) {
        break missingId;
      }

      id = R.id.onboarding_header;
      TextView header = ViewBindings.findChildViewById(rootView, id);
      if (header == null) {
        break missingId;
      }

      id = R.id.onboarding_login_forgotpwd;
      TextView forgotPassword = ViewBindings.findChildViewById(rootView, id);
      if (forgotPassword == null) {
        break missingId;
      }

      id = R.id.onboarding_login_register_user;
      TextView registerUser = ViewBindings.findChildViewById(rootView, id);
      if (registerUser == null) {
        break missingId;
      }

      id = R.id.onboarding_loginlayout;
      LinearLayout loginLayout = ViewBindings.findChildViewById(rootView, id);
      if (loginLayout == null) {
        break missingId;
      }

      id = R.id.onboarding_text;
      TextView onboardingText = ViewBindings.findChildViewById(rootView, id);
      if (onboardingText == null) {
        break missingId;
      }

      // The same id name appears in another layout, but lookups search only below this rootView,
      // so each tree resolves its own progress bar.
      id = R.id.progress_loading;
      TintedProgressBar progressLoading = ViewBindings.findChildViewById(rootView, id);
      if (progressLoading == null) {
        break missingId;
      }

      // The root must be a ConstraintLayout; otherwise this cast throws ClassCastException after
      // all lookups have succeeded.
      return new FragmentOnboardingLoginBinding((ConstraintLayout) rootView,
          binding_noConnectionLayout, passwordInput, usernameInput, freeDays, header,
          forgotPassword, registerUser, loginLayout, onboardingText, progressLoading);
    }
    // For example, if onboarding_header is absent, the include and the three views before it are
    // found, and the message names id/onboarding_header.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
