/*
 * Binds an already-inflated user guidance layout to typed references: a positive button, a header,
 * a ViewPager2 and a dot indicator view. There is no inflate method, so callers inflate the layout
 * themselves and pass its ConstraintLayout root to bind, which looks up the four views in order
 * and throws naming the first id it cannot find.
 */
package app.ui.binding;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import androidx.viewpager2.widget.ViewPager2;

import at.apa.pdfwlclient.views.DotsIndicatorView;
import at.apa.pdfwlclient.whitelabel.R;

public final class UserGuidanceBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout root;

  @NonNull
  public final Button positiveButton;

  @NonNull
  public final TextView header;

  /**
   * The pager and indicator are stored separately; nothing in this class connects the indicator to
   * the pager's pages.
   */
  @NonNull
  public final ViewPager2 viewPager;

  @NonNull
  public final DotsIndicatorView indicator;

  private UserGuidanceBinding(@NonNull ConstraintLayout root, @NonNull Button positiveButton,
      @NonNull TextView header, @NonNull ViewPager2 viewPager,
      @NonNull DotsIndicatorView indicator) {
    this.root = root;
    this.positiveButton = positiveButton;
    this.header = header;
    this.viewPager = viewPager;
    this.indicator = indicator;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return root;
  }

  @NonNull
  public static UserGuidanceBinding bind(@NonNull View rootView) {
    // Assigned before each lookup, so after a break it names the view that was missing.
    int id;
    missingId: {
      id = R.id.positive_button;
      Button positiveButton = ViewBindings.findChildViewById(rootView, id);
      if (positiveButton == null) {
        break missingId;
      }

      id = R.id.userguidance_header;
      TextView header = ViewBindings.findChildViewById(rootView, id);
      if (header == null) {
        break missingId;
      }

      id = R.id.userguidance_viewpager;
      ViewPager2 viewPager = ViewBindings.findChildViewById(rootView, id);
      if (viewPager == null) {
        break missingId;
      }

      id = R.id.userguidance_viewpager_indicator;
      DotsIndicatorView indicator = ViewBindings.findChildViewById(rootView, id);
      if (indicator == null) {
        break missingId;
      }

      // The cast requires a ConstraintLayout root and runs only after all four lookups have
      // succeeded.
      return new UserGuidanceBinding((ConstraintLayout) rootView, positiveButton, header, viewPager,
          indicator);
    }
    // Converts the last assigned id to its resource name, so the message reports the first lookup
    // that returned null.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
