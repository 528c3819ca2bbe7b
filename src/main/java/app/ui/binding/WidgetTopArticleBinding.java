/*
 * Binds the top article widget layout through two nested layouts, the top article content and the
 * no-internet banner, each wrapped in its own binding. bind resolves the content first and the
 * banner second, and throws a NullPointerException naming the first id not found. It then casts
 * the root to the widget class.
 */
package app.ui.binding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import at.apa.pdfwlclient.ui.main.dashboard.widgets.WidgetViewTopArticle;
import at.apa.pdfwlclient.whitelabel.R;

/**
 * Binding for widget_top_article.xml, whose root is the top articles widget itself; the
 * widget binds it from onFinishInflate.
 */
public final class WidgetTopArticleBinding implements ViewBinding {
  @NonNull
  private final WidgetViewTopArticle rootView;

  /**
   * Banner binding whose root LinearLayout doubles as its noInternetWidgetBanner field.
   */
  @NonNull
  public final NoConnectionWidgetBinding layoutWidgetNoInternet;

  @NonNull
  public final TopArticlesWidgetBinding layoutWidgetTopArticle;

  private WidgetTopArticleBinding(@NonNull WidgetViewTopArticle rootView,
      @NonNull NoConnectionWidgetBinding layoutWidgetNoInternet,
      @NonNull TopArticlesWidgetBinding layoutWidgetTopArticle) {
    this.rootView = rootView;
    this.layoutWidgetNoInternet = layoutWidgetNoInternet;
    this.layoutWidgetTopArticle = layoutWidgetTopArticle;
  }

  @Override
  @NonNull
  public WidgetViewTopArticle getRoot() {
    return rootView;
  }

  @NonNull
  public static WidgetTopArticleBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.layout_widget_top_article;
      View layoutWidgetTopArticleView = ViewBindings.findChildViewById(rootView, id);
      if (layoutWidgetTopArticleView == null) {
        break missingId;
      }
      // Any missing view inside the top article layout surfaces here, from the nested bind, before
      // the banner id is checked.
      TopArticlesWidgetBinding layoutWidgetTopArticle = TopArticlesWidgetBinding.bind(layoutWidgetTopArticleView);

      id = R.id.layout_widget_no_internet;
      View layoutWidgetNoInternetView = ViewBindings.findChildViewById(rootView, id);
      if (layoutWidgetNoInternetView == null) {
        break missingId;
      }
      NoConnectionWidgetBinding layoutWidgetNoInternet = NoConnectionWidgetBinding.bind(layoutWidgetNoInternetView);

      // The constructor takes the banner before the content, the reverse of the lookup order.
      return new WidgetTopArticleBinding((WidgetViewTopArticle) rootView, layoutWidgetNoInternet,
          layoutWidgetTopArticle);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
