/*
 * Binds the item_top_article_page layout, which exposes only its LinearLayout root and no child
 * views.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import at.apa.pdfwlclient.whitelabel.R;

public final class TopArticlePageItemBinding implements ViewBinding {
  @NonNull private final LinearLayout rootView;

  private TopArticlePageItemBinding(
      @NonNull LinearLayout rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static TopArticlePageItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.item_top_article_page, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static TopArticlePageItemBinding bind(@NonNull View rootView) {
    // @NonNull is not enforced at run time, so this explicit check turns a null root into a
    // NullPointerException with the message rootView.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // A root that is not a LinearLayout fails here with ClassCastException.
    return new TopArticlePageItemBinding((LinearLayout) rootView);
  }
}
