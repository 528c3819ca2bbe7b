/*
 * Holds typed references to the onboarding version fragment layout: a header, a text view and a
 * list of versions. inflate inflates without attaching, optionally adds the root to the parent,
 * and calls bind. bind finds the three children in order and throws a NullPointerException naming
 * the first missing id. The root is cast to ConstraintLayout only after every child is found.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import at.apa.pdfwlclient.whitelabel.R;

public final class FragmentOnboardingVersionBinding implements ViewBinding {
    private final ConstraintLayout rootView;

    public final TextView header;

    public final TextView text;

    public final RecyclerView versionRecyclerView;

    /**
     * header and text are both TextView and are matched by position; swapping the arguments in
     * bind still compiles.
     */
    private FragmentOnboardingVersionBinding(ConstraintLayout rootView,
            TextView header, TextView text,
            RecyclerView versionRecyclerView) {
        this.rootView = rootView;
        this.header = header;
        this.text = text;
        this.versionRecyclerView = versionRecyclerView;
    }

    @Override
    public ConstraintLayout getRoot() {
        return this.rootView;
    }

    /**
     * No one-argument overload exists here. attachToParent true requires a non-null parent,
     * because addView is called on it.
     */
    public static FragmentOnboardingVersionBinding inflate(LayoutInflater layoutInflater,
            ViewGroup viewGroup, boolean attachToParent) {
        View root = layoutInflater.inflate(R.layout.fragment_onboarding_version, viewGroup, false);
        if (attachToParent) {
            viewGroup.addView(root);
        }
        return bind(root);
    }

    /**
     * id is set before each lookup, so if onboarding_text is missing the message names
     * onboarding_text rather than the header id checked before it.
     */
    public static FragmentOnboardingVersionBinding bind(View view) {
        int id = R.id.onboarding_header;
        TextView headerView = (TextView) ViewBindings.findChildViewById(view, id);
        if (headerView != null) {
            id = R.id.onboarding_text;
            TextView textView = (TextView) ViewBindings.findChildViewById(view, id);
            if (textView != null) {
                id = R.id.onboarding_versionrecyclerview;
                RecyclerView recyclerView = (RecyclerView) ViewBindings.findChildViewById(view, id);
                if (recyclerView != null) {
                    // The root cast happens last, so a wrong root type throws ClassCastException
                    // only for layouts that contain all three children.
                    return new FragmentOnboardingVersionBinding((ConstraintLayout) view, headerView, textView, recyclerView);
                }
            }
        }
        throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(id)));
    }
}
