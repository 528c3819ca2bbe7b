/*
 * Holds typed references to the views of the fragment_audioplayer_expanded_settings layout: the
 * toolbar, the autoplay row, the voice list, the speech-rate slider and their labels. inflate
 * creates the tree and passes its root to bind. bind looks up each required child by ID in a fixed
 * order and stops at the first absent one with a NullPointerException that carries that ID's
 * resource name. Every field is final and set once in the private constructor, so a binding keeps
 * pointing at the tree it was bound to.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import at.apa.pdfwlclient.whitelabel.R;

import com.google.android.material.slider.Slider;

/**
 * ViewBinding for AudioSettings layout
 */
public final class AudioSettingsBinding implements ViewBinding {
    /**
     * This is the root of the bound tree and is returned by getRoot. It is the same object as
     * containerLayout.
     */
    @NonNull
    private final ConstraintLayout rootView;

    /**
     * bind does not look this up by ID. It casts the root itself to ConstraintLayout, so this
     * field and getRoot refer to one view.
     */
    @NonNull
    public final ConstraintLayout containerLayout;

    @NonNull
    public final TextView autoplayLabel;

    @NonNull
    public final SwitchCompat autoplaySwitch;

    @NonNull
    public final RecyclerView recyclerView;

    @NonNull
    public final Slider seekBar;

    @NonNull
    public final TextView speechRateText;

    @NonNull
    public final TextView voicesText;

    @NonNull
    public final LinearLayout autoplayContainer;

    @NonNull
    public final TextView autoplaySubtitle;

    @NonNull
    public final ImageButton backButton;

    @NonNull
    public final TextView titleText;

    @NonNull
    public final LinearLayout toolbarContainer;

    private AudioSettingsBinding(@NonNull ConstraintLayout rootView,
                                @NonNull ConstraintLayout containerLayout,
                                @NonNull TextView autoplayLabel,
                                @NonNull SwitchCompat autoplaySwitch,
                                @NonNull RecyclerView recyclerView,
                                @NonNull Slider seekBar,
                                @NonNull TextView speechRateText,
                                @NonNull TextView voicesText,
                                @NonNull LinearLayout autoplayContainer,
                                @NonNull TextView autoplaySubtitle,
                                @NonNull ImageButton backButton,
                                @NonNull TextView titleText,
                                @NonNull LinearLayout toolbarContainer) {
        this.rootView = rootView;
        this.containerLayout = containerLayout;
        this.autoplayLabel = autoplayLabel;
        this.autoplaySwitch = autoplaySwitch;
        this.recyclerView = recyclerView;
        this.seekBar = seekBar;
        this.speechRateText = speechRateText;
        this.voicesText = voicesText;
        this.autoplayContainer = autoplayContainer;
        this.autoplaySubtitle = autoplaySubtitle;
        this.backButton = backButton;
        this.titleText = titleText;
        this.toolbarContainer = toolbarContainer;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static AudioSettingsBinding inflate(@NonNull LayoutInflater inflater,
                                             @Nullable ViewGroup parent,
                                             boolean attachToParent) {
        // Inflating unattached and then adding by hand means the binding's root is always the
        // inflated ConstraintLayout, whatever the flag is.
        View root = inflater.inflate(R.layout.fragment_audioplayer_expanded_settings, parent, false);
        // If attachToParent is true and parent is null, addView is called on null and throws a
        // NullPointerException before bind runs.
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static AudioSettingsBinding bind(@NonNull View rootView) {
        // This cast happens before any lookup. A root that is not a ConstraintLayout therefore
        // fails with ClassCastException even when every child is present.
        ConstraintLayout containerLayout = (ConstraintLayout) rootView;

        // Each step stores the ID it searches for in id, so the exception text names that view.
        // Lookups run in this order, so if both audio_settings_autoplay_switch and
        // audio_settings_seekbar are absent, the message reports only the switch, because it is
        // checked first.
        int id = R.id.audio_settings_autoplay;
        // findChildViewById returns a generic type, and the assignment casts it. A view that has
        // this ID but is not a TextView raises ClassCastException instead of the missing-view
        // error.
        TextView autoplayLabel = ViewBindings.findChildViewById(rootView, id);
        if (autoplayLabel == null) {
            throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(id));
        }

        id = R.id.audio_settings_autoplay_switch;
        SwitchCompat autoplaySwitch = ViewBindings.findChildViewById(rootView, id);
        if (autoplaySwitch == null) {
            throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(id));
        }

        id = R.id.audio_settings_recyclerview;
        RecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
        if (recyclerView == null) {
            throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(id));
        }

        id = R.id.audio_settings_seekbar;
        Slider seekBar = ViewBindings.findChildViewById(rootView, id);
        if (seekBar == null) {
            throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(id));
        }

        id = R.id.audio_settings_speechrate;
        TextView speechRateText = ViewBindings.findChildViewById(rootView, id);
        if (speechRateText == null) {
            throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(id));
        }

        id = R.id.audio_settings_voices;
        TextView voicesText = ViewBindings.findChildViewById(rootView, id);
        if (voicesText == null) {
            throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(id));
        }

        id = R.id.autoplay_container;
        LinearLayout autoplayContainer = ViewBindings.findChildViewById(rootView, id);
        if (autoplayContainer == null) {
            throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(id));
        }

        id = R.id.autoplay_subtitle;
        TextView autoplaySubtitle = ViewBindings.findChildViewById(rootView, id);
        if (autoplaySubtitle == null) {
            throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(id));
        }

        id = R.id.backButton;
        ImageButton backButton = ViewBindings.findChildViewById(rootView, id);
        if (backButton == null) {
            throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(id));
        }

        id = R.id.titleTextView;
        TextView titleText = ViewBindings.findChildViewById(rootView, id);
        if (titleText == null) {
            throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(id));
        }

        id = R.id.toolbarContainer;
        LinearLayout toolbarContainer = ViewBindings.findChildViewById(rootView, id);
        if (toolbarContainer == null) {
            throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(id));
        }

        // rootView is cast again here, so the first two constructor arguments are the same
        // ConstraintLayout.
        return new AudioSettingsBinding(
                (ConstraintLayout) rootView,
                containerLayout,
                autoplayLabel,
                autoplaySwitch,
                recyclerView,
                seekBar,
                speechRateText,
                voicesText,
                autoplayContainer,
                autoplaySubtitle,
                backButton,
                titleText,
                toolbarContainer
        );
    }

    /**
     * Returns the same Slider as the public seekBar field. No lookup happens here.
     */
    @NonNull
    public Slider getSlider() {
        return seekBar;
    }
}
