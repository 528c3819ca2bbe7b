/*
 * Inflates the in-app browser screen and holds typed references to its web view, app bar and
 * offline message. inflate always inflates without attaching, adds the root to the parent itself
 * when asked, and then passes it to bind. bind looks up the required children one by one and wraps
 * the included app bar and offline layouts in their own bindings. The first child it can't find
 * ends the lookup with an exception naming that id.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import at.apa.pdfwlclient.whitelabel.R;

/**
 * Binding for activity_in_app_web_view.xml: app bar, web view and the offline message.
 */
public final class ActivityInAppWebViewBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final WebView inappWebView;

  @NonNull
  public final NoConnectionLayoutBinding noConnectionLayout;

  @NonNull
  public final AppBarBinding toolbarLayout;

  private ActivityInAppWebViewBinding(@NonNull ConstraintLayout rootView,
      @NonNull WebView inappWebView, @NonNull NoConnectionLayoutBinding noConnectionLayout,
      @NonNull AppBarBinding toolbarLayout) {
    this.rootView = rootView;
    this.inappWebView = inappWebView;
    this.noConnectionLayout = noConnectionLayout;
    this.toolbarLayout = toolbarLayout;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityInAppWebViewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityInAppWebViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attachToParent false keeps the returned view the layout root rather than the
    // parent, so bind receives the right view.
    View root = inflater.inflate(R.layout.activity_in_app_web_view, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityInAppWebViewBinding bind(@NonNull View rootView) {
    int id;
    // Each lookup stores its id in id before searching, so when a break leaves this block the
    // message below names the view that was missing.
    missingId: {
      id = R.id.inappwebview_toolbar;
      View toolbarLayoutView = ViewBindings.findChildViewById(rootView, id);
      if (toolbarLayoutView == null) {
        break missingId;
      }
      AppBarBinding toolbarLayout = AppBarBinding.bind(toolbarLayoutView);

      id = R.id.inapp_webview;
      WebView inappWebView = ViewBindings.findChildViewById(rootView, id);
      if (inappWebView == null) {
        break missingId;
      }

      id = R.id.inappwebview_noconnection;
      View noConnectionLayoutView = ViewBindings.findChildViewById(rootView, id);
      if (noConnectionLayoutView == null) {
        break missingId;
      }
      NoConnectionLayoutBinding noConnectionLayout = NoConnectionLayoutBinding.bind(noConnectionLayoutView);

      // The cast requires the layout's root to be a ConstraintLayout; any other root type throws
      // ClassCastException.
      return new ActivityInAppWebViewBinding((ConstraintLayout) rootView, inappWebView,
          noConnectionLayout, toolbarLayout);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
