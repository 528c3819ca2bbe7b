/*
 * Inflates or binds one podcast page layout and exposes its cover image, placeholder frame and
 * title. Both inflate overloads end in bind, which checks the three ids in the order image,
 * placeholder, title. It throws a NullPointerException naming the first one absent, so a returned
 * binding always has all three views.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import at.apa.pdfwlclient.whitelabel.R;

/**
 * Binding for podcast_item.xml, one page of the podcast widget: cover, placeholder and title.
 */
public final class PodcastItemBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView podcastImage;

  @NonNull
  public final FrameLayout podcastPlaceholder;

  @NonNull
  public final TextView podcastTitle;

  private PodcastItemBinding(@NonNull ConstraintLayout rootView, @NonNull ImageView podcastImage,
      @NonNull FrameLayout podcastPlaceholder, @NonNull TextView podcastTitle) {
    this.rootView = rootView;
    this.podcastImage = podcastImage;
    this.podcastPlaceholder = podcastPlaceholder;
    this.podcastTitle = podcastTitle;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PodcastItemBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the root gets no layout params from a container and is not
    // attached anywhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PodcastItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent while attachToRoot is false lets the inflater build layout params for the
    // root from the parent without adding it. The add happens below only when asked, and
    // attachToParent true with a null parent fails on addView.
    View root = inflater.inflate(R.layout.podcast_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PodcastItemBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.podcast_item_image;
      ImageView podcastImage = ViewBindings.findChildViewById(rootView, id);
      if (podcastImage == null) {
        break missingId;
      }

      id = R.id.podcast_item_placeholder;
      FrameLayout podcastPlaceholder = ViewBindings.findChildViewById(rootView, id);
      if (podcastPlaceholder == null) {
        break missingId;
      }

      id = R.id.podcast_item_title;
      TextView podcastTitle = ViewBindings.findChildViewById(rootView, id);
      if (podcastTitle == null) {
        break missingId;
      }

      return new PodcastItemBinding((ConstraintLayout) rootView, podcastImage, podcastPlaceholder,
          podcastTitle);
    }
    // Reached only through break, with id holding the id whose lookup returned null;
    // getResourceName turns it into a readable name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
