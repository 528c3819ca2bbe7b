/*
 * Gives typed access to the widgets inside an already inflated dashboard view tree whose root is a
 * SmartNestedScrollView. Callers pass that root to bind, which looks up each guideline and widget
 * wrapper by ID once and hands every result to the private constructor. After that the fields are
 * fixed references and nothing is looked up again. There is no inflate method here, so the layout
 * must be inflated elsewhere before bind is called.
 */
package app.ui.binding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.Guideline;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import at.apa.pdfwlclient.ui.main.dashboard.SmartNestedScrollView;
import at.apa.pdfwlclient.ui.main.dashboard.widgets.WidgetWrapperView;
import at.apa.pdfwlclient.whitelabel.R;

public final class DashboardBinding implements ViewBinding {
  @NonNull
  private final SmartNestedScrollView rootView;

  @Nullable
  public final Guideline guideline40v;

  @Nullable
  public final Guideline guideline45v;

  @Nullable
  public final Guideline guideline60v;

  @Nullable
  public final WidgetWrapperView widgetAction2;

  @Nullable
  public final WidgetWrapperView widgetLatestIssues;

  @Nullable
  public final WidgetWrapperView widgetLatestIssuesAds;

  @Nullable
  public final WidgetWrapperView widgetLatestIssuesHeroIssue;

  @Nullable
  public final WidgetWrapperView widgetLatestIssuesOneIssue;

  @Nullable
  public final WidgetWrapperView widgetOfflineActionSudoku;

  @Nullable
  public final WidgetWrapperView widgetRssFeed;

  @Nullable
  public final WidgetWrapperView widgetSudoku;

  /**
   * The one field that can be used without a null check, because bind throws rather than build a
   * binding without this view.
   */
  @NonNull
  public final WidgetWrapperView widgetWebviewPromoArea;

  @Nullable
  public final WidgetWrapperView widgetWebviewWetter;

  /**
   * Private, so every instance comes from bind, which checks the promo area widget and casts the
   * root before calling it.
   */
  private DashboardBinding(@NonNull SmartNestedScrollView rootView, @Nullable Guideline guideline40v,
      @Nullable Guideline guideline45v, @Nullable Guideline guideline60v,
      @Nullable WidgetWrapperView widgetAction2, @Nullable WidgetWrapperView widgetLatestIssues,
      @Nullable WidgetWrapperView widgetLatestIssuesAds,
      @Nullable WidgetWrapperView widgetLatestIssuesHeroIssue,
      @Nullable WidgetWrapperView widgetLatestIssuesOneIssue,
      @Nullable WidgetWrapperView widgetOfflineActionSudoku,
      @Nullable WidgetWrapperView widgetRssFeed, @Nullable WidgetWrapperView widgetSudoku,
      @NonNull WidgetWrapperView widgetWebviewPromoArea,
      @Nullable WidgetWrapperView widgetWebviewWetter) {
    this.rootView = rootView;
    this.guideline40v = guideline40v;
    this.guideline45v = guideline45v;
    this.guideline60v = guideline60v;
    this.widgetAction2 = widgetAction2;
    this.widgetLatestIssues = widgetLatestIssues;
    this.widgetLatestIssuesAds = widgetLatestIssuesAds;
    this.widgetLatestIssuesHeroIssue = widgetLatestIssuesHeroIssue;
    this.widgetLatestIssuesOneIssue = widgetLatestIssuesOneIssue;
    this.widgetOfflineActionSudoku = widgetOfflineActionSudoku;
    this.widgetRssFeed = widgetRssFeed;
    this.widgetSudoku = widgetSudoku;
    this.widgetWebviewPromoArea = widgetWebviewPromoArea;
    this.widgetWebviewWetter = widgetWebviewWetter;
  }

  /**
   * Returns the exact view passed to bind, typed as SmartNestedScrollView so callers need no cast.
   */
  @Override
  @NonNull
  public SmartNestedScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static DashboardBinding bind(@NonNull View rootView) {
    // Only the promo area widget is required; every other view may be absent in this layout variant.
    Guideline guideline40v = ViewBindings.findChildViewById(rootView, R.id.guideline40v);
    // Null results are stored as they are rather than rejected, and these lookups change no views,
    // so their order does not matter.
    Guideline guideline45v = ViewBindings.findChildViewById(rootView, R.id.guideline45v);
    Guideline guideline60v = ViewBindings.findChildViewById(rootView, R.id.guideline60v);
    WidgetWrapperView widgetAction2 = ViewBindings.findChildViewById(rootView, R.id.widget_action_2);
    WidgetWrapperView widgetLatestIssues =
        ViewBindings.findChildViewById(rootView, R.id.widget_latestissues);
    WidgetWrapperView widgetLatestIssuesAds =
        ViewBindings.findChildViewById(rootView, R.id.widget_latestissues_ads);
    WidgetWrapperView widgetLatestIssuesHeroIssue =
        ViewBindings.findChildViewById(rootView, R.id.widget_latestissues_heroissue);
    WidgetWrapperView widgetLatestIssuesOneIssue =
        ViewBindings.findChildViewById(rootView, R.id.widget_latestissues_oneissue);
    WidgetWrapperView widgetOfflineActionSudoku =
        ViewBindings.findChildViewById(rootView, R.id.widget_offlineaction_sudoku);
    WidgetWrapperView widgetRssFeed = ViewBindings.findChildViewById(rootView, R.id.widget_rssfeed);
    WidgetWrapperView widgetSudoku = ViewBindings.findChildViewById(rootView, R.id.widget_sudoku);

    // The ID is held in one variable so the same value drives both the lookup and the error
    // message.
    int id = R.id.widget_webview_promoarea;
    WidgetWrapperView widgetWebviewPromoArea = ViewBindings.findChildViewById(rootView, id);
    if (widgetWebviewPromoArea == null) {
      // getResourceName gives the package:type/entry form, so the message ends in
      // id/widget_webview_promoarea instead of a bare integer.
      String missingId = rootView.getResources().getResourceName(id);
      throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    WidgetWrapperView widgetWebviewWetter =
        ViewBindings.findChildViewById(rootView, R.id.widget_webview_wetter);

    // The cast throws ClassCastException unless the view passed in is the layout's
    // SmartNestedScrollView root itself, not a child or a wrapper around it.
    return new DashboardBinding((SmartNestedScrollView) rootView, guideline40v, guideline45v,
        guideline60v, widgetAction2, widgetLatestIssues, widgetLatestIssuesAds,
        widgetLatestIssuesHeroIssue, widgetLatestIssuesOneIssue, widgetOfflineActionSudoku,
        widgetRssFeed, widgetSudoku, widgetWebviewPromoArea, widgetWebviewWetter);
  }
}
