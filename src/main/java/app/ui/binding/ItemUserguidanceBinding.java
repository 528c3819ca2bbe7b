/*
 * Binds the item_userguidance layout, a ConstraintLayout holding an icon ImageView and two
 * TextViews for text and title. inflate builds the tree and passes the root to bind. bind finds
 * the three children in a fixed order and stops at the first missing one, throwing a
 * NullPointerException with its resource name. The resulting object only holds the found
 * references; it sets no content itself.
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

public final class ItemUserguidanceBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView userguidanceIcon;

  @NonNull
  public final TextView userguidanceText;

  @NonNull
  public final TextView userguidanceTitle;

  private ItemUserguidanceBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView userguidanceIcon, @NonNull TextView userguidanceText,
      @NonNull TextView userguidanceTitle) {
    this.rootView = rootView;
    this.userguidanceIcon = userguidanceIcon;
    this.userguidanceText = userguidanceText;
    this.userguidanceTitle = userguidanceTitle;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemUserguidanceBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent gives the root its layout params. Attaching happens only through the separate
    // addView, which then needs a non-null parent.
    View root = inflater.inflate(R.layout.item_userguidance, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemUserguidanceBinding bind(@NonNull View rootView) {
    // On a missing view, id holds its resource id.
    int id;
    // A null lookup breaks out past the return with id set to the view that was not found.
    missingId: {
      id = R.id.userguidance_icon;
      // The lookup's type comes from the variable, so a view at userguidance_icon of another class
      // throws ClassCastException here.
      ImageView userguidanceIcon = ViewBindings.findChildViewById(rootView, id);
      if (userguidanceIcon == null) {
        break missingId;
      }

      id = R.id.userguidance_text;
      TextView userguidanceText = ViewBindings.findChildViewById(rootView, id);
      if (userguidanceText == null) {
        break missingId;
      }

      // The title is searched last, so an item missing both text and title reports
      // userguidance_text.
      id = R.id.userguidance_title;
      TextView userguidanceTitle = ViewBindings.findChildViewById(rootView, id);
      if (userguidanceTitle == null) {
        break missingId;
      }

      // The root must be a ConstraintLayout; text and title share a type, so their argument order
      // must match the constructor.
      return new ItemUserguidanceBinding((ConstraintLayout) rootView, userguidanceIcon,
          userguidanceText, userguidanceTitle);
    }
    // For example, a root without userguidance_title leaves id at R.id.userguidance_title, and the
    // message ends with that entry name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
