/*
 * Binds an existing ConstraintLayout tree with a loading progress bar, a dots indicator, a
 * last-update label, a title and a ViewPager2. There is no inflate, so the root must come from
 * elsewhere and be passed to bind. bind finds the five children in order and throws a
 * NullPointerException naming the first missing ID. getViewPager2 and getTvLastUpdate return the
 * same objects as the public viewPager and lastUpdateText fields.
 */
package app.ui.binding;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import androidx.viewpager2.widget.ViewPager2;

import at.apa.pdfwlclient.views.DotsIndicatorView;
import at.apa.pdfwlclient.views.TintedProgressBar;
import at.apa.pdfwlclient.whitelabel.R;

public final class TopArticlesWidgetBinding implements ViewBinding {
  @NonNull private final ConstraintLayout rootView;

  @NonNull public final TintedProgressBar progressBar;

  @NonNull public final DotsIndicatorView dotsIndicator;

  @NonNull public final TextView lastUpdateText;

  @NonNull public final TextView titleText;

  @NonNull public final ViewPager2 viewPager;

  private TopArticlesWidgetBinding(
      @NonNull ConstraintLayout rootView,
      @NonNull TintedProgressBar progressBar,
      @NonNull DotsIndicatorView dotsIndicator,
      @NonNull TextView lastUpdateText,
      @NonNull TextView titleText,
      @NonNull ViewPager2 viewPager) {
    this.rootView = rootView;
    this.progressBar = progressBar;
    this.dotsIndicator = dotsIndicator;
    this.lastUpdateText = lastUpdateText;
    this.titleText = titleText;
    this.viewPager = viewPager;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * This is the only way to create the binding. The caller supplies a root that already contains
   * these IDs.
   */
  @NonNull
  public static TopArticlesWidgetBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.progress_widgetloading;
      // Checks run in this order. If both progress_widgetloading and widget_toparticles_viewpager
      // are absent, the message names only the progress bar.
      TintedProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.widget_topArticles_viewPagerDots;
      DotsIndicatorView dotsIndicator = ViewBindings.findChildViewById(rootView, id);
      if (dotsIndicator == null) {
        break missingId;
      }

      id = R.id.widget_toparticles_last_update_tv;
      TextView lastUpdateText = ViewBindings.findChildViewById(rootView, id);
      if (lastUpdateText == null) {
        break missingId;
      }

      id = R.id.widget_toparticles_title;
      TextView titleText = ViewBindings.findChildViewById(rootView, id);
      if (titleText == null) {
        break missingId;
      }

      id = R.id.widget_toparticles_viewpager;
      ViewPager2 viewPager = ViewBindings.findChildViewById(rootView, id);
      if (viewPager == null) {
        break missingId;
      }

      // Reached only after all five lookups return non-null. The root cast can still throw
      // ClassCastException here.
      return new TopArticlesWidgetBinding((ConstraintLayout) rootView, progressBar, dotsIndicator,
          lastUpdateText, titleText, viewPager);
    }
    // id holds the ID of the failed lookup, so getResourceName names exactly that view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }

    /**
     * Returns the same ViewPager2 as the public viewPager field.
     */
    @NonNull
    public ViewPager2 getViewPager2() {
        return viewPager;
    }

    /**
     * Returns the same TextView as the public lastUpdateText field.
     */
    @NonNull
    public TextView getTvLastUpdate() {
        return lastUpdateText;
    }
}
