/*
 * Exposes every child of one issue item as a typed field of a ConstraintLayout root: cover card,
 * thumbnail, banderole, selection overlay and icon, state icons, download progress and
 * pause/resume control, spinner, name, date, status icon and the ID row. Only bind is offered, so
 * the layout is inflated elsewhere and its root handed in. bind resolves seventeen children in a
 * fixed order and fails on the first one it cannot find. The resulting instance holds direct
 * references to those views in final fields.
 */
package app.ui.binding;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import at.apa.pdfwlclient.views.CircularProgressBar;
import at.apa.pdfwlclient.whitelabel.R;

/**
 * Binding for issue_item.xml, one issue of a shelf: cover card with banderole, selection, state
 * icons and download progress, then name, date and status icon, and the debug info row.
 * The item layouts include it; the view holder binds the included root.
 */
public final class IssueItemBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView activeIcon;

  @NonNull
  public final ImageView banderole;

  @NonNull
  public final ProgressBar centerSpinner;

  @NonNull
  public final TextView dateText;

  @NonNull
  public final LinearLayout debugInfoContainer;

  @NonNull
  public final FrameLayout downloadContainer;

  @NonNull
  public final CircularProgressBar downloadProgressBar;

  @NonNull
  public final CardView issueContainer;

  @NonNull
  public final TextView issueIdText;

  @NonNull
  public final TextView nameText;

  @NonNull
  public final FrameLayout pauseResumeButton;

  @NonNull
  public final ImageView playPauseImage;

  @NonNull
  public final ImageView selectionIcon;

  /**
   * Declared only as View, so any widget class under this ID satisfies the lookup. The other
   * fields need the exact declared type.
   */
  @NonNull
  public final View selectionOverlay;

  @NonNull
  public final ImageView statusIcon;

  @NonNull
  public final ImageView subIssuesIcon;

  @NonNull
  public final ImageView thumbnail;

  /**
   * Parameters follow field-name order, not the lookup order in bind. Seven of them are
   * ImageViews, so a swapped argument still compiles and binds the wrong view.
   */
  private IssueItemBinding(@NonNull ConstraintLayout rootView, @NonNull ImageView activeIcon,
      @NonNull ImageView banderole, @NonNull ProgressBar centerSpinner, @NonNull TextView dateText,
      @NonNull LinearLayout debugInfoContainer, @NonNull FrameLayout downloadContainer,
      @NonNull CircularProgressBar downloadProgressBar, @NonNull CardView issueContainer,
      @NonNull TextView issueIdText, @NonNull TextView nameText,
      @NonNull FrameLayout pauseResumeButton, @NonNull ImageView playPauseImage,
      @NonNull ImageView selectionIcon, @NonNull View selectionOverlay,
      @NonNull ImageView statusIcon, @NonNull ImageView subIssuesIcon,
      @NonNull ImageView thumbnail) {
    this.rootView = rootView;
    this.activeIcon = activeIcon;
    this.banderole = banderole;
    this.centerSpinner = centerSpinner;
    this.dateText = dateText;
    this.debugInfoContainer = debugInfoContainer;
    this.downloadContainer = downloadContainer;
    this.downloadProgressBar = downloadProgressBar;
    this.issueContainer = issueContainer;
    this.issueIdText = issueIdText;
    this.nameText = nameText;
    this.pauseResumeButton = pauseResumeButton;
    this.playPauseImage = playPauseImage;
    this.selectionIcon = selectionIcon;
    this.selectionOverlay = selectionOverlay;
    this.statusIcon = statusIcon;
    this.subIssuesIcon = subIssuesIcon;
    this.thumbnail = thumbnail;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static IssueItemBinding bind(@NonNull View rootView) {
    // Each lookup first stores its ID here, then breaks out of the labelled block on null. The
    // code after the block therefore reports the ID that failed, not a fixed one.
    int id;
    missingId: {
      // The card is looked up first. If it and later children are all missing, the message names
      // the card.
      id = R.id.cardView;
      CardView issueContainer = ViewBindings.findChildViewById(rootView, id);
      if (issueContainer == null) {
        break missingId;
      }

      id = R.id.issue_thumbnail;
      ImageView thumbnail = ViewBindings.findChildViewById(rootView, id);
      if (thumbnail == null) {
        break missingId;
      }

      id = R.id.issue_banderole;
      ImageView banderole = ViewBindings.findChildViewById(rootView, id);
      if (banderole == null) {
        break missingId;
      }

      id = R.id.issue_selectionoverlay;
      View selectionOverlay = ViewBindings.findChildViewById(rootView, id);
      if (selectionOverlay == null) {
        break missingId;
      }

      id = R.id.issue_selectionicon;
      ImageView selectionIcon = ViewBindings.findChildViewById(rootView, id);
      if (selectionIcon == null) {
        break missingId;
      }

      id = R.id.issue_activeicon;
      ImageView activeIcon = ViewBindings.findChildViewById(rootView, id);
      if (activeIcon == null) {
        break missingId;
      }

      id = R.id.issue_subissuesicon;
      ImageView subIssuesIcon = ViewBindings.findChildViewById(rootView, id);
      if (subIssuesIcon == null) {
        break missingId;
      }

      id = R.id.issue_downloadcontainer;
      FrameLayout downloadContainer = ViewBindings.findChildViewById(rootView, id);
      if (downloadContainer == null) {
        break missingId;
      }

      id = R.id.issue_downloadprogress;
      // The found view is cast to the declared type on assignment. A view of another class under
      // this ID throws ClassCastException here, not the NullPointerException below.
      CircularProgressBar downloadProgressBar = ViewBindings.findChildViewById(rootView, id);
      if (downloadProgressBar == null) {
        break missingId;
      }

      id = R.id.issue_playpause;
      ImageView playPauseImage = ViewBindings.findChildViewById(rootView, id);
      if (playPauseImage == null) {
        break missingId;
      }

      id = R.id.issue_pauseresume;
      FrameLayout pauseResumeButton = ViewBindings.findChildViewById(rootView, id);
      if (pauseResumeButton == null) {
        break missingId;
      }

      id = R.id.issue_centerspinner;
      ProgressBar centerSpinner = ViewBindings.findChildViewById(rootView, id);
      if (centerSpinner == null) {
        break missingId;
      }

      id = R.id.issue_name;
      TextView nameText = ViewBindings.findChildViewById(rootView, id);
      if (nameText == null) {
        break missingId;
      }

      id = R.id.issue_date;
      TextView dateText = ViewBindings.findChildViewById(rootView, id);
      if (dateText == null) {
        break missingId;
      }

      id = R.id.issue_statusicon;
      ImageView statusIcon = ViewBindings.findChildViewById(rootView, id);
      if (statusIcon == null) {
        break missingId;
      }

      // The debug row and its ID text are required too. A layout that leaves them out fails
      // binding even when the visible parts are complete.
      id = R.id.issue_debuginfo;
      LinearLayout debugInfoContainer = ViewBindings.findChildViewById(rootView, id);
      if (debugInfoContainer == null) {
        break missingId;
      }

      id = R.id.issue_idtext;
      TextView issueIdText = ViewBindings.findChildViewById(rootView, id);
      if (issueIdText == null) {
        break missingId;
      }

      // The root itself is cast to ConstraintLayout, so a root of another class throws
      // ClassCastException even though every child was found.
      return new IssueItemBinding((ConstraintLayout) rootView, activeIcon, banderole, centerSpinner,
          dateText, debugInfoContainer, downloadContainer, downloadProgressBar, issueContainer,
          issueIdText, nameText, pauseResumeButton, playPauseImage, selectionIcon, selectionOverlay,
          statusIcon, subIssuesIcon, thumbnail);
    }
    // Example: if issue_date is absent, id still holds R.id.issue_date from its own lookup and the
    // block is left. getResourceName then yields the package-qualified name ending in
    // id/issue_date, which is appended to the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
