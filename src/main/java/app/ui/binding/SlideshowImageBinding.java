/*
 * Binds the item_slideshowimage layout, a RelativeLayout root holding one zoomable TouchImageView.
 * inflate builds the tree and calls bind. bind throws a NullPointerException naming
 * slideshow_image when that child is missing.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import at.apa.pdfwlclient.whitelabel.R;

import com.ortiz.touchview.TouchImageView;

/**
 * ViewBinding for SlideshowImage layout
 */
public final class SlideshowImageBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final TouchImageView slideshowImage;

  private SlideshowImageBinding(@NonNull RelativeLayout rootView,
                                @NonNull TouchImageView slideshowImage) {
    this.rootView = rootView;
    this.slideshowImage = slideshowImage;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SlideshowImageBinding inflate(@NonNull LayoutInflater inflater,
                                                @Nullable ViewGroup parent,
                                                boolean attachToParent) {
    // Inflated unattached and added by hand only when attachToParent is true; a true flag with a
    // null parent throws NullPointerException.
    View root = inflater.inflate(R.layout.item_slideshowimage, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SlideshowImageBinding bind(@NonNull View rootView) {
    // Only one lookup is needed, so the check throws directly and needs no labeled block.
    int id = R.id.slideshow_image;
    TouchImageView slideshowImage = ViewBindings.findChildViewById(rootView, id);
    if (slideshowImage == null) {
      throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(id));
    }

    // The cast comes after the lookup, so a root that is not a RelativeLayout raises
    // ClassCastException only once the image has been found.
    return new SlideshowImageBinding((RelativeLayout) rootView, slideshowImage);
  }
}
