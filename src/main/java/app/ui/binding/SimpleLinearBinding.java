/*
 * Has the same shape as LinearRootBinding: there are no child lookups, and the root must be a
 * LinearLayout. The root is kept as both the private root and the public linearLayout field, which
 * getEreaderPdfLayoutPreviousPage returns.
 */
package app.ui.binding;

import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

public final class SimpleLinearBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final LinearLayout linearLayout;

    private SimpleLinearBinding(@NonNull LinearLayout rootView,
            @NonNull LinearLayout linearLayout) {
        this.rootView = rootView;
        this.linearLayout = linearLayout;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static SimpleLinearBinding bind(@NonNull View rootView) {
        // Casting null succeeds, so this check is the only guard against storing a null root.
        if (rootView == null) {
            throw new NullPointerException("rootView");
        }

        LinearLayout __linearLayout = (LinearLayout) rootView;

        return new SimpleLinearBinding((LinearLayout) rootView, __linearLayout);
    }

    @NonNull
    public LinearLayout getEreaderPdfLayoutPreviousPage() {
        return linearLayout;
    }
}
