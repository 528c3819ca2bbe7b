/*
 * Binds the activity_debuginfoscreen layout, whose root is a FrameLayout, into one object holding
 * twenty-two child views plus an AppBarBinding for the included toolbar. inflate builds the tree
 * and delegates to bind. bind looks up each child by resource id in a fixed order and passes them,
 * in that same order, to the private constructor. The first id that is not found stops binding
 * with a NullPointerException naming it, and no binding is returned. Callers reach the views
 * through the public final fields, and getRoot returns the FrameLayout.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import at.apa.pdfwlclient.views.TintedProgressBar;
import at.apa.pdfwlclient.whitelabel.R;

public final class DebugInfoScreenBinding implements ViewBinding {
    /**
     * The view passed to bind, cast to FrameLayout; it is not one of the looked-up children.
     */
    @NonNull
    private final FrameLayout rootView;

    /**
     * Fields are declared in the same order in which bind looks them up.
     */
    @NonNull
    public final TextView banderoleLabel;

    @NonNull
    public final TextView banderoleUrl;

    @NonNull
    public final TextView contentType;

    /**
     * Typed as Button, so the element under issueAdminActive must be a Button or subclass. The
     * generic result of findChildViewById is cast on assignment, and any other type fails with
     * ClassCastException.
     */
    @NonNull
    public final Button issueAdminActive;

    @NonNull
    public final TextView issueDate;

    /**
     * Looked up under the snake-case id issue_header, unlike most of its neighbours.
     */
    @NonNull
    public final TextView issueHeader;

    @NonNull
    public final TextView issueId;

    @NonNull
    public final TextView issueSize;

    @NonNull
    public final TextView issueVisibilityDate;

    @NonNull
    public final TextView issueXml;

    @NonNull
    public final TextView issueXmlLabel;

    /**
     * Container found under main_content; subIssues is the second LinearLayout child bound here.
     */
    @NonNull
    public final LinearLayout mainContent;

    @NonNull
    public final TextView mutation;

    @NonNull
    public final TextView mutationShortcut;

    @NonNull
    public final Button openIssue;

    @NonNull
    public final Button openIssueXml;

    @NonNull
    public final Button openbanderoleUrl;

    @NonNull
    public final Button openthumbnailUrl;

    @NonNull
    public final TintedProgressBar progressLoading;

    @NonNull
    public final LinearLayout subIssues;

    @NonNull
    public final TextView thumbnailLabel;

    @NonNull
    public final TextView thumbnailUrl;

    /**
     * A binding object rather than a View, wrapping the child found under toolbar_include; the
     * toolbar's own views are reached through it.
     */
    @NonNull
    public final AppBarBinding toolbarInclude;

    /**
     * Private, so instances come only from bind, where every argument has already been found
     * non-null.
     */
    private DebugInfoScreenBinding(@NonNull FrameLayout rootView,
            @NonNull TextView banderoleLabel, @NonNull TextView banderoleUrl,
            @NonNull TextView contentType, @NonNull Button issueAdminActive,
            @NonNull TextView issueDate, @NonNull TextView issueHeader, @NonNull TextView issueId,
            @NonNull TextView issueSize, @NonNull TextView issueVisibilityDate,
            @NonNull TextView issueXml, @NonNull TextView issueXmlLabel,
            @NonNull LinearLayout mainContent, @NonNull TextView mutation,
            @NonNull TextView mutationShortcut, @NonNull Button openIssue,
            @NonNull Button openIssueXml, @NonNull Button openbanderoleUrl,
            @NonNull Button openthumbnailUrl, @NonNull TintedProgressBar progressLoading,
            @NonNull LinearLayout subIssues, @NonNull TextView thumbnailLabel,
            @NonNull TextView thumbnailUrl, @NonNull AppBarBinding toolbarInclude) {
        this.rootView = rootView;
        this.banderoleLabel = banderoleLabel;
        this.banderoleUrl = banderoleUrl;
        this.contentType = contentType;
        this.issueAdminActive = issueAdminActive;
        this.issueDate = issueDate;
        this.issueHeader = issueHeader;
        this.issueId = issueId;
        this.issueSize = issueSize;
        this.issueVisibilityDate = issueVisibilityDate;
        this.issueXml = issueXml;
        this.issueXmlLabel = issueXmlLabel;
        this.mainContent = mainContent;
        this.mutation = mutation;
        this.mutationShortcut = mutationShortcut;
        this.openIssue = openIssue;
        this.openIssueXml = openIssueXml;
        this.openbanderoleUrl = openbanderoleUrl;
        this.openthumbnailUrl = openthumbnailUrl;
        this.progressLoading = progressLoading;
        this.subIssues = subIssues;
        this.thumbnailLabel = thumbnailLabel;
        this.thumbnailUrl = thumbnailUrl;
        this.toolbarInclude = toolbarInclude;
    }

    @Override
    @NonNull
    public FrameLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static DebugInfoScreenBinding inflate(@NonNull LayoutInflater inflater) {
        // Same as the three-argument form with a null parent and no attaching.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static DebugInfoScreenBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // attachToRoot is always false here. The parent only supplies layout params and attaching
        // happens below, so attachToParent true needs a non-null parent or addView throws.
        View root = inflater.inflate(R.layout.activity_debuginfoscreen, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        // bind runs after any attaching, so if a child is missing the exception is thrown with the
        // root already added to the parent.
        return bind(root);
    }

    @NonNull
    public static DebugInfoScreenBinding bind(@NonNull View rootView) {
        // A missing required view breaks out to the error below.
        int id;
        // Each break leaves the block with id set to the lookup that failed. A full run returns
        // from inside the block, so the code after it runs only on failure.
        missingId: {
            id = R.id.banderoleLabel;
            TextView banderoleLabel = ViewBindings.findChildViewById(rootView, id);
            if (banderoleLabel == null) {
                break missingId;
            }

            id = R.id.banderoleUrl;
            TextView banderoleUrl = ViewBindings.findChildViewById(rootView, id);
            if (banderoleUrl == null) {
                break missingId;
            }

            id = R.id.contentType;
            TextView contentType = ViewBindings.findChildViewById(rootView, id);
            if (contentType == null) {
                break missingId;
            }

            id = R.id.issueAdminActive;
            Button issueAdminActive = ViewBindings.findChildViewById(rootView, id);
            if (issueAdminActive == null) {
                break missingId;
            }

            id = R.id.issueDate;
            TextView issueDate = ViewBindings.findChildViewById(rootView, id);
            if (issueDate == null) {
                break missingId;
            }

            id = R.id.issue_header;
            TextView issueHeader = ViewBindings.findChildViewById(rootView, id);
            if (issueHeader == null) {
                break missingId;
            }

            id = R.id.issueId;
            TextView issueId = ViewBindings.findChildViewById(rootView, id);
            if (issueId == null) {
                break missingId;
            }

            id = R.id.issueSize;
            TextView issueSize = ViewBindings.findChildViewById(rootView, id);
            if (issueSize == null) {
                break missingId;
            }

            id = R.id.issueVisibilityDate;
            TextView issueVisibilityDate = ViewBindings.findChildViewById(rootView, id);
            if (issueVisibilityDate == null) {
                break missingId;
            }

            id = R.id.issueXml;
            TextView issueXml = ViewBindings.findChildViewById(rootView, id);
            if (issueXml == null) {
                break missingId;
            }

            id = R.id.issueXmlLabel;
            TextView issueXmlLabel = ViewBindings.findChildViewById(rootView, id);
            if (issueXmlLabel == null) {
                break missingId;
            }

            id = R.id.main_content;
            LinearLayout mainContent = ViewBindings.findChildViewById(rootView, id);
            if (mainContent == null) {
                break missingId;
            }

            id = R.id.mutation;
            TextView mutation = ViewBindings.findChildViewById(rootView, id);
            if (mutation == null) {
                break missingId;
            }

            id = R.id.mutationShortcut;
            TextView mutationShortcut = ViewBindings.findChildViewById(rootView, id);
            if (mutationShortcut == null) {
                break missingId;
            }

            id = R.id.openIssue;
            Button openIssue = ViewBindings.findChildViewById(rootView, id);
            if (openIssue == null) {
                break missingId;
            }

            id = R.id.openIssueXml;
            Button openIssueXml = ViewBindings.findChildViewById(rootView, id);
            if (openIssueXml == null) {
                break missingId;
            }

            id = R.id.openbanderoleUrl;
            Button openbanderoleUrl = ViewBindings.findChildViewById(rootView, id);
            if (openbanderoleUrl == null) {
                break missingId;
            }

            id = R.id.openthumbnailUrl;
            Button openthumbnailUrl = ViewBindings.findChildViewById(rootView, id);
            if (openthumbnailUrl == null) {
                break missingId;
            }

            id = R.id.progress_loading;
            TintedProgressBar progressLoading = ViewBindings.findChildViewById(rootView, id);
            if (progressLoading == null) {
                break missingId;
            }

            id = R.id.subIssues;
            LinearLayout subIssues = ViewBindings.findChildViewById(rootView, id);
            if (subIssues == null) {
                break missingId;
            }

            id = R.id.thumbnailLabel;
            TextView thumbnailLabel = ViewBindings.findChildViewById(rootView, id);
            if (thumbnailLabel == null) {
                break missingId;
            }

            id = R.id.thumbnailUrl;
            TextView thumbnailUrl = ViewBindings.findChildViewById(rootView, id);
            if (thumbnailUrl == null) {
                break missingId;
            }

            // The toolbar is looked up last, so any other missing child is reported before it. It
            // is found as a plain View and then wrapped by AppBarBinding.bind.
            id = R.id.toolbar_include;
            View toolbarInclude = ViewBindings.findChildViewById(rootView, id);
            if (toolbarInclude == null) {
                break missingId;
            }
            AppBarBinding binding_toolbarInclude = AppBarBinding.bind(toolbarInclude);

            // The root is cast to FrameLayout only here, after every lookup has succeeded.
            return new DebugInfoScreenBinding((FrameLayout) rootView, banderoleLabel, banderoleUrl,
                    contentType, issueAdminActive, issueDate, issueHeader, issueId, issueSize,
                    issueVisibilityDate, issueXml, issueXmlLabel, mainContent, mutation,
                    mutationShortcut, openIssue, openIssueXml, openbanderoleUrl, openthumbnailUrl,
                    progressLoading, subIssues, thumbnailLabel, thumbnailUrl, binding_toolbarInclude);
        }
        // Example: with every view present except issueXml, that lookup returns null and id still
        // equals R.id.issueXml. The message is the prefix followed by that id's full resource
        // name, and the views found earlier are dropped.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
