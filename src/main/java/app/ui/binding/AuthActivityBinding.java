/*
 * Binds the activity_auth layout: inflate creates the view tree and bind pulls out the toolbar
 * include and the WebView, throwing a NullPointerException that names the first missing id. The
 * toolbar child is found under toolbar_container but exposed as toolbarInclude, wrapped in its own
 * AppBarBinding.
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

public final class AuthActivityBinding implements ViewBinding {
    @NonNull
    private final ConstraintLayout rootView;

    @NonNull
    public final AppBarBinding toolbarInclude;

    @NonNull
    public final WebView webView;

    private AuthActivityBinding(@NonNull ConstraintLayout rootView,
            @NonNull AppBarBinding toolbarInclude, @NonNull WebView webView) {
        this.rootView = rootView;
        this.toolbarInclude = toolbarInclude;
        this.webView = webView;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static AuthActivityBinding inflate(@NonNull LayoutInflater inflater) {
        // Inflates with no parent, so the root gets no layout params from a container and is not
        // attached anywhere.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static AuthActivityBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // The parent is passed only so the inflater can build fitting layout params. attachToRoot
        // is always false and attaching is done by hand below, so attachToParent true with a null
        // parent throws at addView.
        View root = inflater.inflate(R.layout.activity_auth, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static AuthActivityBinding bind(@NonNull View rootView) {
        // A missing required view breaks out to the error below.
        int id;
        missingId: {
            id = R.id.toolbar_container;
            View toolbarContainer = ViewBindings.findChildViewById(rootView, id);
            if (toolbarContainer == null) {
                break missingId;
            }
            AppBarBinding binding_toolbarContainer = AppBarBinding.bind(toolbarContainer);

            id = R.id.webView;
            WebView webView = ViewBindings.findChildViewById(rootView, id);
            if (webView == null) {
                break missingId;
            }

            // The root is cast only after both children are found; a root of another type throws
            // ClassCastException here.
            return new AuthActivityBinding((ConstraintLayout) rootView, binding_toolbarContainer, webView);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
