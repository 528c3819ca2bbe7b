/*
 * Wraps a view that must itself be a LinearLayout, with no child lookups. The root is stored both
 * as the private root and as the public linearLayout field, and getEreaderPdfLayoutNextPage
 * returns that same object.
 */
package app.ui.binding;

import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

public final class LinearRootBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final LinearLayout linearLayout;

    private LinearRootBinding(@NonNull LinearLayout rootView, @NonNull LinearLayout linearLayout) {
        this.rootView = rootView;
        this.linearLayout = linearLayout;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static LinearRootBinding bind(@NonNull View rootView) {
        // Casting null succeeds, so this check is the only thing that stops a null root from being
        // stored.
        if (rootView == null) {
            throw new NullPointerException("rootView");
        }

        LinearLayout __linearLayout = (LinearLayout) rootView;

        return new LinearRootBinding((LinearLayout) rootView, __linearLayout);
    }

    @NonNull
    public LinearLayout getEreaderPdfLayoutNextPage() {
        return linearLayout;
    }
}
