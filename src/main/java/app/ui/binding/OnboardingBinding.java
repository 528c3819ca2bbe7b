/*
 * Binds the activity_onboarding layout: a ConstraintLayout root holding a ViewPager2 of pages, the
 * later and next buttons, a LinearLayout for page dots and a GestureOverlayView. inflate creates
 * the tree, and its one-argument form leaves the tree detached. bind finds each child by ID in a
 * fixed order. A missing child ends the labeled block early, and that ID's resource name goes into
 * a NullPointerException, so the message always points at the first absent view.
 */
package app.ui.binding;

import android.gesture.GestureOverlayView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import androidx.viewpager2.widget.ViewPager2;

import at.apa.pdfwlclient.whitelabel.R;

public final class OnboardingBinding implements ViewBinding {
  @NonNull private final ConstraintLayout rootView;

  @NonNull public final Button laterButton;

  @NonNull public final Button nextButton;

  @NonNull public final ViewPager2 pager;

  @NonNull public final LinearLayout dotsCountLayout;

  @NonNull public final GestureOverlayView touchOverlay;

  private OnboardingBinding(
      @NonNull ConstraintLayout rootView,
      @NonNull Button laterButton,
      @NonNull Button nextButton,
      @NonNull ViewPager2 pager,
      @NonNull LinearLayout dotsCountLayout,
      @NonNull GestureOverlayView touchOverlay) {
    this.rootView = rootView;
    this.laterButton = laterButton;
    this.nextButton = nextButton;
    this.pager = pager;
    this.dotsCountLayout = dotsCountLayout;
    this.touchOverlay = touchOverlay;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static OnboardingBinding inflate(@NonNull LayoutInflater inflater) {
    // Null parent and false flag: the inflated tree is returned unattached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static OnboardingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.activity_onboarding, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static OnboardingBinding bind(@NonNull View rootView) {
    // id is declared outside the labeled block so that the code after the block can still read the
    // last ID tried.
    int id;
    missingId: {
      id = R.id.onboarding_later;
      Button laterButton = ViewBindings.findChildViewById(rootView, id);
      if (laterButton == null) {
        break missingId;
      }

      id = R.id.onboarding_next;
      Button nextButton = ViewBindings.findChildViewById(rootView, id);
      if (nextButton == null) {
        break missingId;
      }

      id = R.id.onboarding_pager;
      // The assignment casts the result to ViewPager2. A view with this ID but another class
      // throws ClassCastException rather than the missing-view error.
      ViewPager2 pager = ViewBindings.findChildViewById(rootView, id);
      if (pager == null) {
        break missingId;
      }

      id = R.id.onboarding_viewPagerCountDots;
      LinearLayout dotsCountLayout = ViewBindings.findChildViewById(rootView, id);
      if (dotsCountLayout == null) {
        break missingId;
      }

      id = R.id.touchOverlay;
      GestureOverlayView touchOverlay = ViewBindings.findChildViewById(rootView, id);
      if (touchOverlay == null) {
        break missingId;
      }

      // Reached only after all five lookups succeed. The root is cast to ConstraintLayout only
      // here, so missing children are reported before a wrong root type.
      return new OnboardingBinding((ConstraintLayout) rootView, laterButton, nextButton, pager,
          dotsCountLayout, touchOverlay);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
