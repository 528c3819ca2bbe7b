/*
 * Binds one audio playlist entry, exposing its selection background, play and pause buttons,
 * title, lead, two duration texts, info button and divider as typed fields of a ConstraintLayout
 * root. The inflate overloads create the layout from item_audio and pass its root to bind. bind
 * can also take a root inflated elsewhere. bind looks up nine children in a fixed order and throws
 * a NullPointerException naming the first missing ID.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import at.apa.pdfwlclient.whitelabel.R;

/**
 * Binding for item_audio.xml, one entry of the audio playlist: play/pause, title, lead,
 * duration, info button, selection background and divider.
 */
public final class ItemAudioBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Kept as a plain View, so the divider may be any widget class in the layout.
   */
  @NonNull
  public final View divider;

  @NonNull
  public final TextView duration;

  @NonNull
  public final ImageView infoButton;

  @NonNull
  public final TextView lead;

  @NonNull
  public final ImageView pauseButton;

  @NonNull
  public final ImageView playButton;

  /**
   * A separate required view from duration. Both must exist under their own IDs for binding to
   * succeed.
   */
  @NonNull
  public final TextView podcastDuration;

  @NonNull
  public final View selectionBackground;

  @NonNull
  public final TextView title;

  /**
   * Arguments are in field-name order, not lookup order. Five are TextViews, so a swap compiles
   * silently.
   */
  private ItemAudioBinding(@NonNull ConstraintLayout rootView, @NonNull View divider,
      @NonNull TextView duration, @NonNull ImageView infoButton, @NonNull TextView lead,
      @NonNull ImageView pauseButton, @NonNull ImageView playButton,
      @NonNull TextView podcastDuration, @NonNull View selectionBackground,
      @NonNull TextView title) {
    this.rootView = rootView;
    this.divider = divider;
    this.duration = duration;
    this.infoButton = infoButton;
    this.lead = lead;
    this.pauseButton = pauseButton;
    this.playButton = playButton;
    this.podcastDuration = podcastDuration;
    this.selectionBackground = selectionBackground;
    this.title = title;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemAudioBinding inflate(@NonNull LayoutInflater inflater) {
    // Convenience form with no parent, which also means no attaching.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemAudioBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated with attachToRoot false so the parent only supplies layout params. addView below
    // attaches it when requested.
    View root = inflater.inflate(R.layout.item_audio, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemAudioBinding bind(@NonNull View rootView) {
    // Always holds the ID being looked up, so the message below names the view that was missing.
    int id;
    missingId: {
      // The selection background is checked first. With it and later children missing, only the
      // selection ID is reported.
      id = R.id.audio_item_selection;
      View selectionBackground = ViewBindings.findChildViewById(rootView, id);
      if (selectionBackground == null) {
        break missingId;
      }

      id = R.id.audio_item_play;
      ImageView playButton = ViewBindings.findChildViewById(rootView, id);
      if (playButton == null) {
        break missingId;
      }

      id = R.id.audio_item_pause;
      ImageView pauseButton = ViewBindings.findChildViewById(rootView, id);
      if (pauseButton == null) {
        break missingId;
      }

      id = R.id.audio_item_title;
      TextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      id = R.id.audio_item_lead;
      TextView lead = ViewBindings.findChildViewById(rootView, id);
      if (lead == null) {
        break missingId;
      }

      id = R.id.audio_item_duration;
      TextView duration = ViewBindings.findChildViewById(rootView, id);
      if (duration == null) {
        break missingId;
      }

      id = R.id.audio_item_podcastduration;
      TextView podcastDuration = ViewBindings.findChildViewById(rootView, id);
      if (podcastDuration == null) {
        break missingId;
      }

      id = R.id.audio_item_info;
      ImageView infoButton = ViewBindings.findChildViewById(rootView, id);
      if (infoButton == null) {
        break missingId;
      }

      id = R.id.audio_item_divider;
      View divider = ViewBindings.findChildViewById(rootView, id);
      if (divider == null) {
        break missingId;
      }

      // Reached only when all nine lookups returned a view. The root cast throws
      // ClassCastException for a root that is not a ConstraintLayout.
      return new ItemAudioBinding((ConstraintLayout) rootView, divider, duration, infoButton, lead,
          pauseButton, playButton, podcastDuration, selectionBackground, title);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
