/*
 * View binding for a bottom sheet laid out in a ConstraintLayout. bind fetches the close button,
 * the title and text views, the positive button, the RecyclerView and a constraint Barrier from
 * below the root, and keeps them in public final fields. A missing view ends the lookup with a
 * NullPointerException naming its resource, and a root of another type fails the cast with
 * ClassCastException.
 */
package app.ui.binding;

import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.Barrier;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import at.apa.pdfwlclient.whitelabel.R;

public final class IssueBottomsheetBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageButton closeButton;

  @NonNull
  public final TextView issueText;

  @NonNull
  public final TextView issueTitle;

  @NonNull
  public final Button positiveButton;

  @NonNull
  public final RecyclerView recyclerView;

  /**
   * Barrier is a ConstraintLayout helper view, found by id like any other child.
   */
  @NonNull
  public final Barrier topBarrier;

  private IssueBottomsheetBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageButton closeButton, @NonNull TextView issueText, @NonNull TextView issueTitle,
      @NonNull Button positiveButton, @NonNull RecyclerView recyclerView,
      @NonNull Barrier topBarrier) {
    this.rootView = rootView;
    this.closeButton = closeButton;
    this.issueText = issueText;
    this.issueTitle = issueTitle;
    this.positiveButton = positiveButton;
    this.recyclerView = recyclerView;
    this.topBarrier = topBarrier;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static IssueBottomsheetBinding bind(@NonNull View rootView) {
    int id;
    // Lookups follow this fixed order and stop at the first failure. id always holds the id last
    // searched, which is what the error message reports.
    missingId: {
      id = R.id.close_button;
      ImageButton closeButton = ViewBindings.findChildViewById(rootView, id);
      if (closeButton == null) {
        break missingId;
      }

      id = R.id.issue_bottomsheet_text;
      TextView issueText = ViewBindings.findChildViewById(rootView, id);
      if (issueText == null) {
        break missingId;
      }

      id = R.id.issue_bottomsheet_title;
      TextView issueTitle = ViewBindings.findChildViewById(rootView, id);
      if (issueTitle == null) {
        break missingId;
      }

      id = R.id.positive_button;
      Button positiveButton = ViewBindings.findChildViewById(rootView, id);
      if (positiveButton == null) {
        break missingId;
      }

      id = R.id.recyclerview;
      RecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
      if (recyclerView == null) {
        break missingId;
      }

      id = R.id.top_barrier;
      Barrier topBarrier = ViewBindings.findChildViewById(rootView, id);
      if (topBarrier == null) {
        break missingId;
      }

      // The root is cast only after every child was found.
      return new IssueBottomsheetBinding((ConstraintLayout) rootView, closeButton, issueText,
          issueTitle, positiveButton, recyclerView, topBarrier);
    }
    // getResourceName turns the numeric id into its package:type/name form for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
