/*
 * Holds typed references to the onboarding welcome fragment layout: a header, a logo image and a
 * text view. inflate inflates without attaching, optionally adds the root to the given parent, and
 * returns bind's result. bind looks up the three children in a fixed order and throws a
 * NullPointerException naming the first id it cannot find. The root is cast to ConstraintLayout at
 * the end.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import at.apa.pdfwlclient.whitelabel.R;

public final class FragmentOnboardingWelcomeBinding implements ViewBinding {
    private final ConstraintLayout rootView;

    public final TextView header;

    public final ImageView logo;

    public final TextView text;

    /**
     * header and text share the TextView type and are positional, so their order in bind must
     * match this signature.
     */
    private FragmentOnboardingWelcomeBinding(ConstraintLayout rootView,
            TextView header, ImageView logo, TextView text) {
        this.rootView = rootView;
        this.header = header;
        this.logo = logo;
        this.text = text;
    }

    @Override
    public ConstraintLayout getRoot() {
        return this.rootView;
    }

    public static FragmentOnboardingWelcomeBinding inflate(LayoutInflater layoutInflater,
            ViewGroup viewGroup, boolean attachToParent) {
        // The inflater is always told not to attach; attaching happens through addView only when
        // requested, and requires a non-null parent.
        View root = layoutInflater.inflate(R.layout.fragment_onboarding_welcome, viewGroup, false);
        if (attachToParent) {
            viewGroup.addView(root);
        }
        return bind(root);
    }

    /**
     * Because id is reassigned before each lookup, a missing onboarding_logo is reported by its
     * own name, not the header's.
     */
    public static FragmentOnboardingWelcomeBinding bind(View view) {
        int id = R.id.onboarding_header;
        TextView headerView = (TextView) ViewBindings.findChildViewById(view, id);
        if (headerView != null) {
            id = R.id.onboarding_logo;
            ImageView imageView = (ImageView) ViewBindings.findChildViewById(view, id);
            if (imageView != null) {
                id = R.id.onboarding_text;
                TextView textView = (TextView) ViewBindings.findChildViewById(view, id);
                if (textView != null) {
                    // The root cast runs only after all three children were found; a different
                    // root type throws ClassCastException here.
                    return new FragmentOnboardingWelcomeBinding((ConstraintLayout) view, headerView, imageView, textView);
                }
            }
        }
        throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(id)));
    }
}
