/*
 * Binds one multishelf row, a ConstraintLayout with title, see-all link, horizontal issue list and
 * divider. Only bind is offered, so the row is inflated elsewhere and its root passed in. bind
 * finds the four children in a fixed order and throws a NullPointerException naming the first
 * missing ID.
 */
package app.ui.binding;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import at.apa.pdfwlclient.whitelabel.R;

/**
 * Binding for item_multishelf_row.xml, one row of the multishelf: title, see-all link, the
 * horizontal issue list and the divider below it.
 */
public final class ItemMultishelfRowBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Typed as plain View, so any widget class under this ID is accepted.
   */
  @NonNull
  public final View divider;

  @NonNull
  public final RecyclerView recyclerView;

  @NonNull
  public final TextView seeAll;

  @NonNull
  public final TextView title;

  /**
   * Parameters follow field-name order, which differs from the lookup order in bind.
   */
  private ItemMultishelfRowBinding(@NonNull ConstraintLayout rootView, @NonNull View divider,
      @NonNull RecyclerView recyclerView, @NonNull TextView seeAll, @NonNull TextView title) {
    this.rootView = rootView;
    this.divider = divider;
    this.recyclerView = recyclerView;
    this.seeAll = seeAll;
    this.title = title;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemMultishelfRowBinding bind(@NonNull View rootView) {
    // Set before each lookup so the failure path below can name the view that was not found.
    int id;
    missingId: {
      id = R.id.multishelf_row_title;
      TextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      id = R.id.multishelf_row_seeall;
      TextView seeAll = ViewBindings.findChildViewById(rootView, id);
      if (seeAll == null) {
        break missingId;
      }

      id = R.id.multishelf_row_recyclerview;
      RecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
      if (recyclerView == null) {
        break missingId;
      }

      id = R.id.multishelf_row_divider;
      View divider = ViewBindings.findChildViewById(rootView, id);
      if (divider == null) {
        break missingId;
      }

      // Built only once all four lookups succeed. Casting the root throws ClassCastException if it
      // is not a ConstraintLayout.
      return new ItemMultishelfRowBinding((ConstraintLayout) rootView, divider, recyclerView,
          seeAll, title);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
