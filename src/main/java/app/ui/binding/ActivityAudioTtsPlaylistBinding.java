/*
 * Holds typed references to the views of the text-to-speech playlist activity layout, which adds
 * an accessibility player container and date and mutation text views. Both inflate methods inflate
 * without attaching, optionally add the root to the parent, and then call bind. Callers can also
 * pass an already inflated root to bind directly. bind checks eleven children in a fixed order and
 * throws a NullPointerException naming the first id it cannot find. The root FrameLayout serves as
 * both the private root and the public container, and the toolbar include is exposed through a
 * nested AppBarBinding.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import at.apa.pdfwlclient.views.TintedProgressBar;
import at.apa.pdfwlclient.whitelabel.R;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;

public final class ActivityAudioTtsPlaylistBinding implements ViewBinding {
    /**
     * Same object as container; bind passes the cast root for both parameters.
     */
    private final FrameLayout rootView;

    public final FrameLayout accessibilityPlayerContainer;

    public final AppBarLayout appBar;

    public final CollapsingToolbarLayout collapsingToolbar;

    public final FrameLayout container;

    public final CoordinatorLayout coordinatorLayout;

    /**
     * Typed as LinearLayout here, whereas the podcast playlist binding expects a FrameLayout under
     * the same id audio_root. The cast in bind enforces this type, and any other type throws
     * ClassCastException.
     */
    public final LinearLayout audioRoot;

    public final TextView currentDate;

    public final TextView currentMutation;

    public final FrameLayout minifiedPlayerContainer;

    public final TintedProgressBar progressLoading;

    public final RecyclerView recyclerView;

    /**
     * Created by AppBarBinding.bind from the view with id toolbarinclude. The toolbar's own
     * children are reached through this nested object.
     */
    public final AppBarBinding toolbarInclude;

    /**
     * Parameters are positional and many share a type. accessibilityPlayerContainer, container and
     * minifiedPlayerContainer are all FrameLayout, and currentDate and currentMutation are both
     * TextView. A reordering therefore compiles but binds the wrong views. The order also does not
     * follow the field declarations.
     */
    private ActivityAudioTtsPlaylistBinding(FrameLayout rootView,
            FrameLayout accessibilityPlayerContainer, AppBarLayout appBar,
            CollapsingToolbarLayout collapsingToolbar,
            CoordinatorLayout coordinatorLayout, RecyclerView recyclerView,
            LinearLayout audioRoot, FrameLayout container,
            TextView currentDate, TextView currentMutation,
            FrameLayout minifiedPlayerContainer, TintedProgressBar progressLoading,
            AppBarBinding toolbarInclude) {
        this.rootView = rootView;
        this.accessibilityPlayerContainer = accessibilityPlayerContainer;
        this.appBar = appBar;
        this.collapsingToolbar = collapsingToolbar;
        this.coordinatorLayout = coordinatorLayout;
        this.recyclerView = recyclerView;
        this.audioRoot = audioRoot;
        this.container = container;
        this.currentDate = currentDate;
        this.currentMutation = currentMutation;
        this.minifiedPlayerContainer = minifiedPlayerContainer;
        this.progressLoading = progressLoading;
        this.toolbarInclude = toolbarInclude;
    }

    @Override
    public FrameLayout getRoot() {
        return this.rootView;
    }

    /**
     * Inflates with a null parent and no attachment, so the root gets no parent layout params.
     */
    public static ActivityAudioTtsPlaylistBinding inflate(LayoutInflater layoutInflater) {
        return inflate(layoutInflater, null, false);
    }

    /**
     * The inflater is always told not to attach, so the parent only contributes layout params, and
     * addView attaches afterwards if requested. A true attachToParent with a null parent throws a
     * NullPointerException at addView.
     */
    public static ActivityAudioTtsPlaylistBinding inflate(LayoutInflater layoutInflater,
            ViewGroup viewGroup, boolean attachToParent) {
        View root = layoutInflater.inflate(R.layout.activity_audiottsplaylist, viewGroup, false);
        if (attachToParent) {
            viewGroup.addView(root);
        }
        return bind(root);
    }

    /**
     * accessibilityPlayerContainer is checked first, so a layout lacking it fails before any other
     * child is examined. id is reassigned before each lookup so that the throw names the one that
     * failed. For example, a missing audio_tv_current_mutation leaves id at that value when
     * control falls through.
     */
    public static ActivityAudioTtsPlaylistBinding bind(View view) {
        int id = R.id.accessibilityPlayerContainer;
        FrameLayout accessibilityContainer = (FrameLayout) ViewBindings.findChildViewById(view, id);
        if (accessibilityContainer != null) {
            id = R.id.audio_appbar;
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
                            LinearLayout linearLayout = (LinearLayout) ViewBindings.findChildViewById(view, id);
                            if (linearLayout != null) {
                                // The root cast runs only after six children were found. A root
                                // that is not a FrameLayout throws ClassCastException at this
                                // point rather than the NullPointerException below.
                                FrameLayout rootLayout = (FrameLayout) view;
                                id = R.id.audio_tv_current_date;
                                TextView dateView = (TextView) ViewBindings.findChildViewById(view, id);
                                if (dateView != null) {
                                    id = R.id.audio_tv_current_mutation;
                                    TextView mutationView = (TextView) ViewBindings.findChildViewById(view, id);
                                    if (mutationView != null) {
                                        id = R.id.minifiedPlayerContainer;
                                        FrameLayout minifiedContainer = (FrameLayout) ViewBindings.findChildViewById(view, id);
                                        if (minifiedContainer != null) {
                                            id = R.id.progress_loading;
                                            TintedProgressBar tintedProgressBar = (TintedProgressBar) ViewBindings.findChildViewById(view, id);
                                            if (tintedProgressBar != null) {
                                                id = R.id.toolbarinclude;
                                                View toolbarView = ViewBindings.findChildViewById(view, id);
                                                if (toolbarView != null) {
                                                    return new ActivityAudioTtsPlaylistBinding(rootLayout, accessibilityContainer, appBarLayout, collapsingToolbarLayout, coordinatorLayout, recyclerView, linearLayout, rootLayout, dateView, mutationView, minifiedContainer, tintedProgressBar, AppBarBinding.bind(toolbarView));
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
        }
        // Reached only after a null lookup. The id is turned into its resource name for the
        // message.
        throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(id)));
    }
}
