/*
 * View binding for an offline-info screen in a ConstraintLayout. bind finds two buttons, an icon,
 * and header, subheader and body text views under the root, and stores them in public final
 * fields. Only bind exists, so the view tree must already be inflated. A missing view produces a
 * NullPointerException with its resource name, and a root of another type fails the cast with
 * ClassCastException.
 */
package app.ui.binding;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import at.apa.pdfwlclient.whitelabel.R;

public final class OfflineInfoBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final Button goToIssuesButton;

  @NonNull
  public final ImageView offlineInfoIcon;

  @NonNull
  public final Button positiveButton;

  @NonNull
  public final TextView offlineInfoHeader;

  @NonNull
  public final TextView offlineInfoSubheader;

  @NonNull
  public final TextView offlineInfoText;

  private OfflineInfoBinding(@NonNull ConstraintLayout rootView,
      @NonNull Button goToIssuesButton, @NonNull ImageView offlineInfoIcon,
      @NonNull Button positiveButton, @NonNull TextView offlineInfoHeader,
      @NonNull TextView offlineInfoSubheader, @NonNull TextView offlineInfoText) {
    this.rootView = rootView;
    this.goToIssuesButton = goToIssuesButton;
    this.offlineInfoIcon = offlineInfoIcon;
    this.positiveButton = positiveButton;
    this.offlineInfoHeader = offlineInfoHeader;
    this.offlineInfoSubheader = offlineInfoSubheader;
    this.offlineInfoText = offlineInfoText;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static OfflineInfoBinding bind(@NonNull View rootView) {
    int id;
    // Views are checked in this order, and id holds the last searched id, so the first absent view
    // is the one reported.
    missingId: {
      id = R.id.go_to_issues_button;
      Button goToIssuesButton = ViewBindings.findChildViewById(rootView, id);
      if (goToIssuesButton == null) {
        break missingId;
      }

      id = R.id.iv_offlineinfo_icon;
      ImageView offlineInfoIcon = ViewBindings.findChildViewById(rootView, id);
      if (offlineInfoIcon == null) {
        break missingId;
      }

      // positive_button is also used by IssueBottomsheetBinding. That does not clash, since each
      // lookup searches only below its own rootView.
      id = R.id.positive_button;
      Button positiveButton = ViewBindings.findChildViewById(rootView, id);
      if (positiveButton == null) {
        break missingId;
      }

      id = R.id.tv_offlineinfo_header;
      TextView offlineInfoHeader = ViewBindings.findChildViewById(rootView, id);
      if (offlineInfoHeader == null) {
        break missingId;
      }

      id = R.id.tv_offlineinfo_subheader;
      TextView offlineInfoSubheader = ViewBindings.findChildViewById(rootView, id);
      if (offlineInfoSubheader == null) {
        break missingId;
      }

      id = R.id.tv_offlineinfo_text;
      TextView offlineInfoText = ViewBindings.findChildViewById(rootView, id);
      if (offlineInfoText == null) {
        break missingId;
      }

      return new OfflineInfoBinding((ConstraintLayout) rootView, goToIssuesButton, offlineInfoIcon,
          positiveButton, offlineInfoHeader, offlineInfoSubheader, offlineInfoText);
    }
    // Runs only after a break out of missingId. getResourceName gives the id's package:type/name
    // form and throws Resources.NotFoundException if the id has no name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
