/*
 * Takes a latest-issues widget view tree that is already inflated and binds it. bind finds the
 * recycler view, the empty-state container, the progress bar and three text views by id. It keeps
 * the root, cast to ConstraintLayout, both as the private root and as the public constraintLayout
 * field. The getters at the end return those same fields under other names and never look anything
 * up again. A missing child stops binding with a NullPointerException naming the first id not
 * found.
 */
package app.ui.binding;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import at.apa.pdfwlclient.views.OrientationAwareRecyclerView;
import at.apa.pdfwlclient.views.TintedProgressBar;
import at.apa.pdfwlclient.whitelabel.R;

public final class LatestIssuesWidgetBinding implements ViewBinding {
    @NonNull
    private final ConstraintLayout rootView;

    /**
     * Project RecyclerView subtype found under latestissues_recyclerview; getRvIssues returns it.
     */
    @NonNull
    public final OrientationAwareRecyclerView latestIssuesRecyclerview;

    /**
     * Container found under noissueswidget. The separate field tvNoIssuesWidgetHeader holds the
     * text view found under tv_noissueswidget_header.
     */
    @NonNull
    public final FrameLayout noIssuesWidget;

    @NonNull
    public final TintedProgressBar progressWidgetLoading;

    @NonNull
    public final ConstraintLayout constraintLayout;

    @NonNull
    public final TextView tvNoIssuesWidgetHeader;

    @NonNull
    public final TextView widgetLatestIssuesTvSeeAll;

    @NonNull
    public final TextView widgetLatestIssuesTvTitle;

    private LatestIssuesWidgetBinding(@NonNull ConstraintLayout rootView,
            @NonNull OrientationAwareRecyclerView latestIssuesRecyclerview,
            @NonNull FrameLayout noIssuesWidget,
            @NonNull TintedProgressBar progressWidgetLoading,
            @NonNull ConstraintLayout constraintLayout, @NonNull TextView tvNoIssuesWidgetHeader,
            @NonNull TextView widgetLatestIssuesTvSeeAll,
            @NonNull TextView widgetLatestIssuesTvTitle) {
        this.rootView = rootView;
        this.latestIssuesRecyclerview = latestIssuesRecyclerview;
        this.noIssuesWidget = noIssuesWidget;
        this.progressWidgetLoading = progressWidgetLoading;
        this.constraintLayout = constraintLayout;
        this.tvNoIssuesWidgetHeader = tvNoIssuesWidgetHeader;
        this.widgetLatestIssuesTvSeeAll = widgetLatestIssuesTvSeeAll;
        this.widgetLatestIssuesTvTitle = widgetLatestIssuesTvTitle;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static LatestIssuesWidgetBinding bind(@NonNull View rootView) {
        // A missing required view breaks out to the error below.
        int id;
        missingId: {
            id = R.id.latestissues_recyclerview;
            OrientationAwareRecyclerView latestIssuesRecyclerview = ViewBindings.findChildViewById(rootView, id);
            if (latestIssuesRecyclerview == null) {
                break missingId;
            }

            id = R.id.noissueswidget;
            FrameLayout noIssuesWidget = ViewBindings.findChildViewById(rootView, id);
            if (noIssuesWidget == null) {
                break missingId;
            }

            id = R.id.progress_widgetloading;
            TintedProgressBar progressWidgetLoading = ViewBindings.findChildViewById(rootView, id);
            if (progressWidgetLoading == null) {
                break missingId;
            }

            // This cast sits between lookups. If any of the first three ids is missing, that error
            // is reported before a root of the wrong type can fail with ClassCastException.
            ConstraintLayout constraintLayout = (ConstraintLayout) rootView;

            id = R.id.tv_noissueswidget_header;
            TextView tvNoIssuesWidgetHeader = ViewBindings.findChildViewById(rootView, id);
            if (tvNoIssuesWidgetHeader == null) {
                break missingId;
            }

            id = R.id.widget_latestissues_tv_seeall;
            TextView widgetLatestIssuesTvSeeAll = ViewBindings.findChildViewById(rootView, id);
            if (widgetLatestIssuesTvSeeAll == null) {
                break missingId;
            }

            id = R.id.widget_latestissues_tv_title;
            TextView widgetLatestIssuesTvTitle = ViewBindings.findChildViewById(rootView, id);
            if (widgetLatestIssuesTvTitle == null) {
                break missingId;
            }

            return new LatestIssuesWidgetBinding((ConstraintLayout) rootView, latestIssuesRecyclerview,
                    noIssuesWidget, progressWidgetLoading, constraintLayout,
                    tvNoIssuesWidgetHeader, widgetLatestIssuesTvSeeAll, widgetLatestIssuesTvTitle);
        }
        // Example: if only widget_latestissues_tv_seeall is missing, the title lookup never runs
        // and the message names the see-all id.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    /**
     * Each getter is a plain field read, so repeated calls return the same instance.
     */
    @NonNull
    public OrientationAwareRecyclerView getRvIssues() {
        return latestIssuesRecyclerview;
    }

    @NonNull
    public TextView getTvTitle() {
        return widgetLatestIssuesTvTitle;
    }

    @NonNull
    public TextView getBtnShowAll() {
        // Returns widgetLatestIssuesTvSeeAll, which is typed as TextView.
        return widgetLatestIssuesTvSeeAll;
    }

    @NonNull
    public TintedProgressBar getProgressBar() {
        return progressWidgetLoading;
    }

    @NonNull
    public FrameLayout getTvNoIssues() {
        // Returns the FrameLayout noIssuesWidget, not the header TextView.
        return noIssuesWidget;
    }
}
