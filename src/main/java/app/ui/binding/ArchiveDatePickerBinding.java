/*
 * Holds typed references to the child views of an already-inflated date-picker dialog layout: a
 * title, three buttons, an end-date label and a DatePicker. Instances come only from bind, which
 * looks each view up below the given root and passes them to the private constructor, so every
 * field is set exactly once. There is no inflate method, so callers inflate the layout themselves
 * before calling bind.
 */
package app.ui.binding;

import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import at.apa.pdfwlclient.whitelabel.R;

public final class ArchiveDatePickerBinding implements ViewBinding {
  /**
   * Exposed only through getRoot; it is the same View object that was passed to bind, cast to
   * ConstraintLayout.
   */
  @NonNull
  private final ConstraintLayout root;

  @NonNull
  public final Button negativeButton;

  @NonNull
  public final Button neutralButton;

  @NonNull
  public final Button positiveButton;

  @NonNull
  public final DatePicker datePicker;

  @NonNull
  public final TextView titleView;

  @NonNull
  public final TextView endDateView;

  /**
   * Parameter order (title first, end date before picker) differs from the field declaration
   * order, so a new view must go in the same position here and in the call at the end of bind.
   */
  private ArchiveDatePickerBinding(@NonNull ConstraintLayout root, @NonNull TextView titleView,
      @NonNull Button negativeButton, @NonNull Button neutralButton,
      @NonNull Button positiveButton, @NonNull TextView endDateView,
      @NonNull DatePicker datePicker) {
    this.root = root;
    this.negativeButton = negativeButton;
    this.neutralButton = neutralButton;
    this.positiveButton = positiveButton;
    this.titleView = titleView;
    this.endDateView = endDateView;
    this.datePicker = datePicker;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return root;
  }

  @NonNull
  public static ArchiveDatePickerBinding bind(@NonNull View rootView) {
    // Each step assigns the id before searching, so when a break leaves the block this still holds
    // the id of the view that was not found.
    int id;
    // Labeled block: any break skips the constructor call and falls through to the error path
    // after the block, the only other way out of the method.
    missingId: {
      id = R.id.custom_title;
      // findChildViewById walks the root's child subtrees, not the root itself, and returns null
      // when no view has the id; its generic return type makes the assignment compile, so a view
      // of the wrong type would fail with ClassCastException instead.
      TextView titleView = ViewBindings.findChildViewById(rootView, id);
      if (titleView == null) {
        break missingId;
      }

      id = R.id.negative_button;
      Button negativeButton = ViewBindings.findChildViewById(rootView, id);
      if (negativeButton == null) {
        break missingId;
      }

      id = R.id.neutral_button;
      Button neutralButton = ViewBindings.findChildViewById(rootView, id);
      if (neutralButton == null) {
        break missingId;
      }

      id = R.id.positive_button;
      Button positiveButton = ViewBindings.findChildViewById(rootView, id);
      if (positiveButton == null) {
        break missingId;
      }

      id = R.id.v4shelf_dialog_archive_enddate;
      TextView endDateView = ViewBindings.findChildViewById(rootView, id);
      if (endDateView == null) {
        break missingId;
      }

      id = R.id.v4shelf_dialog_archive_picker;
      DatePicker datePicker = ViewBindings.findChildViewById(rootView, id);
      if (datePicker == null) {
        break missingId;
      }

      // The cast requires the root to be a ConstraintLayout; any other root type throws
      // ClassCastException here, but only after all six lookups have succeeded.
      return new ArchiveDatePickerBinding((ConstraintLayout) rootView, titleView, negativeButton,
          neutralButton, positiveButton, endDateView, datePicker);
    }
    // Turns the numeric id into its full resource name, so the message names the first of the six
    // views whose lookup returned null.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
