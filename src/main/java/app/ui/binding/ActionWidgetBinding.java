/*
 * Takes a view tree that is already inflated and binds it: bind looks up the image, the two text
 * views and a nested include by resource id, binds the include through its own binding class, and
 * passes everything to the private constructor. The root, cast to ConstraintLayout, is stored both
 * as the private root and as the public constraintLayout field. A missing child stops binding with
 * a NullPointerException naming the first id not found.
 */
package app.ui.binding;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import at.apa.pdfwlclient.whitelabel.R;

public final class ActionWidgetBinding implements ViewBinding {
    @NonNull
    private final ConstraintLayout rootView;

    /**
     * Built from the child under no_image_include; getPlaceholder returns this same object.
     */
    @NonNull
    public final NoImageIncludeBinding noImageInclude;

    @NonNull
    public final ConstraintLayout constraintLayout;

    @NonNull
    public final ImageView widgetActionImage;

    @NonNull
    public final TextView widgetActionText;

    @NonNull
    public final TextView widgetActionTitle;

    private ActionWidgetBinding(@NonNull ConstraintLayout rootView,
            @NonNull NoImageIncludeBinding noImageInclude,
            @NonNull ConstraintLayout constraintLayout, @NonNull ImageView widgetActionImage,
            @NonNull TextView widgetActionText, @NonNull TextView widgetActionTitle) {
        this.rootView = rootView;
        this.noImageInclude = noImageInclude;
        this.constraintLayout = constraintLayout;
        this.widgetActionImage = widgetActionImage;
        this.widgetActionText = widgetActionText;
        this.widgetActionTitle = widgetActionTitle;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ActionWidgetBinding bind(@NonNull View rootView) {
        // A missing required view breaks out to the error below.
        int id;
        // Each break skips the return with id still holding the lookup that failed, so the code
        // after the block runs only on failure.
        missingId: {
            id = R.id.no_image_include;
            View noImageInclude = ViewBindings.findChildViewById(rootView, id);
            if (noImageInclude == null) {
                break missingId;
            }
            NoImageIncludeBinding binding_noImageInclude = NoImageIncludeBinding.bind(noImageInclude);

            // The cast comes after the include lookup. If that include is missing, the missing-id
            // error is thrown before a root of the wrong type can fail with ClassCastException.
            ConstraintLayout constraintLayout = (ConstraintLayout) rootView;

            id = R.id.widget_action_image;
            ImageView widgetActionImage = ViewBindings.findChildViewById(rootView, id);
            if (widgetActionImage == null) {
                break missingId;
            }

            id = R.id.widget_action_text;
            TextView widgetActionText = ViewBindings.findChildViewById(rootView, id);
            if (widgetActionText == null) {
                break missingId;
            }

            id = R.id.widget_action_title;
            TextView widgetActionTitle = ViewBindings.findChildViewById(rootView, id);
            if (widgetActionTitle == null) {
                break missingId;
            }

            return new ActionWidgetBinding((ConstraintLayout) rootView, binding_noImageInclude,
                    constraintLayout, widgetActionImage, widgetActionText, widgetActionTitle);
        }
        // Example: if only widget_action_text is absent, id equals R.id.widget_action_text here
        // and the title is never looked up.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    @NonNull
    public NoImageIncludeBinding getPlaceholder() {
        return noImageInclude;
    }
}
