/*
 * Binds the item_toparticle layout: a ConstraintLayout root with text views for the issue info,
 * the rank and the title. inflate builds the tree and hands it to bind. bind looks up the three
 * views in a fixed order and throws a NullPointerException naming the first one it cannot find.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import at.apa.pdfwlclient.whitelabel.R;

public final class TopArticleItemBinding implements ViewBinding {
  @NonNull private final ConstraintLayout rootView;

  @NonNull public final TextView issueInfoText;

  @NonNull public final TextView rankText;

  @NonNull public final TextView titleText;

  private TopArticleItemBinding(
      @NonNull ConstraintLayout rootView,
      @NonNull TextView issueInfoText,
      @NonNull TextView rankText,
      @NonNull TextView titleText) {
    this.rootView = rootView;
    this.issueInfoText = issueInfoText;
    this.rankText = rankText;
    this.titleText = titleText;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static TopArticleItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.item_toparticle, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static TopArticleItemBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // Order matters for the message. If both toparticle_rank and toparticle_title are missing,
      // only toparticle_rank is reported, because the block is left at the first null.
      id = R.id.toparticle_issue_info;
      TextView issueInfoText = ViewBindings.findChildViewById(rootView, id);
      if (issueInfoText == null) {
        break missingId;
      }

      id = R.id.toparticle_rank;
      TextView rankText = ViewBindings.findChildViewById(rootView, id);
      if (rankText == null) {
        break missingId;
      }

      id = R.id.toparticle_title;
      TextView titleText = ViewBindings.findChildViewById(rootView, id);
      if (titleText == null) {
        break missingId;
      }

      // Reached only when all three lookups succeeded. The root is cast to ConstraintLayout only
      // here.
      return new TopArticleItemBinding((ConstraintLayout) rootView, issueInfoText, rankText,
          titleText);
    }
    // id still holds the ID whose lookup failed, so the message names that view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
