/*
 * Binds the RSS feed widget's content layout: logo, title, the auto-scrolling pager and its dots
 * indicator. bind searches the four ids in the order logo, title, pager, indicator and stops at
 * the first one missing, throwing a NullPointerException with that id's resource name. Only when
 * all four are found does it cast the root to ConstraintLayout and build the binding.
 */
package app.ui.binding;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import at.apa.pdfwlclient.ui.main.dashboard.widgets.AutoScrollViewPager2;
import at.apa.pdfwlclient.views.DotsIndicatorView;
import at.apa.pdfwlclient.whitelabel.R;

/**
 * Binding for widget_rssfeed_content.xml, the content of the RSS feed widget: logo, title, the
 * auto-scrolling article pager and its page dots.
 */
public final class RssFeedWidgetBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Field order differs from lookup order. The constructor takes the pager and indicator before
   * the logo and title, so arguments must follow the parameter list, not the search.
   */
  @NonNull
  public final AutoScrollViewPager2 autoScrollPager;

  @NonNull
  public final DotsIndicatorView pageIndicator;

  @NonNull
  public final ImageView rssLogo;

  @NonNull
  public final TextView rssTitle;

  private RssFeedWidgetBinding(@NonNull ConstraintLayout rootView,
      @NonNull AutoScrollViewPager2 autoScrollPager, @NonNull DotsIndicatorView pageIndicator,
      @NonNull ImageView rssLogo, @NonNull TextView rssTitle) {
    this.rootView = rootView;
    this.autoScrollPager = autoScrollPager;
    this.pageIndicator = pageIndicator;
    this.rssLogo = rssLogo;
    this.rssTitle = rssTitle;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static RssFeedWidgetBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.widget_rssfeed_logo;
      ImageView rssLogo = ViewBindings.findChildViewById(rootView, id);
      if (rssLogo == null) {
        break missingId;
      }

      id = R.id.widget_rssfeed_title;
      TextView rssTitle = ViewBindings.findChildViewById(rootView, id);
      if (rssTitle == null) {
        break missingId;
      }

      id = R.id.widget_rssfeed_pager;
      // The generic findChildViewById returns the type of the variable it is assigned to. A view
      // with this id but of another class therefore fails here with a ClassCastException, not with
      // the NullPointerException below.
      AutoScrollViewPager2 autoScrollPager = ViewBindings.findChildViewById(rootView, id);
      if (autoScrollPager == null) {
        break missingId;
      }

      id = R.id.widget_rssfeed_indicator;
      DotsIndicatorView pageIndicator = ViewBindings.findChildViewById(rootView, id);
      if (pageIndicator == null) {
        break missingId;
      }

      return new RssFeedWidgetBinding((ConstraintLayout) rootView, autoScrollPager, pageIndicator,
          rssLogo, rssTitle);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
