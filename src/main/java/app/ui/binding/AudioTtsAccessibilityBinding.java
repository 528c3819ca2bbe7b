/*
 * Inflates the accessible text-to-speech player and holds typed references to its title, progress
 * bar and five control buttons. inflate always inflates detached, adds the root to the parent only
 * when asked, and passes it to bind. bind looks up the seven children in a fixed order, title
 * first and close last, and stops with an exception naming the first id it can't find. The
 * constructor receives the views in alphabetical order instead.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import at.apa.pdfwlclient.whitelabel.R;

/**
 * Binding for audio_tts_accessibility.xml, the accessible text-to-speech player: title,
 * progress and the previous, play/pause, next, stop and close buttons.
 */
public final class AudioTtsAccessibilityBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageButton closeButton;

  @NonNull
  public final ImageButton nextButton;

  @NonNull
  public final ImageButton playPauseButton;

  @NonNull
  public final ImageButton previousButton;

  /**
   * If the view with this id is not a ProgressBar, the assignment in bind throws
   * ClassCastException rather than the missing-view exception.
   */
  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final ImageButton stopButton;

  @NonNull
  public final TextView titleView;

  private AudioTtsAccessibilityBinding(@NonNull LinearLayout rootView,
      @NonNull ImageButton closeButton, @NonNull ImageButton nextButton,
      @NonNull ImageButton playPauseButton, @NonNull ImageButton previousButton,
      @NonNull ProgressBar progressBar, @NonNull ImageButton stopButton,
      @NonNull TextView titleView) {
    this.rootView = rootView;
    this.closeButton = closeButton;
    this.nextButton = nextButton;
    this.playPauseButton = playPauseButton;
    this.previousButton = previousButton;
    this.progressBar = progressBar;
    this.stopButton = stopButton;
    this.titleView = titleView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static AudioTtsAccessibilityBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static AudioTtsAccessibilityBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing the parent while not attaching lets the layout's root take its layout parameters
    // from the parent without being added to it.
    View root = inflater.inflate(R.layout.audio_tts_accessibility, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AudioTtsAccessibilityBinding bind(@NonNull View rootView) {
    int id;
    // Each step stores the id it searches for in id before the lookup. Breaking out of this block
    // on a null result leaves that id for the message below. As a result, the order of the steps
    // decides which missing view is reported when several are absent.
    missingId: {
      id = R.id.tts_accessibility_title;
      TextView titleView = ViewBindings.findChildViewById(rootView, id);
      if (titleView == null) {
        break missingId;
      }

      id = R.id.tts_accessibility_progress;
      ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.tts_accessibility_previous;
      ImageButton previousButton = ViewBindings.findChildViewById(rootView, id);
      if (previousButton == null) {
        break missingId;
      }

      id = R.id.tts_accessibility_playpause;
      ImageButton playPauseButton = ViewBindings.findChildViewById(rootView, id);
      if (playPauseButton == null) {
        break missingId;
      }

      id = R.id.tts_accessibility_next;
      ImageButton nextButton = ViewBindings.findChildViewById(rootView, id);
      if (nextButton == null) {
        break missingId;
      }

      id = R.id.tts_accessibility_stop;
      ImageButton stopButton = ViewBindings.findChildViewById(rootView, id);
      if (stopButton == null) {
        break missingId;
      }

      id = R.id.tts_accessibility_close;
      ImageButton closeButton = ViewBindings.findChildViewById(rootView, id);
      if (closeButton == null) {
        break missingId;
      }

      // Five arguments share the ImageButton type, so the compiler won't catch two of them
      // swapped. They follow the constructor's alphabetical parameter order.
      return new AudioTtsAccessibilityBinding((LinearLayout) rootView, closeButton, nextButton,
          playPauseButton, previousButton, progressBar, stopButton, titleView);
    }
    // getResourceName turns the int id into its readable name for the exception text.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
