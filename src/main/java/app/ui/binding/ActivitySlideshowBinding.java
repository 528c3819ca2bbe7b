/*
 * Inflates the full-screen slideshow and holds typed references to its pager, top bar with back
 * button, and bottom bar with page indicator and title. inflate always inflates detached, adds the
 * root to the parent only when asked, and hands it to bind. bind looks up the six children in a
 * fixed order and throws, naming the id, at the first one it can't find. The constructor takes
 * them in a different, alphabetical order.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import androidx.viewpager2.widget.ViewPager2;

import at.apa.pdfwlclient.whitelabel.R;

/**
 * Binding for activity_slideshow.xml: the image pager with its top bar (back button) and
 * bottom bar (page indicator and title).
 */
public final class ActivitySlideshowBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final ImageButton backButton;

  @NonNull
  public final LinearLayout bottomBar;

  @NonNull
  public final TextView pageIndicator;

  @NonNull
  public final TextView titleText;

  @NonNull
  public final LinearLayout topBar;

  @NonNull
  public final ViewPager2 viewPager;

  private ActivitySlideshowBinding(@NonNull FrameLayout rootView, @NonNull ImageButton backButton,
      @NonNull LinearLayout bottomBar, @NonNull TextView pageIndicator, @NonNull TextView titleText,
      @NonNull LinearLayout topBar, @NonNull ViewPager2 viewPager) {
    this.rootView = rootView;
    this.backButton = backButton;
    this.bottomBar = bottomBar;
    this.pageIndicator = pageIndicator;
    this.titleText = titleText;
    this.topBar = topBar;
    this.viewPager = viewPager;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivitySlideshowBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivitySlideshowBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating without attaching keeps the returned view the slideshow's own root. Adding it to
    // the parent afterwards then attaches it just the same.
    View root = inflater.inflate(R.layout.activity_slideshow, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivitySlideshowBinding bind(@NonNull View rootView) {
    int id;
    // Every lookup first writes its id into id, so leaving this block by break carries the missing
    // view's id to the exception below.
    missingId: {
      id = R.id.slideshow_viewpager;
      ViewPager2 viewPager = ViewBindings.findChildViewById(rootView, id);
      if (viewPager == null) {
        break missingId;
      }

      id = R.id.slideshow_topbar;
      LinearLayout topBar = ViewBindings.findChildViewById(rootView, id);
      if (topBar == null) {
        break missingId;
      }

      id = R.id.slideshow_back;
      ImageButton backButton = ViewBindings.findChildViewById(rootView, id);
      if (backButton == null) {
        break missingId;
      }

      id = R.id.slideshow_bottombar;
      LinearLayout bottomBar = ViewBindings.findChildViewById(rootView, id);
      if (bottomBar == null) {
        break missingId;
      }

      id = R.id.slideshow_pageindicator;
      TextView pageIndicator = ViewBindings.findChildViewById(rootView, id);
      if (pageIndicator == null) {
        break missingId;
      }

      id = R.id.slideshow_title;
      TextView titleText = ViewBindings.findChildViewById(rootView, id);
      if (titleText == null) {
        break missingId;
      }

      // Arguments follow the constructor's parameter order, not the lookup order above. Swapping
      // two views of the same type, such as the two TextViews or the two LinearLayouts, would
      // still compile.
      return new ActivitySlideshowBinding((FrameLayout) rootView, backButton, bottomBar,
          pageIndicator, titleText, topBar, viewPager);
    }
    // The message turns the numeric id into its resource name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
