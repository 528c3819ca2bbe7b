/*
 * Inflates or binds the Weekli layout, a root frame holding one WebView. Both inflate overloads
 * finish in bind, which looks up the web view by id. It either returns a binding holding both
 * views or throws a NullPointerException naming the missing id.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import at.apa.pdfwlclient.whitelabel.R;

/**
 * Binding for weekli.xml, the full-screen web view of the Weekli activity.
 */
public final class WeekliBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final WebView webView;

  private WeekliBinding(@NonNull FrameLayout rootView, @NonNull WebView webView) {
    this.rootView = rootView;
    this.webView = webView;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static WeekliBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates detached: no parent supplies layout params and nothing is added.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static WeekliBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false so inflate returns the frame itself, which bind needs for its cast.
    // Attaching is done by addView only when attachToParent is true.
    View root = inflater.inflate(R.layout.weekli, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static WeekliBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.weekli_webview;
      WebView webView = ViewBindings.findChildViewById(rootView, id);
      if (webView == null) {
        break missingId;
      }

      return new WeekliBinding((FrameLayout) rootView, webView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
