/*
 * Binds the podcast widget layout: a ConstraintLayout root holding a paging carousel, a progress
 * bar, a logo, a title and a dots indicator. bind checks five child ids in order, takes the root
 * itself by cast, and throws a NullPointerException naming the first missing id. The getters at
 * the end return the same views as the public fields under other names.
 */
package app.ui.binding;

import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import at.apa.pdfwlclient.ui.main.dashboard.widgets.AutoScrollViewPager2;
import at.apa.pdfwlclient.views.DotsIndicatorView;
import at.apa.pdfwlclient.whitelabel.R;

public final class PodcastWidgetBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final AutoScrollViewPager2 podcastViewPager;

  @NonNull
  public final ProgressBar progressBar;

  /**
   * The same object as rootView: bind casts the passed view for this field and casts it again for
   * the constructor's first argument.
   */
  @NonNull
  public final ConstraintLayout rootLayout;

  @NonNull
  public final ImageView logoImage;

  @NonNull
  public final TextView titleText;

  @NonNull
  public final DotsIndicatorView viewPagerDots;

  private PodcastWidgetBinding(@NonNull ConstraintLayout rootView,
      @NonNull AutoScrollViewPager2 podcastViewPager, @NonNull ProgressBar progressBar,
      @NonNull ConstraintLayout rootLayout, @NonNull ImageView logoImage,
      @NonNull TextView titleText, @NonNull DotsIndicatorView viewPagerDots) {
    this.rootView = rootView;
    this.podcastViewPager = podcastViewPager;
    this.progressBar = progressBar;
    this.rootLayout = rootLayout;
    this.logoImage = logoImage;
    this.titleText = titleText;
    this.viewPagerDots = viewPagerDots;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PodcastWidgetBinding bind(@NonNull View rootView) {
    // Holds the id currently being looked up, so the code after the labeled block can name the
    // missing view.
    int id;
    missingId: {
      id = R.id.podcast_viewpager2;
      AutoScrollViewPager2 podcastViewPager = ViewBindings.findChildViewById(rootView, id);
      if (podcastViewPager == null) {
        break missingId;
      }

      id = R.id.progressbar_center;
      ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      // Done between lookups, so a root that is not a ConstraintLayout throws ClassCastException
      // after the carousel and progress bar are found but before the other three lookups run.
      ConstraintLayout rootLayout = (ConstraintLayout) rootView;

      id = R.id.widget_podcast_logo;
      ImageView logoImage = ViewBindings.findChildViewById(rootView, id);
      if (logoImage == null) {
        break missingId;
      }

      id = R.id.widget_podcast_title;
      TextView titleText = ViewBindings.findChildViewById(rootView, id);
      if (titleText == null) {
        break missingId;
      }

      id = R.id.widget_podcast_viewPagerDots;
      DotsIndicatorView viewPagerDots = ViewBindings.findChildViewById(rootView, id);
      if (viewPagerDots == null) {
        break missingId;
      }

      return new PodcastWidgetBinding((ConstraintLayout) rootView, podcastViewPager, progressBar,
          rootLayout, logoImage, titleText, viewPagerDots);
    }
    // Example: if widget_podcast_logo is missing, id is R.id.widget_podcast_logo at the break, and
    // the message ends with that id's resource name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }

  /**
   * getPageIndicator returns viewPagerDots, getProgress returns progressBar, getWidgetTitle
   * returns titleText, getPodcastLogo returns logoImage, and getCarousel returns podcastViewPager.
   */
  @NonNull
  public DotsIndicatorView getPageIndicator() {
    return viewPagerDots;
  }

  @NonNull
  public ProgressBar getProgress() {
    return progressBar;
  }

  @NonNull
  public TextView getWidgetTitle() {
    return titleText;
  }

  @NonNull
  public ImageView getPodcastLogo() {
    return logoImage;
  }

  @NonNull
  public AutoScrollViewPager2 getCarousel() {
    return podcastViewPager;
  }
}
