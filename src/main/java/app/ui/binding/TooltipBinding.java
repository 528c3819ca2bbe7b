/*
 * Gives typed access to the tooltip layout: a ConstraintLayout root with an icon, positive and
 * negative buttons, and header, subheader and body texts. Only bind is offered, so callers pass a
 * tree inflated elsewhere. bind resolves the six children in order and throws for the first absent
 * id.
 */
package app.ui.binding;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import at.apa.pdfwlclient.whitelabel.R;

public final class TooltipBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView icon;

  @NonNull
  public final Button negativeButton;

  @NonNull
  public final Button positiveButton;

  @NonNull
  public final TextView header;

  @NonNull
  public final TextView subheader;

  @NonNull
  public final TextView text;

  private TooltipBinding(@NonNull ConstraintLayout rootView, @NonNull ImageView icon,
      @NonNull Button negativeButton, @NonNull Button positiveButton, @NonNull TextView header,
      @NonNull TextView subheader, @NonNull TextView text) {
    this.rootView = rootView;
    this.icon = icon;
    this.negativeButton = negativeButton;
    this.positiveButton = positiveButton;
    this.header = header;
    this.subheader = subheader;
    this.text = text;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * The root must be a ConstraintLayout inflated from the tooltip layout; the cast at the end
   * enforces that type.
   */
  @NonNull
  public static TooltipBinding bind(@NonNull View rootView) {
    // Leaves the block with id set to the first view that was not found.
    int id;
    missingId: {
      id = R.id.iv_tooltip_icon;
      ImageView icon = ViewBindings.findChildViewById(rootView, id);
      if (icon == null) {
        break missingId;
      }

      id = R.id.negative_button;
      // The field is typed as android.widget.Button, so a view of any Button subclass under this
      // id is accepted.
      Button negativeButton = ViewBindings.findChildViewById(rootView, id);
      if (negativeButton == null) {
        break missingId;
      }

      id = R.id.positive_button;
      Button positiveButton = ViewBindings.findChildViewById(rootView, id);
      if (positiveButton == null) {
        break missingId;
      }

      id = R.id.tv_tooltip_header;
      TextView header = ViewBindings.findChildViewById(rootView, id);
      if (header == null) {
        break missingId;
      }

      id = R.id.tv_tooltip_subheader;
      TextView subheader = ViewBindings.findChildViewById(rootView, id);
      if (subheader == null) {
        break missingId;
      }

      id = R.id.tv_tooltip_text;
      TextView text = ViewBindings.findChildViewById(rootView, id);
      if (text == null) {
        break missingId;
      }

      // header, subheader and text are all TextViews, so their order here must match the
      // constructor or they would be silently swapped.
      return new TooltipBinding((ConstraintLayout) rootView, icon, negativeButton, positiveButton,
          header, subheader, text);
    }
    // id holds the first missing of the six ids, for example R.id.positive_button when that is the
    // only absent view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
