/*
 * Binds the expanded audio player layout: a ConstraintLayout root with transport buttons, play and
 * pause images, title texts, a cover image, a media3 PlayerView, playlist and settings buttons and
 * a seek bar. inflate loads the layout and passes its root to bind. bind checks seventeen child
 * ids in a fixed order and throws a NullPointerException naming the first one missing. The root is
 * stored twice, as the private rootView returned by getRoot and as the public rootLayout, and
 * three getters return existing fields under other names.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatSeekBar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.media3.ui.PlayerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import at.apa.pdfwlclient.whitelabel.R;

public final class FragmentAudioplayerExpandedPlayerBinding implements ViewBinding {
  /**
   * The same object as rootLayout; both come from the single cast in bind.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageButton audioBtnForward;

  /**
   * Found under the id audio_btn_pause but typed as ImageView, unlike the ImageButton transport
   * controls, so the view with that id only needs to be an ImageView; the play image is treated
   * the same way.
   */
  @NonNull
  public final ImageView audioBtnPauseImage;

  @NonNull
  public final ImageView audioBtnPlayImage;

  @NonNull
  public final ImageButton audioBtnRewind;

  @NonNull
  public final ImageButton audioBtnSkipNext;

  @NonNull
  public final ImageButton audioBtnSkipPrevious;

  @NonNull
  public final LinearLayout playerControlsContainer;

  @NonNull
  public final TextView currentTitle;

  @NonNull
  public final TextView subTitle;

  @NonNull
  public final LinearLayout titleContainer;

  @NonNull
  public final ImageButton closeButton;

  /**
   * Looked up under the id collapseImageView yet typed as ImageButton, so the view with that id
   * must be an ImageButton or a subclass.
   */
  @NonNull
  public final ImageButton collapseButton;

  @NonNull
  public final ImageView coverImage;

  @NonNull
  public final ConstraintLayout rootLayout;

  @NonNull
  public final PlayerView playerView;

  @NonNull
  public final ImageButton playlistButton;

  @NonNull
  public final ImageButton settingsButton;

  /**
   * Found under the id tts_seekbar; getProgressBar returns this same seek bar.
   */
  @NonNull
  public final AppCompatSeekBar seekBar;

  private FragmentAudioplayerExpandedPlayerBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageButton audioBtnForward, @NonNull ImageView audioBtnPauseImage,
      @NonNull ImageView audioBtnPlayImage, @NonNull ImageButton audioBtnRewind,
      @NonNull ImageButton audioBtnSkipNext, @NonNull ImageButton audioBtnSkipPrevious,
      @NonNull LinearLayout playerControlsContainer, @NonNull TextView currentTitle,
      @NonNull TextView subTitle, @NonNull LinearLayout titleContainer,
      @NonNull ImageButton closeButton, @NonNull ImageButton collapseButton,
      @NonNull ImageView coverImage, @NonNull ConstraintLayout rootLayout,
      @NonNull PlayerView playerView, @NonNull ImageButton playlistButton,
      @NonNull ImageButton settingsButton, @NonNull AppCompatSeekBar seekBar) {
    this.rootView = rootView;
    this.audioBtnForward = audioBtnForward;
    this.audioBtnPauseImage = audioBtnPauseImage;
    this.audioBtnPlayImage = audioBtnPlayImage;
    this.audioBtnRewind = audioBtnRewind;
    this.audioBtnSkipNext = audioBtnSkipNext;
    this.audioBtnSkipPrevious = audioBtnSkipPrevious;
    this.playerControlsContainer = playerControlsContainer;
    this.currentTitle = currentTitle;
    this.subTitle = subTitle;
    this.titleContainer = titleContainer;
    this.closeButton = closeButton;
    this.collapseButton = collapseButton;
    this.coverImage = coverImage;
    this.rootLayout = rootLayout;
    this.playerView = playerView;
    this.playlistButton = playlistButton;
    this.settingsButton = settingsButton;
    this.seekBar = seekBar;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentAudioplayerExpandedPlayerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with false gives the root layout params from the parent without attaching it,
    // so bind always gets the layout's root rather than the parent; a true attachToParent requires
    // a non-null parent for addView.
    View root = inflater.inflate(R.layout.fragment_audioplayer_expanded_player, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentAudioplayerExpandedPlayerBinding bind(@NonNull View rootView) {
    // Set before each lookup so that a break out of the labeled block leaves the failing id here
    // for the error message.
    int id;
    missingId: {
      id = R.id.audio_btn_forward;
      ImageButton audioBtnForward = ViewBindings.findChildViewById(rootView, id);
      if (audioBtnForward == null) {
        break missingId;
      }

      id = R.id.audio_btn_pause;
      ImageView audioBtnPauseImage = ViewBindings.findChildViewById(rootView, id);
      if (audioBtnPauseImage == null) {
        break missingId;
      }

      id = R.id.audio_btn_play;
      ImageView audioBtnPlayImage = ViewBindings.findChildViewById(rootView, id);
      if (audioBtnPlayImage == null) {
        break missingId;
      }

      id = R.id.audio_btn_rewind;
      ImageButton audioBtnRewind = ViewBindings.findChildViewById(rootView, id);
      if (audioBtnRewind == null) {
        break missingId;
      }

      id = R.id.audio_btn_skip_next;
      ImageButton audioBtnSkipNext = ViewBindings.findChildViewById(rootView, id);
      if (audioBtnSkipNext == null) {
        break missingId;
      }

      id = R.id.audio_btn_skip_previous;
      ImageButton audioBtnSkipPrevious = ViewBindings.findChildViewById(rootView, id);
      if (audioBtnSkipPrevious == null) {
        break missingId;
      }

      id = R.id.audioPlayerControlsContainer;
      LinearLayout playerControlsContainer = ViewBindings.findChildViewById(rootView, id);
      if (playerControlsContainer == null) {
        break missingId;
      }

      id = R.id.audioPlayerCurrentTitle;
      TextView currentTitle = ViewBindings.findChildViewById(rootView, id);
      if (currentTitle == null) {
        break missingId;
      }

      id = R.id.audioPlayerSubTitle;
      TextView subTitle = ViewBindings.findChildViewById(rootView, id);
      if (subTitle == null) {
        break missingId;
      }

      id = R.id.audioPlayerTitleContainer;
      LinearLayout titleContainer = ViewBindings.findChildViewById(rootView, id);
      if (titleContainer == null) {
        break missingId;
      }

      id = R.id.closeButton;
      ImageButton closeButton = ViewBindings.findChildViewById(rootView, id);
      if (closeButton == null) {
        break missingId;
      }

      id = R.id.collapseImageView;
      ImageButton collapseButton = ViewBindings.findChildViewById(rootView, id);
      if (collapseButton == null) {
        break missingId;
      }

      id = R.id.coverImageView;
      ImageView coverImage = ViewBindings.findChildViewById(rootView, id);
      if (coverImage == null) {
        break missingId;
      }

      // findChildViewById does not match rootView itself, so the root is taken by casting; because
      // the cast sits here, a root of the wrong type throws ClassCastException only after the
      // first thirteen lookups have succeeded.
      ConstraintLayout rootLayout = (ConstraintLayout) rootView;

      id = R.id.playerView;
      PlayerView playerView = ViewBindings.findChildViewById(rootView, id);
      if (playerView == null) {
        break missingId;
      }

      id = R.id.playlistButton;
      ImageButton playlistButton = ViewBindings.findChildViewById(rootView, id);
      if (playlistButton == null) {
        break missingId;
      }

      id = R.id.settingsButton;
      ImageButton settingsButton = ViewBindings.findChildViewById(rootView, id);
      if (settingsButton == null) {
        break missingId;
      }

      id = R.id.tts_seekbar;
      AppCompatSeekBar seekBar = ViewBindings.findChildViewById(rootView, id);
      if (seekBar == null) {
        break missingId;
      }

      // rootLayout fills both the rootView and the rootLayout parameters, so getRoot() and the
      // public field are the same ConstraintLayout.
      return new FragmentAudioplayerExpandedPlayerBinding(rootLayout,
          audioBtnForward, audioBtnPauseImage, audioBtnPlayImage, audioBtnRewind,
          audioBtnSkipNext, audioBtnSkipPrevious, playerControlsContainer, currentTitle, subTitle,
          titleContainer, closeButton, collapseButton, coverImage, rootLayout, playerView,
          playlistButton, settingsButton, seekBar);
    }
    // Example: with every view present except settingsButton, control breaks with id equal to
    // R.id.settingsButton, the message ends with that id's resource name, and the views already
    // found are discarded.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }

  /**
   * getPreviousButton and getNextButton return the skip buttons, not the rewind and forward
   * buttons, which have no getters.
   */
  @NonNull
  public ImageButton getPreviousButton() {
    return audioBtnSkipPrevious;
  }

  @NonNull
  public ImageButton getNextButton() {
    return audioBtnSkipNext;
  }

  /**
   * Returns the seek bar stored in seekBar; there is no separate ProgressBar field in this
   * binding.
   */
  @NonNull
  public AppCompatSeekBar getProgressBar() {
    return seekBar;
  }
}
