/*
 * Wraps the placeholder layout's root frame and its image so callers reach both without id
 * lookups. bind is the only way to build it, and it fails with a NullPointerException naming the
 * missing id.
 */
package app.ui.binding;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import at.apa.pdfwlclient.whitelabel.R;

/**
 * Binding for no_image_include.xml, the placeholder shown while a widget image is missing.
 */
public final class NoImageIncludeBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final ImageView placeholderImage;

  private NoImageIncludeBinding(@NonNull FrameLayout rootView,
      @NonNull ImageView placeholderImage) {
    this.rootView = rootView;
    this.placeholderImage = placeholderImage;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static NoImageIncludeBinding bind(@NonNull View rootView) {
    int id;
    // break leaves this block with id set to the lookup that came back null, and the code after it
    // turns that id into its resource name for the message.
    missingId: {
      id = R.id.placeholder_image;
      ImageView placeholderImage = ViewBindings.findChildViewById(rootView, id);
      if (placeholderImage == null) {
        break missingId;
      }

      return new NoImageIncludeBinding((FrameLayout) rootView, placeholderImage);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }

  /**
   * Returns the same ImageView as the public placeholderImage field.
   */
  @NonNull
  public ImageView getPlaceholderView() {
    return placeholderImage;
  }
}
