/*
 * Binds the latest-issues pager widget content: title, show-all link, a ViewPager2 of issues, its
 * dots indicator, and empty and loading layers, under a ConstraintLayout root. Only bind is
 * offered, so the content is inflated elsewhere and its root handed in. bind resolves six children
 * in a fixed order. It throws a NullPointerException naming the first missing ID, and otherwise
 * returns an instance holding the views in final fields.
 */
package app.ui.binding;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import androidx.viewpager2.widget.ViewPager2;

import at.apa.pdfwlclient.views.DotsIndicatorView;
import at.apa.pdfwlclient.whitelabel.R;

/**
 * Binding for widget_latestissues_pager_content.xml, the content of the latest-issues
 * pager widget: title, show-all link, the issue pager with its page dots, and the
 * empty and loading layers.
 */
public final class LatestIssuesPagerWidgetBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * A FrameLayout layer that callers can show in place of the pager when there is nothing to page.
   */
  @NonNull
  public final FrameLayout emptyLayer;

  @NonNull
  public final ProgressBar loadingIndicator;

  /**
   * A custom indicator view. A view of another class under its ID fails the cast when bind assigns
   * it.
   */
  @NonNull
  public final DotsIndicatorView pageIndicator;

  @NonNull
  public final TextView showAllButton;

  @NonNull
  public final TextView titleText;

  @NonNull
  public final ViewPager2 viewPager;

  /**
   * Argument order is by field name, not by lookup order. Two TextViews sit side by side, so
   * swapping them compiles silently.
   */
  private LatestIssuesPagerWidgetBinding(@NonNull ConstraintLayout rootView,
      @NonNull FrameLayout emptyLayer, @NonNull ProgressBar loadingIndicator,
      @NonNull DotsIndicatorView pageIndicator, @NonNull TextView showAllButton,
      @NonNull TextView titleText, @NonNull ViewPager2 viewPager) {
    this.rootView = rootView;
    this.emptyLayer = emptyLayer;
    this.loadingIndicator = loadingIndicator;
    this.pageIndicator = pageIndicator;
    this.showAllButton = showAllButton;
    this.titleText = titleText;
    this.viewPager = viewPager;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LatestIssuesPagerWidgetBinding bind(@NonNull View rootView) {
    // Holds the last ID tried, so after a failed lookup the message below names the first view in
    // lookup order that is absent.
    int id;
    missingId: {
      id = R.id.latestissues_pager_title;
      TextView titleText = ViewBindings.findChildViewById(rootView, id);
      if (titleText == null) {
        break missingId;
      }

      id = R.id.latestissues_pager_seeall;
      TextView showAllButton = ViewBindings.findChildViewById(rootView, id);
      if (showAllButton == null) {
        break missingId;
      }

      id = R.id.latestissues_pager_viewpager;
      // The pager is required. With title and show-all present but no pager, binding fails at this
      // step.
      ViewPager2 viewPager = ViewBindings.findChildViewById(rootView, id);
      if (viewPager == null) {
        break missingId;
      }

      id = R.id.latestissues_pager_indicator;
      DotsIndicatorView pageIndicator = ViewBindings.findChildViewById(rootView, id);
      if (pageIndicator == null) {
        break missingId;
      }

      id = R.id.latestissues_pager_empty;
      FrameLayout emptyLayer = ViewBindings.findChildViewById(rootView, id);
      if (emptyLayer == null) {
        break missingId;
      }

      id = R.id.latestissues_pager_loading;
      ProgressBar loadingIndicator = ViewBindings.findChildViewById(rootView, id);
      if (loadingIndicator == null) {
        break missingId;
      }

      // Returned only when all six children were found. The root must be a ConstraintLayout or the
      // cast throws ClassCastException.
      return new LatestIssuesPagerWidgetBinding((ConstraintLayout) rootView, emptyLayer,
          loadingIndicator, pageIndicator, showAllButton, titleText, viewPager);
    }
    // getResourceName turns the stored integer ID into a readable package-qualified name for the
    // message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
