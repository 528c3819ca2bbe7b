/*
 * Holds typed references to a videocast list item layout: a play icon, an image, a container shown
 * when there is no image, and a text view. inflate inflates without attaching, optionally adds the
 * root to the parent, and calls bind. bind casts the root to ConstraintLayout first, then finds
 * four children in a fixed order. It throws a NullPointerException naming the first missing id.
 * The root is exposed both through getRoot and as container.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import at.apa.pdfwlclient.whitelabel.R;

public final class WidgetVideocastItemBinding implements ViewBinding {
    /**
     * Same object as container; bind passes the cast root twice.
     */
    private final ConstraintLayout rootView;

    public final ConstraintLayout container;

    public final ImageView image;

    public final FrameLayout noImageContainer;

    public final ImageView playIcon;

    public final TextView text;

    /**
     * playIcon and image are both ImageView and are taken by position, so swapping them in bind
     * compiles but puts the play icon where the image should be. The parameter order differs from
     * the field declarations.
     */
    private WidgetVideocastItemBinding(ConstraintLayout rootView,
            ConstraintLayout container, ImageView playIcon,
            ImageView image, FrameLayout noImageContainer,
            TextView text) {
        this.rootView = rootView;
        this.container = container;
        this.playIcon = playIcon;
        this.image = image;
        this.noImageContainer = noImageContainer;
        this.text = text;
    }

    @Override
    public ConstraintLayout getRoot() {
        return this.rootView;
    }

    public static WidgetVideocastItemBinding inflate(LayoutInflater layoutInflater,
            ViewGroup viewGroup, boolean attachToParent) {
        // The inflater is always told not to attach; attaching through addView happens only on
        // request, and only works with a non-null parent.
        View root = layoutInflater.inflate(R.layout.widget_videocast_item, viewGroup, false);
        if (attachToParent) {
            viewGroup.addView(root);
        }
        return bind(root);
    }

    public static WidgetVideocastItemBinding bind(View view) {
        // Cast before any lookup, so a root of another type throws ClassCastException before
        // children are checked.
        ConstraintLayout constraintLayout = (ConstraintLayout) view;
        // Each lookup first reassigns id, so if widget_videocast_noimage is missing the exception
        // names widget_videocast_noimage, not an earlier id.
        int id = R.id.videocast_play_icon;
        ImageView playIconView = (ImageView) ViewBindings.findChildViewById(view, id);
        if (playIconView != null) {
            id = R.id.widget_videocast_image;
            ImageView imageView = (ImageView) ViewBindings.findChildViewById(view, id);
            if (imageView != null) {
                id = R.id.widget_videocast_noimage;
                FrameLayout frameLayout = (FrameLayout) ViewBindings.findChildViewById(view, id);
                if (frameLayout != null) {
                    id = R.id.widget_videocast_text;
                    TextView textView = (TextView) ViewBindings.findChildViewById(view, id);
                    if (textView != null) {
                        return new WidgetVideocastItemBinding(constraintLayout, constraintLayout, playIconView, imageView, frameLayout, textView);
                    }
                }
            }
        }
        // Reached only when one of the four lookups returned null; the id is resolved to its
        // resource name for the message.
        throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(id)));
    }
}
