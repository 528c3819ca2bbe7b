/*
 * Holds typed references to the views of the podcast details activity layout: a scroll view, title
 * and info text views, and an included toolbar. Both inflate methods end in bind, and bind can
 * also be called on an already inflated root. The root FrameLayout is stored as both the private
 * root and the public container. Any missing child makes bind throw a NullPointerException naming
 * its id.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import at.apa.pdfwlclient.whitelabel.R;

public final class AudioPodcastDetailsBinding implements ViewBinding {
    private final FrameLayout rootView;

    public final FrameLayout container;

    /**
     * Looked up under id audio_root, and expected to be a ScrollView in this layout.
     */
    public final ScrollView scrollView;

    public final TextView tvInfo;

    public final TextView tvTitle;

    public final AppBarBinding toolbarInclude;

    /**
     * tvInfo and tvTitle are both TextView and are passed by position, so swapping them in bind
     * compiles but binds each to the wrong text.
     */
    private AudioPodcastDetailsBinding(FrameLayout rootView, ScrollView scrollView,
            FrameLayout container, TextView tvInfo, TextView tvTitle,
            AppBarBinding toolbarInclude) {
        this.rootView = rootView;
        this.scrollView = scrollView;
        this.container = container;
        this.tvInfo = tvInfo;
        this.tvTitle = tvTitle;
        this.toolbarInclude = toolbarInclude;
    }

    @Override
    public FrameLayout getRoot() {
        return this.rootView;
    }

    public static AudioPodcastDetailsBinding inflate(LayoutInflater layoutInflater) {
        return inflate(layoutInflater, null, false);
    }

    public static AudioPodcastDetailsBinding inflate(LayoutInflater layoutInflater,
            ViewGroup viewGroup, boolean attachToParent) {
        // The inflater is always told not to attach; addView attaches only when asked, which needs
        // a non-null parent.
        View root = layoutInflater.inflate(R.layout.activity_audiopodcastdetails, viewGroup, false);
        if (attachToParent) {
            viewGroup.addView(root);
        }
        return bind(root);
    }

    /**
     * id is updated before each lookup, so the exception below names whichever child was missing
     * first, in the order audio_root, audio_tv_info, audio_tv_title, toolbarinclude.
     */
    public static AudioPodcastDetailsBinding bind(View view) {
        int id = R.id.audio_root;
        ScrollView scrollView = (ScrollView) ViewBindings.findChildViewById(view, id);
        if (scrollView != null) {
            // Cast only after audio_root was found, so a non-FrameLayout root fails here with
            // ClassCastException.
            FrameLayout frameLayout = (FrameLayout) view;
            id = R.id.audio_tv_info;
            TextView infoView = (TextView) ViewBindings.findChildViewById(view, id);
            if (infoView != null) {
                id = R.id.audio_tv_title;
                TextView titleView = (TextView) ViewBindings.findChildViewById(view, id);
                if (titleView != null) {
                    id = R.id.toolbarinclude;
                    View toolbarView = ViewBindings.findChildViewById(view, id);
                    if (toolbarView != null) {
                        return new AudioPodcastDetailsBinding(frameLayout, scrollView, frameLayout, infoView, titleView, AppBarBinding.bind(toolbarView));
                    }
                }
            }
        }
        throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(id)));
    }
}
