/*
 * Holds typed references to the views of the submutation dialog layout: a close button, title,
 * list, download-all button, content area and a view typed only as View. inflate inflates without
 * attaching, optionally adds the root to the parent, and delegates to bind. bind finds six
 * children in a fixed order and throws a NullPointerException naming the first missing id. The
 * root ConstraintLayout is exposed both through getRoot and as container.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import at.apa.pdfwlclient.whitelabel.R;

public final class DialogSubmutationBinding implements ViewBinding {
    /**
     * Same object as container, since bind passes the cast root for both.
     */
    private final ConstraintLayout rootView;

    public final ImageButton closeButton;

    public final ConstraintLayout container;

    public final ConstraintLayout dialogContent;

    /**
     * Typed as plain View, so bind applies no cast to it and any view type under this id is
     * accepted.
     */
    public final View dismissableView;

    public final Button downloadAllButton;

    public final RecyclerView recyclerView;

    public final TextView title;

    /**
     * dialogContent and container are both ConstraintLayout and are passed by position. Mixing
     * them up compiles, but container must be the root and dialogContent the child found under
     * submutations_dialogcontent.
     */
    private DialogSubmutationBinding(ConstraintLayout rootView,
            ImageButton closeButton, ConstraintLayout dialogContent,
            View dismissableView, Button downloadAllButton, RecyclerView recyclerView,
            ConstraintLayout container, TextView title) {
        this.rootView = rootView;
        this.closeButton = closeButton;
        this.dialogContent = dialogContent;
        this.dismissableView = dismissableView;
        this.downloadAllButton = downloadAllButton;
        this.recyclerView = recyclerView;
        this.container = container;
        this.title = title;
    }

    @Override
    public ConstraintLayout getRoot() {
        return this.rootView;
    }

    /**
     * Only this three-argument form exists, so callers always pass the parent and attachment flag
     * explicitly. A null parent works only with attachToParent false, because addView would throw
     * a NullPointerException on null.
     */
    public static DialogSubmutationBinding inflate(LayoutInflater layoutInflater,
            ViewGroup viewGroup, boolean attachToParent) {
        View root = layoutInflater.inflate(R.layout.dialog_submutation, viewGroup, false);
        if (attachToParent) {
            viewGroup.addView(root);
        }
        return bind(root);
    }

    /**
     * Lookups run in a fixed order and each first sets id, so the throw reports exactly the child
     * that came back null. A wrong type fails its cast with ClassCastException instead.
     */
    public static DialogSubmutationBinding bind(View view) {
        int id = R.id.close_button;
        ImageButton imageButton = (ImageButton) ViewBindings.findChildViewById(view, id);
        if (imageButton != null) {
            id = R.id.submutations_dialogcontent;
            ConstraintLayout dialogContent = (ConstraintLayout) ViewBindings.findChildViewById(view, id);
            if (dialogContent != null) {
                id = R.id.submutations_dismissableview;
                View dismissableView = ViewBindings.findChildViewById(view, id);
                if (dismissableView != null) {
                    id = R.id.submutations_downloadall;
                    Button button = (Button) ViewBindings.findChildViewById(view, id);
                    if (button != null) {
                        id = R.id.submutations_recyclerview;
                        RecyclerView recyclerView = (RecyclerView) ViewBindings.findChildViewById(view, id);
                        if (recyclerView != null) {
                            // The root is cast after five children were found, so a root of
                            // another type throws ClassCastException here.
                            ConstraintLayout rootLayout = (ConstraintLayout) view;
                            id = R.id.submutations_title;
                            TextView textView = (TextView) ViewBindings.findChildViewById(view, id);
                            if (textView != null) {
                                return new DialogSubmutationBinding(rootLayout, imageButton, dialogContent, dismissableView, button, recyclerView, rootLayout, textView);
                            }
                        }
                    }
                }
            }
        }
        throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(id)));
    }
}
