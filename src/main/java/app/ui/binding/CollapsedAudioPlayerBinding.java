/*
 * Binds the collapsed audio player overlay, a FrameLayout root with a ConstraintLayout inside, to
 * typed references for its title and subtitle, close, play and pause buttons, a constraint
 * Barrier, a media3 PlayerView, a seek bar and a fragment container. inflate builds
 * view_baseplayer_collapsed_overlay and hands it to bind, which looks every view up in a fixed
 * order and throws naming the first id it cannot find. The root is stored twice, as rootView and
 * as frameLayout, and getProgressBar exposes the seek bar under another name.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatSeekBar;
import androidx.constraintlayout.widget.Barrier;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.FragmentContainerView;
import androidx.media3.ui.PlayerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import at.apa.pdfwlclient.whitelabel.R;

public final class CollapsedAudioPlayerBinding implements ViewBinding {
  /**
   * Same object as frameLayout; bind passes the cast root for both.
   */
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final FrameLayout frameLayout;

  @NonNull
  public final ImageButton closeButton;

  @NonNull
  public final ConstraintLayout collapsedRoot;

  @NonNull
  public final FragmentContainerView fragmentContainer;

  @NonNull
  public final ImageButton pauseButton;

  @NonNull
  public final ImageButton playButton;

  /**
   * A ConstraintLayout Barrier is a helper that positions constrained views from the views it
   * references and draws nothing itself.
   */
  @NonNull
  public final Barrier playPauseBarrier;

  @NonNull
  public final PlayerView playerView;

  @NonNull
  public final AppCompatSeekBar seekBar;

  @NonNull
  public final TextView currentTitleView;

  @NonNull
  public final TextView subTitleView;

  /**
   * rootView and frameLayout receive the same argument from bind; the two text views come second
   * here, unlike in the field order, so additions must keep this signature and the call in bind
   * aligned.
   */
  private CollapsedAudioPlayerBinding(@NonNull FrameLayout rootView,
      @NonNull TextView currentTitleView, @NonNull TextView subTitleView,
      @NonNull FrameLayout frameLayout, @NonNull ImageButton closeButton,
      @NonNull ConstraintLayout collapsedRoot, @NonNull FragmentContainerView fragmentContainer,
      @NonNull ImageButton pauseButton, @NonNull ImageButton playButton,
      @NonNull Barrier playPauseBarrier, @NonNull PlayerView playerView,
      @NonNull AppCompatSeekBar seekBar) {
    this.rootView = rootView;
    this.frameLayout = frameLayout;
    this.closeButton = closeButton;
    this.collapsedRoot = collapsedRoot;
    this.fragmentContainer = fragmentContainer;
    this.pauseButton = pauseButton;
    this.playButton = playButton;
    this.playPauseBarrier = playPauseBarrier;
    this.playerView = playerView;
    this.seekBar = seekBar;
    this.currentTitleView = currentTitleView;
    this.subTitleView = subTitleView;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CollapsedAudioPlayerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is fixed to false so the layout's own root is returned; parent, if given, only
    // supplies layout params at this point.
    View root = inflater.inflate(at.apa.pdfwlclient.whitelabel.R.layout.view_baseplayer_collapsed_overlay, parent, false);
    // Requires a non-null parent when attachToParent is true, otherwise addView throws
    // NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CollapsedAudioPlayerBinding bind(@NonNull View rootView) {
    // Reassigned before each lookup so that, after a break, it names the view that was missing.
    int id;
    missingId: {
      id = R.id.audioCurrentTitleTextView;
      TextView currentTitleView = ViewBindings.findChildViewById(rootView, id);
      if (currentTitleView == null) {
        break missingId;
      }

      id = R.id.audioSubTitleTextView;
      TextView subTitleView = ViewBindings.findChildViewById(rootView, id);
      if (subTitleView == null) {
        break missingId;
      }

      // The cast comes after the two text lookups, so a missing text view is reported before a
      // root that is not a FrameLayout can throw ClassCastException.
      FrameLayout frameLayout = (FrameLayout) rootView;

      id = R.id.closeButton;
      ImageButton closeButton = ViewBindings.findChildViewById(rootView, id);
      if (closeButton == null) {
        break missingId;
      }

      id = R.id.collapsedAudioPlayerRoot;
      ConstraintLayout collapsedRoot = ViewBindings.findChildViewById(rootView, id);
      if (collapsedRoot == null) {
        break missingId;
      }

      // Looked up like any other view; this binding does not add or manage fragments in it.
      id = R.id.fragmentContainer;
      FragmentContainerView fragmentContainer = ViewBindings.findChildViewById(rootView, id);
      if (fragmentContainer == null) {
        break missingId;
      }

      id = R.id.pauseImageButton;
      ImageButton pauseButton = ViewBindings.findChildViewById(rootView, id);
      if (pauseButton == null) {
        break missingId;
      }

      id = R.id.playImageButton;
      ImageButton playButton = ViewBindings.findChildViewById(rootView, id);
      if (playButton == null) {
        break missingId;
      }

      id = R.id.playPauseBarrier;
      Barrier playPauseBarrier = ViewBindings.findChildViewById(rootView, id);
      if (playPauseBarrier == null) {
        break missingId;
      }

      id = R.id.playerView;
      PlayerView playerView = ViewBindings.findChildViewById(rootView, id);
      if (playerView == null) {
        break missingId;
      }

      // The tts_seekbar id maps to the seekBar field, which getProgressBar also returns.
      id = R.id.tts_seekbar;
      AppCompatSeekBar seekBar = ViewBindings.findChildViewById(rootView, id);
      if (seekBar == null) {
        break missingId;
      }

      // frameLayout is passed twice, once as the stored root and once as the public field, so both
      // refer to the same view.
      return new CollapsedAudioPlayerBinding(frameLayout, currentTitleView, subTitleView,
          frameLayout, closeButton, collapsedRoot, fragmentContainer, pauseButton, playButton,
          playPauseBarrier, playerView, seekBar);
    }
    // Reached only through a break; getResourceName turns the last assigned id into its full name
    // for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }

  /**
   * Alias for seekBar; no other progress view is bound in this class.
   */
  @NonNull
  public AppCompatSeekBar getProgressBar() {
    return seekBar;
  }
}
