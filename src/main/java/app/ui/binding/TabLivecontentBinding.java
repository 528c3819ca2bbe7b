/*
 * Binds an inflated live content tab layout, exposing its root LinearLayout and its title text.
 * bind throws a NullPointerException naming the title id when the text is absent.
 */
package app.ui.binding;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import at.apa.pdfwlclient.whitelabel.R;

/**
 * Binding for tab_livecontent.xml, the custom view of a live content tab.
 */
public final class TabLivecontentBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView title;

  private TabLivecontentBinding(@NonNull LinearLayout rootView, @NonNull TextView title) {
    this.rootView = rootView;
    this.title = title;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static TabLivecontentBinding bind(@NonNull View rootView) {
    int id;
    // The label lets a null lookup jump past the constructor to the throw below with id still set,
    // so the message names the missing view.
    missingId: {
      id = R.id.tab_livecontent_title;
      TextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      return new TabLivecontentBinding((LinearLayout) rootView, title);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
