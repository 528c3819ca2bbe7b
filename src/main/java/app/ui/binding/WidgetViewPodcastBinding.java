/*
 * Binds the podcast widget layout through two nested layouts, the podcast content and the
 * no-connection view, each wrapped in its own binding. bind resolves them in that order and throws
 * a NullPointerException naming the first missing id. It then casts the root to the widget class.
 */
package app.ui.binding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import at.apa.pdfwlclient.ui.main.dashboard.widgets.WidgetViewPodcast;
import at.apa.pdfwlclient.whitelabel.R;

/**
 * Binding for widget_view_podcast.xml, whose root is the podcast widget itself; the widget
 * binds it from onFinishInflate.
 */
public final class WidgetViewPodcastBinding implements ViewBinding {
  @NonNull
  private final WidgetViewPodcast rootView;

  @NonNull
  public final PodcastWidgetBinding content;

  @NonNull
  public final NoConnectionLayoutBinding noConnection;

  private WidgetViewPodcastBinding(@NonNull WidgetViewPodcast rootView,
      @NonNull PodcastWidgetBinding content, @NonNull NoConnectionLayoutBinding noConnection) {
    this.rootView = rootView;
    this.content = content;
    this.noConnection = noConnection;
  }

  @Override
  @NonNull
  public WidgetViewPodcast getRoot() {
    return rootView;
  }

  @NonNull
  public static WidgetViewPodcastBinding bind(@NonNull View rootView) {
    int id;
    // Each lookup overwrites id before its null check, so when break leaves the block, id names
    // exactly the view that was absent. For example, it is widget_podcast_noconnection if the
    // content was found.
    missingId: {
      id = R.id.widget_podcast_content;
      View contentView = ViewBindings.findChildViewById(rootView, id);
      if (contentView == null) {
        break missingId;
      }
      PodcastWidgetBinding content = PodcastWidgetBinding.bind(contentView);

      id = R.id.widget_podcast_noconnection;
      View noConnectionView = ViewBindings.findChildViewById(rootView, id);
      if (noConnectionView == null) {
        break missingId;
      }
      // Bound only after the content binding has succeeded.
      NoConnectionLayoutBinding noConnection = NoConnectionLayoutBinding.bind(noConnectionView);

      return new WidgetViewPodcastBinding((WidgetViewPodcast) rootView, content, noConnection);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
