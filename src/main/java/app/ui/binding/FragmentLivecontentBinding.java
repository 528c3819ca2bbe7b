/*
 * Binds the fragment_livecontent layout, which holds three views below a FrameLayout root: a
 * ViewPager2, an included no-connection layout and a loading bar. inflate builds the tree and
 * calls bind. bind looks the children up in that order and wraps the include in
 * NoConnectionBinding. The first missing id ends bind with a NullPointerException naming it.
 * getViewPager is a second name for the pager field.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import androidx.viewpager2.widget.ViewPager2;

import at.apa.pdfwlclient.views.TintedProgressBar;
import at.apa.pdfwlclient.whitelabel.R;

public final class FragmentLivecontentBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final ViewPager2 livecontentViewpager;

  @NonNull
  public final NoConnectionBinding noConnection;

  @NonNull
  public final TintedProgressBar progressLoading;

  private FragmentLivecontentBinding(@NonNull FrameLayout rootView,
      @NonNull ViewPager2 livecontentViewpager, @NonNull NoConnectionBinding noConnection,
      @NonNull TintedProgressBar progressLoading) {
    this.rootView = rootView;
    this.livecontentViewpager = livecontentViewpager;
    this.noConnection = noConnection;
    this.progressLoading = progressLoading;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentLivecontentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates against the parent only for layout params; the manual addView needs a non-null
    // parent when attachToParent is true.
    View root = inflater.inflate(R.layout.fragment_livecontent, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentLivecontentBinding bind(@NonNull View rootView) {
    // On a missing view, id holds its resource id.
    int id;
    // Each null lookup breaks past the return, and id then still names the failing view.
    missingId: {
      id = R.id.livecontent_viewpager;
      // The pager is searched first, so a layout lacking both the pager and the include reports
      // livecontent_viewpager.
      ViewPager2 livecontentViewpager = ViewBindings.findChildViewById(rootView, id);
      if (livecontentViewpager == null) {
        break missingId;
      }

      id = R.id.no_connection;
      // The include is fetched as a plain View. NoConnectionBinding.bind then casts it to
      // ConstraintLayout and needs its icon, header and text inside.
      View noConnection = ViewBindings.findChildViewById(rootView, id);
      if (noConnection == null) {
        break missingId;
      }
      NoConnectionBinding binding_noConnection = NoConnectionBinding.bind(noConnection);

      id = R.id.progress_loading;
      TintedProgressBar progressLoading = ViewBindings.findChildViewById(rootView, id);
      if (progressLoading == null) {
        break missingId;
      }

      // The root must be a FrameLayout; the cast runs only once all three children were found.
      return new FragmentLivecontentBinding((FrameLayout) rootView, livecontentViewpager,
          binding_noConnection, progressLoading);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }

  /**
   * Returns the livecontentViewpager field unchanged.
   */
  @NonNull
  public ViewPager2 getViewPager() {
    return livecontentViewpager;
  }
}
