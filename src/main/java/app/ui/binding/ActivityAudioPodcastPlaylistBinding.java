/*
 * Holds typed references to the views of the podcast playlist activity layout, so callers can
 * reach each child without doing their own lookups. Callers either inflate the layout through one
 * of the two inflate methods, both of which end in bind, or pass an already inflated root straight
 * to bind. bind looks up every required child by id in a fixed order. It stops at the first
 * missing child with a NullPointerException that names that id. The toolbar include is wrapped in
 * its own AppBarBinding, and the root FrameLayout is stored twice: as the private root and as the
 * public container.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import at.apa.pdfwlclient.views.TintedProgressBar;
import at.apa.pdfwlclient.whitelabel.R;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;

public final class ActivityAudioPodcastPlaylistBinding implements ViewBinding {
    /**
     * Returned by getRoot. It is the same object as container, because bind passes the cast root
     * for both constructor parameters.
     */
    private final FrameLayout rootView;

    public final AppBarLayout appBar;

    public final CollapsingToolbarLayout collapsingToolbar;

    public final FrameLayout container;

    public final CoordinatorLayout coordinatorLayout;

    public final FrameLayout audioRoot;

    public final TextView listHeaderSubtitle;

    public final TextView listHeaderTitle;

    public final FrameLayout minifiedPlayerContainer;

    public final TintedProgressBar progressLoading;

    public final RecyclerView recyclerView;

    /**
     * Built by AppBarBinding.bind from the view with id toolbarinclude, so the included toolbar's
     * children are reached through this nested binding rather than through fields of this class.
     */
    public final AppBarBinding toolbarInclude;

    /**
     * Arguments are matched by position, and several share a type: audioRoot and container are
     * both FrameLayout, and the two header TextViews are alike. Swapping them still compiles but
     * wires the wrong views. The parameter order also differs from the field declaration order, so
     * check bind when changing either.
     */
    private ActivityAudioPodcastPlaylistBinding(FrameLayout rootView,
            AppBarLayout appBar,
            CollapsingToolbarLayout collapsingToolbar,
            CoordinatorLayout coordinatorLayout, RecyclerView recyclerView,
            FrameLayout audioRoot, FrameLayout container,
            TextView listHeaderSubtitle, TextView listHeaderTitle,
            FrameLayout minifiedPlayerContainer, TintedProgressBar progressLoading,
            AppBarBinding toolbarInclude) {
        this.rootView = rootView;
        this.appBar = appBar;
        this.collapsingToolbar = collapsingToolbar;
        this.coordinatorLayout = coordinatorLayout;
        this.recyclerView = recyclerView;
        this.audioRoot = audioRoot;
        this.container = container;
        this.listHeaderSubtitle = listHeaderSubtitle;
        this.listHeaderTitle = listHeaderTitle;
        this.minifiedPlayerContainer = minifiedPlayerContainer;
        this.progressLoading = progressLoading;
        this.toolbarInclude = toolbarInclude;
    }

    @Override
    public FrameLayout getRoot() {
        return this.rootView;
    }

    /**
     * Inflates with no parent and no attachment, so the root receives no layout params from a
     * parent.
     */
    public static ActivityAudioPodcastPlaylistBinding inflate(LayoutInflater layoutInflater) {
        return inflate(layoutInflater, null, false);
    }

    /**
     * The inflater is always told not to attach, so the parent only supplies layout params.
     * Attaching, when requested, happens afterwards through addView. If attachToParent is true,
     * the parent must be non-null, or addView throws a NullPointerException.
     */
    public static ActivityAudioPodcastPlaylistBinding inflate(LayoutInflater layoutInflater,
            ViewGroup viewGroup, boolean attachToParent) {
        View root = layoutInflater.inflate(R.layout.activity_audiopodcastplaylist, viewGroup, false);
        if (attachToParent) {
            viewGroup.addView(root);
        }
        return bind(root);
    }

    /**
     * Each lookup first overwrites id, so when a lookup returns null the throw below reports
     * exactly that id. For example, if audio_collapsing is absent, id still holds audio_collapsing
     * and the message names it. A child of the wrong type fails its cast with ClassCastException
     * instead.
     */
    public static ActivityAudioPodcastPlaylistBinding bind(View view) {
        int id = R.id.audio_appbar;
        AppBarLayout appBarLayout = (AppBarLayout) ViewBindings.findChildViewById(view, id);
        if (appBarLayout != null) {
            id = R.id.audio_collapsing;
            CollapsingToolbarLayout collapsingToolbarLayout = (CollapsingToolbarLayout) ViewBindings.findChildViewById(view, id);
            if (collapsingToolbarLayout != null) {
                id = R.id.audio_coordinatorlayout;
                CoordinatorLayout coordinatorLayout = (CoordinatorLayout) ViewBindings.findChildViewById(view, id);
                if (coordinatorLayout != null) {
                    id = R.id.audio_recyclerview;
                    RecyclerView recyclerView = (RecyclerView) ViewBindings.findChildViewById(view, id);
                    if (recyclerView != null) {
                        id = R.id.audio_root;
                        FrameLayout audioRoot = (FrameLayout) ViewBindings.findChildViewById(view, id);
                        if (audioRoot != null) {
                            // The root itself is cast to FrameLayout only after the first five
                            // children were found, so a layout whose root is another type throws
                            // ClassCastException here rather than earlier.
                            FrameLayout rootLayout = (FrameLayout) view;
                            id = R.id.audio_tv_listheader_subtitle;
                            TextView subtitleView = (TextView) ViewBindings.findChildViewById(view, id);
                            if (subtitleView != null) {
                                id = R.id.audio_tv_listheader_title;
                                TextView titleView = (TextView) ViewBindings.findChildViewById(view, id);
                                if (titleView != null) {
                                    id = R.id.minifiedPlayerContainer;
                                    FrameLayout minifiedContainer = (FrameLayout) ViewBindings.findChildViewById(view, id);
                                    if (minifiedContainer != null) {
                                        id = R.id.progress_loading;
                                        TintedProgressBar tintedProgressBar = (TintedProgressBar) ViewBindings.findChildViewById(view, id);
                                        if (tintedProgressBar != null) {
                                            id = R.id.toolbarinclude;
                                            View toolbarView = ViewBindings.findChildViewById(view, id);
                                            if (toolbarView != null) {
                                                return new ActivityAudioPodcastPlaylistBinding(rootLayout, appBarLayout, collapsingToolbarLayout, coordinatorLayout, recyclerView, audioRoot, rootLayout, subtitleView, titleView, minifiedContainer, tintedProgressBar, AppBarBinding.bind(toolbarView));
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // Reached only when a lookup returned null. getResourceName turns the integer id into its
        // resource name for the message.
        throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(id)));
    }
}
