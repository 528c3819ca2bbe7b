/*
 * Binds the fragment_regions layout: a ConstraintLayout root holding two guidelines, an included
 * no-connection layout, a progress bar, a header and a body text, a next button and a
 * RecyclerView. inflate creates the tree, and bind finds each child by id in field order, wrapping
 * the include in its own NoConnectionBinding before moving on. The first id not found stops
 * binding with a NullPointerException naming it.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import at.apa.pdfwlclient.views.TintedProgressBar;
import at.apa.pdfwlclient.whitelabel.R;

public final class RegionsFragmentBinding implements ViewBinding {
    @NonNull
    private final ConstraintLayout rootView;

    /**
     * Guidelines are looked up by id like the other children, so a layout missing either one fails
     * to bind.
     */
    @NonNull
    public final Guideline guideline20p;

    @NonNull
    public final Guideline guideline80p;

    /**
     * A nested binding rather than a View, built from the child under no_connection_layout as soon
     * as that child is found.
     */
    @NonNull
    public final NoConnectionBinding noConnectionLayout;

    @NonNull
    public final TintedProgressBar progressLoading;

    @NonNull
    public final TextView regionHeader;

    @NonNull
    public final Button regionNext;

    @NonNull
    public final RecyclerView regionRecyclerview;

    @NonNull
    public final TextView regionText;

    private RegionsFragmentBinding(@NonNull ConstraintLayout rootView,
            @NonNull Guideline guideline20p, @NonNull Guideline guideline80p,
            @NonNull NoConnectionBinding noConnectionLayout,
            @NonNull TintedProgressBar progressLoading, @NonNull TextView regionHeader,
            @NonNull Button regionNext, @NonNull RecyclerView regionRecyclerview,
            @NonNull TextView regionText) {
        this.rootView = rootView;
        this.guideline20p = guideline20p;
        this.guideline80p = guideline80p;
        this.noConnectionLayout = noConnectionLayout;
        this.progressLoading = progressLoading;
        this.regionHeader = regionHeader;
        this.regionNext = regionNext;
        this.regionRecyclerview = regionRecyclerview;
        this.regionText = regionText;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static RegionsFragmentBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // attachToRoot is always false here. The parent only informs the layout params, and
        // attaching happens below, which needs a non-null parent when attachToParent is true.
        View root = inflater.inflate(R.layout.fragment_regions, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static RegionsFragmentBinding bind(@NonNull View rootView) {
        // A missing required view breaks out to the error below.
        int id;
        missingId: {
            id = R.id.guideline20p;
            Guideline guideline20p = ViewBindings.findChildViewById(rootView, id);
            if (guideline20p == null) {
                break missingId;
            }

            id = R.id.guideline80p;
            Guideline guideline80p = ViewBindings.findChildViewById(rootView, id);
            if (guideline80p == null) {
                break missingId;
            }

            id = R.id.no_connection_layout;
            View noConnectionLayout = ViewBindings.findChildViewById(rootView, id);
            if (noConnectionLayout == null) {
                break missingId;
            }
            // The include is bound before the remaining lookups, so NoConnectionBinding.bind has
            // already run even if a later id turns out to be missing.
            NoConnectionBinding binding_noConnectionLayout = NoConnectionBinding.bind(noConnectionLayout);

            id = R.id.progress_loading;
            TintedProgressBar progressLoading = ViewBindings.findChildViewById(rootView, id);
            if (progressLoading == null) {
                break missingId;
            }

            id = R.id.region_header;
            TextView regionHeader = ViewBindings.findChildViewById(rootView, id);
            if (regionHeader == null) {
                break missingId;
            }

            id = R.id.region_next;
            Button regionNext = ViewBindings.findChildViewById(rootView, id);
            if (regionNext == null) {
                break missingId;
            }

            id = R.id.region_recyclerview;
            RecyclerView regionRecyclerview = ViewBindings.findChildViewById(rootView, id);
            if (regionRecyclerview == null) {
                break missingId;
            }

            id = R.id.region_text;
            TextView regionText = ViewBindings.findChildViewById(rootView, id);
            if (regionText == null) {
                break missingId;
            }

            // Only now, with all eight children found, is the root cast; a root that is not a
            // ConstraintLayout throws ClassCastException here.
            return new RegionsFragmentBinding((ConstraintLayout) rootView, guideline20p, guideline80p,
                    binding_noConnectionLayout, progressLoading, regionHeader, regionNext,
                    regionRecyclerview, regionText);
        }
        // Example: if region_next is missing, the break leaves id equal to R.id.region_next. The
        // message names it, and region_recyclerview and region_text are never looked up.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
