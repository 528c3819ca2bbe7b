/*
 * Binds an existing ConstraintLayout tree holding a logo image, a title, an AutoScrollViewPager2
 * carousel and a dots indicator. There is no inflate, so a root from elsewhere is passed to bind.
 * bind looks up the four children in order and throws a NullPointerException naming the first ID
 * it cannot find. getCarousel and getTitle return the same objects as the public viewPager and
 * titleText fields.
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

public final class VideocastWidgetBinding implements ViewBinding {
  @NonNull private final ConstraintLayout rootView;

  @NonNull public final ImageView logoImage;

  @NonNull public final TextView titleText;

  @NonNull public final AutoScrollViewPager2 viewPager;

  @NonNull public final DotsIndicatorView dotsIndicator;

  private VideocastWidgetBinding(
      @NonNull ConstraintLayout rootView,
      @NonNull ImageView logoImage,
      @NonNull TextView titleText,
      @NonNull AutoScrollViewPager2 viewPager,
      @NonNull DotsIndicatorView dotsIndicator) {
    this.rootView = rootView;
    this.logoImage = logoImage;
    this.titleText = titleText;
    this.viewPager = viewPager;
    this.dotsIndicator = dotsIndicator;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static VideocastWidgetBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.widget_videocast_logo;
      // Lookup order sets the error. If widget_videocast_logo and widget_videocast_viewpagerDots
      // are both missing, only the logo is named.
      ImageView logoImage = ViewBindings.findChildViewById(rootView, id);
      if (logoImage == null) {
        break missingId;
      }

      id = R.id.widget_videocast_title;
      TextView titleText = ViewBindings.findChildViewById(rootView, id);
      if (titleText == null) {
        break missingId;
      }

      id = R.id.widget_videocast_viewpager2;
      // The assignment casts to AutoScrollViewPager2, so a view with this ID but another class
      // throws ClassCastException.
      AutoScrollViewPager2 viewPager = ViewBindings.findChildViewById(rootView, id);
      if (viewPager == null) {
        break missingId;
      }

      id = R.id.widget_videocast_viewpagerDots;
      DotsIndicatorView dotsIndicator = ViewBindings.findChildViewById(rootView, id);
      if (dotsIndicator == null) {
        break missingId;
      }

      return new VideocastWidgetBinding((ConstraintLayout) rootView, logoImage, titleText,
          viewPager, dotsIndicator);
    }
    // Reached only through break; id holds the ID that returned null.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }

    @NonNull
    public AutoScrollViewPager2 getCarousel() {
        return viewPager;
    }

    @NonNull
    public TextView getTitle() {
        return titleText;
    }
}
