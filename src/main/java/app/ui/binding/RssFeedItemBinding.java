/*
 * Binds the widgetview_rssfeed_item layout: a ConstraintLayout root with an image, a FrameLayout
 * shown as the no-image container and a text view. inflate builds the tree and calls bind. bind
 * checks the three children in order and reports the first missing one as a NullPointerException
 * carrying its resource name.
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

public final class RssFeedItemBinding implements ViewBinding {
  @NonNull private final ConstraintLayout rootView;

  @NonNull public final ConstraintLayout containerLayout;

  @NonNull public final ImageView rssImage;

  @NonNull public final FrameLayout noImageContainer;

  @NonNull public final TextView rssText;

  private RssFeedItemBinding(
      @NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout containerLayout,
      @NonNull ImageView rssImage,
      @NonNull FrameLayout noImageContainer,
      @NonNull TextView rssText) {
    this.rootView = rootView;
    this.containerLayout = containerLayout;
    this.rssImage = rssImage;
    this.noImageContainer = noImageContainer;
    this.rssText = rssText;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static RssFeedItemBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.widgetview_rssfeed_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static RssFeedItemBinding bind(@NonNull View rootView) {
    int id;
    missingId:
    {
      // The root doubles as containerLayout. Because the cast runs before any lookup, a root of
      // another type fails with ClassCastException before any child is checked.
      ConstraintLayout containerLayout = (ConstraintLayout) rootView;

      id = R.id.widget_rssfeed_image;
      // Lookup order decides which view the error names. If both widget_rssfeed_image and
      // widget_rssfeed_text are absent, only the image is reported.
      ImageView rssImage = ViewBindings.findChildViewById(rootView, id);
      if (rssImage == null) {
        break missingId;
      }

      id = R.id.widget_rssfeed_noimage;
      FrameLayout noImageContainer = ViewBindings.findChildViewById(rootView, id);
      if (noImageContainer == null) {
        break missingId;
      }

      id = R.id.widget_rssfeed_text;
      TextView rssText = ViewBindings.findChildViewById(rootView, id);
      if (rssText == null) {
        break missingId;
      }

      // rootView is cast again, so the first two arguments are one and the same view.
      return new RssFeedItemBinding(
          (ConstraintLayout) rootView, containerLayout, rssImage, noImageContainer, rssText);
    }
    // id holds the ID of the lookup that returned null, and getResourceName turns it into a
    // readable name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
