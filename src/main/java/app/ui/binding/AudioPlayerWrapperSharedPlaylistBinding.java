/*
 * Inflates the playlist page of the expanded audio player and holds typed references to its
 * navigation button, title and list. inflate always inflates detached, adds the root to the parent
 * only when asked, and then calls bind. bind finds the three children in turn and throws an
 * exception naming the first missing id. The background needs no lookup because it is the root
 * itself.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import at.apa.pdfwlclient.whitelabel.R;

/**
 * Binding for audio_player_wrapper_shared_playlist.xml, the playlist page of the expanded
 * audio player. Its root is the coloured background.
 */
public final class AudioPlayerWrapperSharedPlaylistBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ConstraintLayout expandedBackground;

  /**
   * This field is bound to the view with id backButton, so code looking for a backButton field
   * must use this one.
   */
  @NonNull
  public final ImageButton navigationButton;

  @NonNull
  public final RecyclerView playlistRecycler;

  @NonNull
  public final TextView playlistTitle;

  private AudioPlayerWrapperSharedPlaylistBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout expandedBackground, @NonNull ImageButton navigationButton,
      @NonNull RecyclerView playlistRecycler, @NonNull TextView playlistTitle) {
    this.rootView = rootView;
    this.expandedBackground = expandedBackground;
    this.navigationButton = navigationButton;
    this.playlistRecycler = playlistRecycler;
    this.playlistTitle = playlistTitle;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static AudioPlayerWrapperSharedPlaylistBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static AudioPlayerWrapperSharedPlaylistBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.audio_player_wrapper_shared_playlist, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AudioPlayerWrapperSharedPlaylistBinding bind(@NonNull View rootView) {
    int id;
    // id is reassigned before each lookup, so a break from this block leaves with the id of the
    // view that was missing.
    missingId: {
      id = R.id.backButton;
      ImageButton navigationButton = ViewBindings.findChildViewById(rootView, id);
      if (navigationButton == null) {
        break missingId;
      }

      id = R.id.playlist_title;
      TextView playlistTitle = ViewBindings.findChildViewById(rootView, id);
      if (playlistTitle == null) {
        break missingId;
      }

      id = R.id.playlist_recycler;
      RecyclerView playlistRecycler = ViewBindings.findChildViewById(rootView, id);
      if (playlistRecycler == null) {
        break missingId;
      }

      // The root doubles as the expanded background, so both fields refer to the same
      // ConstraintLayout and a single cast covers both.
      ConstraintLayout expandedBackground = (ConstraintLayout) rootView;

      return new AudioPlayerWrapperSharedPlaylistBinding((ConstraintLayout) rootView,
          expandedBackground, navigationButton, playlistRecycler, playlistTitle);
    }
    // Resolves the numeric id into its resource name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
