/*
 * Gives typed access to the filter dialog layout: cancel, confirm and reset buttons in a
 * FrameLayout, a RecyclerView under a region header, and a time-range section with header texts, a
 * ChipGroup and six chips. Only bind is offered, so callers supply a tree already inflated from
 * that layout. bind resolves all seventeen children by id and returns the binding, or throws
 * naming the first absent id. Every field is final and is set once by the private constructor.
 */
package app.ui.binding;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import at.apa.pdfwlclient.whitelabel.R;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.chip.Chip;
import com.google.android.material.chip.ChipGroup;

public final class FilterDialogBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final MaterialButton buttonCancel;

  @NonNull
  public final MaterialButton buttonOk;

  @NonNull
  public final MaterialButton buttonReset;

  /**
   * The container is held as a FrameLayout, so the layout's view with id filter_buttonlayout must
   * be one.
   */
  @NonNull
  public final FrameLayout buttonLayout;

  @NonNull
  public final RecyclerView recyclerview;

  @NonNull
  public final TextView regionHeader;

  @NonNull
  public final TextView timerangeAvailableSince;

  /**
   * The chips below are found from the root, not from this group, so each one is reachable through
   * its own field.
   */
  @NonNull
  public final ChipGroup timerangeChipGroup;

  @NonNull
  public final TextView timerangeHeader;

  @NonNull
  public final TextView timerangeOwnrangeDescription;

  @NonNull
  public final TextView title;

  /**
   * This chip is required like the others; a layout without the ownrange id makes bind throw.
   */
  @NonNull
  public final Chip ownRange;

  @NonNull
  public final Chip timerangeEverything;

  @NonNull
  public final Chip timerangeLastMonth;

  @NonNull
  public final Chip timerangeLastQuartal;

  @NonNull
  public final Chip timerangeLastWeek;

  @NonNull
  public final Chip timerangeLastYear;

  private FilterDialogBinding(@NonNull ConstraintLayout rootView,
      @NonNull MaterialButton buttonCancel, @NonNull MaterialButton buttonOk,
      @NonNull MaterialButton buttonReset, @NonNull FrameLayout buttonLayout,
      @NonNull RecyclerView recyclerview, @NonNull TextView regionHeader,
      @NonNull TextView timerangeAvailableSince, @NonNull ChipGroup timerangeChipGroup,
      @NonNull TextView timerangeHeader, @NonNull TextView timerangeOwnrangeDescription,
      @NonNull TextView title, @NonNull Chip ownRange, @NonNull Chip timerangeEverything,
      @NonNull Chip timerangeLastMonth, @NonNull Chip timerangeLastQuartal,
      @NonNull Chip timerangeLastWeek, @NonNull Chip timerangeLastYear) {
    this.rootView = rootView;
    this.buttonCancel = buttonCancel;
    this.buttonOk = buttonOk;
    this.buttonReset = buttonReset;
    this.buttonLayout = buttonLayout;
    this.recyclerview = recyclerview;
    this.regionHeader = regionHeader;
    this.timerangeAvailableSince = timerangeAvailableSince;
    this.timerangeChipGroup = timerangeChipGroup;
    this.timerangeHeader = timerangeHeader;
    this.timerangeOwnrangeDescription = timerangeOwnrangeDescription;
    this.title = title;
    this.ownRange = ownRange;
    this.timerangeEverything = timerangeEverything;
    this.timerangeLastMonth = timerangeLastMonth;
    this.timerangeLastQuartal = timerangeLastQuartal;
    this.timerangeLastWeek = timerangeLastWeek;
    this.timerangeLastYear = timerangeLastYear;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Takes the root of a tree already inflated from the filter dialog layout; the cast at the end
   * requires that root to be a ConstraintLayout.
   */
  @NonNull
  public static FilterDialogBinding bind(@NonNull View rootView) {
    // Leaves the block with id set to the first view that was not found.
    int id;
    missingId: {
      // Lookups run in a fixed order and stop at the first miss, so only one absent id is reported
      // even if several are gone.
      id = R.id.filter_button_cancel;
      MaterialButton buttonCancel = ViewBindings.findChildViewById(rootView, id);
      if (buttonCancel == null) {
        break missingId;
      }

      id = R.id.filter_button_ok;
      MaterialButton buttonOk = ViewBindings.findChildViewById(rootView, id);
      if (buttonOk == null) {
        break missingId;
      }

      id = R.id.filter_button_reset;
      MaterialButton buttonReset = ViewBindings.findChildViewById(rootView, id);
      if (buttonReset == null) {
        break missingId;
      }

      id = R.id.filter_buttonlayout;
      FrameLayout buttonLayout = ViewBindings.findChildViewById(rootView, id);
      if (buttonLayout == null) {
        break missingId;
      }

      id = R.id.filter_recyclerview;
      RecyclerView recyclerview = ViewBindings.findChildViewById(rootView, id);
      if (recyclerview == null) {
        break missingId;
      }

      id = R.id.filter_region_header;
      TextView regionHeader = ViewBindings.findChildViewById(rootView, id);
      if (regionHeader == null) {
        break missingId;
      }

      id = R.id.filter_timerange_availablesince;
      TextView timerangeAvailableSince = ViewBindings.findChildViewById(rootView, id);
      if (timerangeAvailableSince == null) {
        break missingId;
      }

      id = R.id.filter_timerange_chipgroup;
      // A view with this id that is not a ChipGroup throws ClassCastException on assignment,
      // because findChildViewById's result is cast to the declared type.
      ChipGroup timerangeChipGroup = ViewBindings.findChildViewById(rootView, id);
      if (timerangeChipGroup == null) {
        break missingId;
      }

      id = R.id.filter_timerange_header;
      TextView timerangeHeader = ViewBindings.findChildViewById(rootView, id);
      if (timerangeHeader == null) {
        break missingId;
      }

      id = R.id.filter_timerange_ownrange_description;
      TextView timerangeOwnrangeDescription = ViewBindings.findChildViewById(rootView, id);
      if (timerangeOwnrangeDescription == null) {
        break missingId;
      }

      id = R.id.filter_title;
      TextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      id = R.id.ownrange;
      Chip ownRange = ViewBindings.findChildViewById(rootView, id);
      if (ownRange == null) {
        break missingId;
      }

      id = R.id.timerange_everything;
      Chip timerangeEverything = ViewBindings.findChildViewById(rootView, id);
      if (timerangeEverything == null) {
        break missingId;
      }

      id = R.id.timerange_lastmonth;
      Chip timerangeLastMonth = ViewBindings.findChildViewById(rootView, id);
      if (timerangeLastMonth == null) {
        break missingId;
      }

      id = R.id.timerange_lastquartal;
      Chip timerangeLastQuartal = ViewBindings.findChildViewById(rootView, id);
      if (timerangeLastQuartal == null) {
        break missingId;
      }

      id = R.id.timerange_lastweek;
      Chip timerangeLastWeek = ViewBindings.findChildViewById(rootView, id);
      if (timerangeLastWeek == null) {
        break missingId;
      }

      // This is the seventeenth and last lookup. If only timerange_lastyear is absent, the sixteen
      // lookups before it succeed and the message names that id.
      id = R.id.timerange_lastyear;
      Chip timerangeLastYear = ViewBindings.findChildViewById(rootView, id);
      if (timerangeLastYear == null) {
        break missingId;
      }

      // Arguments follow constructor order. Many share a type (three buttons, five TextViews, six
      // Chips), so a swap would compile but bind the wrong view.
      return new FilterDialogBinding((ConstraintLayout) rootView, buttonCancel, buttonOk,
          buttonReset, buttonLayout, recyclerview, regionHeader, timerangeAvailableSince,
          timerangeChipGroup, timerangeHeader, timerangeOwnrangeDescription, title, ownRange,
          timerangeEverything, timerangeLastMonth, timerangeLastQuartal, timerangeLastWeek,
          timerangeLastYear);
    }
    // getResourceName turns the int id into a readable package:type/entry string for the exception
    // message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
