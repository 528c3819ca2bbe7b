/*
 * Binds the in-app purchase screen under a FrameLayout root: subscription info text, product
 * container and list, restore, manage, refresh, switch-login, terms and privacy buttons, login
 * link and progress bar. The inflate overloads build the layout from native_auth and pass the root
 * to bind. bind can also take a root inflated elsewhere. bind looks up eleven children in a fixed
 * order and returns the binding only if every one is found. Otherwise it throws a
 * NullPointerException naming the first missing ID.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import at.apa.pdfwlclient.whitelabel.R;

/**
 * Binding for native_auth.xml, the in-app purchase screen: subscription info, product list and
 * the restore, manage, reload, login, terms and privacy actions.
 */
public final class NativeAuthBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  /**
   * A TextView rather than a Button, unlike the other actions here. It must be a TextView under
   * its ID for the cast in bind to succeed.
   */
  @NonNull
  public final TextView loginLink;

  @NonNull
  public final Button manageSubscriptionsButton;

  @NonNull
  public final Button privacyButton;

  /**
   * The container and the product list below are looked up as separate required views. Both IDs
   * must exist even when the list sits inside the container.
   */
  @NonNull
  public final LinearLayout productsContainer;

  @NonNull
  public final RecyclerView productsRecyclerView;

  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final Button refreshButton;

  @NonNull
  public final Button restoreSubscriptionsButton;

  @NonNull
  public final TextView subscriptionInfoView;

  @NonNull
  public final Button switchLoginButton;

  @NonNull
  public final Button termsButton;

  /**
   * Parameters follow field-name order, not lookup order. Six of them are Buttons, so a swapped
   * pair compiles and wires the wrong action.
   */
  private NativeAuthBinding(@NonNull FrameLayout rootView, @NonNull TextView loginLink,
      @NonNull Button manageSubscriptionsButton, @NonNull Button privacyButton,
      @NonNull LinearLayout productsContainer, @NonNull RecyclerView productsRecyclerView,
      @NonNull ProgressBar progressBar, @NonNull Button refreshButton,
      @NonNull Button restoreSubscriptionsButton, @NonNull TextView subscriptionInfoView,
      @NonNull Button switchLoginButton, @NonNull Button termsButton) {
    this.rootView = rootView;
    this.loginLink = loginLink;
    this.manageSubscriptionsButton = manageSubscriptionsButton;
    this.privacyButton = privacyButton;
    this.productsContainer = productsContainer;
    this.productsRecyclerView = productsRecyclerView;
    this.progressBar = progressBar;
    this.refreshButton = refreshButton;
    this.restoreSubscriptionsButton = restoreSubscriptionsButton;
    this.subscriptionInfoView = subscriptionInfoView;
    this.switchLoginButton = switchLoginButton;
    this.termsButton = termsButton;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static NativeAuthBinding inflate(@NonNull LayoutInflater inflater) {
    // Same as the three-argument form with no parent and no attaching.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static NativeAuthBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false here, so the parent only shapes the layout params. The root is
    // attached by the addView below only when attachToParent is true.
    View root = inflater.inflate(R.layout.native_auth, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static NativeAuthBinding bind(@NonNull View rootView) {
    // Rewritten before each lookup. When bind fails, the ID left here is the one whose lookup
    // returned null.
    int id;
    missingId: {
      // The info text is looked up first. If it and other children are missing, only its ID
      // appears in the message.
      id = R.id.nativeauth_subscriptioninfo;
      TextView subscriptionInfoView = ViewBindings.findChildViewById(rootView, id);
      if (subscriptionInfoView == null) {
        break missingId;
      }

      id = R.id.nativeauth_products;
      LinearLayout productsContainer = ViewBindings.findChildViewById(rootView, id);
      if (productsContainer == null) {
        break missingId;
      }

      id = R.id.nativeauth_products_recyclerview;
      RecyclerView productsRecyclerView = ViewBindings.findChildViewById(rootView, id);
      if (productsRecyclerView == null) {
        break missingId;
      }

      id = R.id.nativeauth_restore;
      Button restoreSubscriptionsButton = ViewBindings.findChildViewById(rootView, id);
      if (restoreSubscriptionsButton == null) {
        break missingId;
      }

      id = R.id.nativeauth_manage;
      Button manageSubscriptionsButton = ViewBindings.findChildViewById(rootView, id);
      if (manageSubscriptionsButton == null) {
        break missingId;
      }

      id = R.id.nativeauth_refresh;
      Button refreshButton = ViewBindings.findChildViewById(rootView, id);
      if (refreshButton == null) {
        break missingId;
      }

      id = R.id.nativeauth_switchlogin;
      Button switchLoginButton = ViewBindings.findChildViewById(rootView, id);
      if (switchLoginButton == null) {
        break missingId;
      }

      // Found after the four upper buttons. A layout missing both the login link and the terms
      // button reports the link.
      id = R.id.nativeauth_loginlink;
      TextView loginLink = ViewBindings.findChildViewById(rootView, id);
      if (loginLink == null) {
        break missingId;
      }

      id = R.id.nativeauth_terms;
      Button termsButton = ViewBindings.findChildViewById(rootView, id);
      if (termsButton == null) {
        break missingId;
      }

      id = R.id.nativeauth_privacy;
      Button privacyButton = ViewBindings.findChildViewById(rootView, id);
      if (privacyButton == null) {
        break missingId;
      }

      // The progress bar is checked last, so it is named only when every other child was found.
      id = R.id.nativeauth_progress;
      ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      // Constructed only when all eleven lookups succeeded. A root that is not a FrameLayout
      // throws ClassCastException at this cast.
      return new NativeAuthBinding((FrameLayout) rootView, loginLink, manageSubscriptionsButton,
          privacyButton, productsContainer, productsRecyclerView, progressBar, refreshButton,
          restoreSubscriptionsButton, subscriptionInfoView, switchLoginButton, termsButton);
    }
    // The integer ID becomes a package-qualified resource name, which is appended to the fixed
    // message text.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
