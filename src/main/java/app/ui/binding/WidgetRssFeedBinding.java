/*
 * Binds the RSS feed widget layout by wrapping its two nested layouts: the feed content in
 * RssFeedWidgetBinding and the no-connection view in NoConnectionLayoutBinding. bind looks them up
 * in that order and throws a NullPointerException naming the first id not found. The root is cast
 * to the widget class itself.
 */
package app.ui.binding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import at.apa.pdfwlclient.ui.main.dashboard.widgets.WidgetViewRssFeed;
import at.apa.pdfwlclient.whitelabel.R;

/**
 * Binding for widget_rss_feed.xml, whose root is the RSS feed widget itself; the widget binds
 * it from onFinishInflate.
 */
public final class WidgetRssFeedBinding implements ViewBinding {
  @NonNull
  private final WidgetViewRssFeed rootView;

  @NonNull
  public final RssFeedWidgetBinding content;

  @NonNull
  public final NoConnectionLayoutBinding noConnection;

  private WidgetRssFeedBinding(@NonNull WidgetViewRssFeed rootView,
      @NonNull RssFeedWidgetBinding content, @NonNull NoConnectionLayoutBinding noConnection) {
    this.rootView = rootView;
    this.content = content;
    this.noConnection = noConnection;
  }

  @Override
  @NonNull
  public WidgetViewRssFeed getRoot() {
    return rootView;
  }

  @NonNull
  public static WidgetRssFeedBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.widget_rssfeed_content;
      View contentView = ViewBindings.findChildViewById(rootView, id);
      if (contentView == null) {
        break missingId;
      }
      // The content is bound before the no-connection view is even looked up, so a missing logo,
      // title, pager or indicator fails here first.
      RssFeedWidgetBinding content = RssFeedWidgetBinding.bind(contentView);

      id = R.id.widget_rssfeed_noconnection;
      View noConnectionView = ViewBindings.findChildViewById(rootView, id);
      if (noConnectionView == null) {
        break missingId;
      }
      NoConnectionLayoutBinding noConnection = NoConnectionLayoutBinding.bind(noConnectionView);

      return new WidgetRssFeedBinding((WidgetViewRssFeed) rootView, content, noConnection);
    }
    // id is whichever lookup broke out, either content or noconnection.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
