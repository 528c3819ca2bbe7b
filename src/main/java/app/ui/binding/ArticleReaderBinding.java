/*
 * Binds the article reader layout, whose root is a DrawerLayout, to typed references: a content
 * area, a navigation drawer, two progress indicators, a RecyclerView, a CoordinatorLayout, a
 * container for a minified player and a nested toolbar binding. inflate builds the view tree from
 * activity_articlereader and then calls bind, which performs every lookup in a fixed order and
 * either returns a fully populated instance or throws on the first missing view. The drawerLayout
 * field and getRoot refer to the same object, and the two getters at the end are extra names for
 * existing fields.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import at.apa.pdfwlclient.views.AnimatedProgressBar;
import at.apa.pdfwlclient.views.OrientationAwareRecyclerView;
import at.apa.pdfwlclient.views.TintedProgressBar;
import at.apa.pdfwlclient.whitelabel.R;

import com.google.android.material.navigation.NavigationView;

public final class ArticleReaderBinding implements ViewBinding {
  /**
   * Same object as drawerLayout; both are the view passed to bind.
   */
  @NonNull
  private final DrawerLayout rootView;

  @NonNull
  public final ConstraintLayout contentLayout;

  @NonNull
  public final DrawerLayout drawerLayout;

  @NonNull
  public final NavigationView navigationView;

  @NonNull
  public final AnimatedProgressBar progressBar;

  @NonNull
  public final OrientationAwareRecyclerView recyclerView;

  @NonNull
  public final CoordinatorLayout coordinatorLayout;

  @NonNull
  public final FrameLayout minifiedPlayerContainer;

  /**
   * Built by AppBarBinding.bind from the view found under toolbarContainer, so the toolbar's own
   * views are reached through this field rather than directly.
   */
  @NonNull
  public final AppBarBinding toolbarBinding;

  @NonNull
  public final TintedProgressBar loadingProgress;

  private ArticleReaderBinding(@NonNull DrawerLayout rootView,
      @NonNull ConstraintLayout contentLayout, @NonNull DrawerLayout drawerLayout,
      @NonNull NavigationView navigationView, @NonNull AnimatedProgressBar progressBar,
      @NonNull OrientationAwareRecyclerView recyclerView,
      @NonNull CoordinatorLayout coordinatorLayout,
      @NonNull FrameLayout minifiedPlayerContainer, @NonNull TintedProgressBar loadingProgress,
      @NonNull AppBarBinding toolbarBinding) {
    this.rootView = rootView;
    this.contentLayout = contentLayout;
    this.drawerLayout = drawerLayout;
    this.navigationView = navigationView;
    this.progressBar = progressBar;
    this.recyclerView = recyclerView;
    this.coordinatorLayout = coordinatorLayout;
    this.minifiedPlayerContainer = minifiedPlayerContainer;
    this.toolbarBinding = toolbarBinding;
    this.loadingProgress = loadingProgress;
  }

  @Override
  @NonNull
  public DrawerLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ArticleReaderBinding inflate(@NonNull LayoutInflater inflater) {
    // Neither parent nor attachment, so the returned root has no parent until the caller adds it
    // somewhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ArticleReaderBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false so that inflate returns the layout's own root instead of the
    // parent; passing parent still lets the inflater derive layout params from it. Attaching, if
    // requested, is done by hand in the next step.
    View root = inflater.inflate(at.apa.pdfwlclient.whitelabel.R.layout.activity_articlereader, parent, false);
    // With attachToParent true, parent must be non-null, otherwise addView throws
    // NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ArticleReaderBinding bind(@NonNull View rootView) {
    int id;
    // Any break below skips construction and lands on the error path, with id naming the view that
    // was not found.
    missingId: {
      id = R.id.articlereader_content;
      ConstraintLayout contentLayout = ViewBindings.findChildViewById(rootView, id);
      if (contentLayout == null) {
        break missingId;
      }

      // The drawer is the root itself, so it needs no lookup; findChildViewById searches only
      // descendants and could not return the root anyway. The cast throws ClassCastException if
      // the root is not a DrawerLayout.
      DrawerLayout drawerLayout = (DrawerLayout) rootView;

      id = R.id.articlereader_navigationview;
      NavigationView navigationView = ViewBindings.findChildViewById(rootView, id);
      if (navigationView == null) {
        break missingId;
      }

      id = R.id.articlereader_progress_bar;
      AnimatedProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.articlereader_recyclerview;
      OrientationAwareRecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
      if (recyclerView == null) {
        break missingId;
      }

      id = R.id.articlereader_root;
      CoordinatorLayout coordinatorLayout = ViewBindings.findChildViewById(rootView, id);
      if (coordinatorLayout == null) {
        break missingId;
      }

      id = R.id.minifiedPlayerContainer;
      FrameLayout minifiedPlayerContainer = ViewBindings.findChildViewById(rootView, id);
      if (minifiedPlayerContainer == null) {
        break missingId;
      }

      id = R.id.progress_loading;
      TintedProgressBar loadingProgress = ViewBindings.findChildViewById(rootView, id);
      if (loadingProgress == null) {
        break missingId;
      }

      // Only the container's presence is checked here; any check of the views inside it is left to
      // AppBarBinding.bind.
      id = R.id.toolbarContainer;
      View toolbarContainer = ViewBindings.findChildViewById(rootView, id);
      if (toolbarContainer == null) {
        break missingId;
      }
      AppBarBinding toolbarBinding = AppBarBinding.bind(toolbarContainer);

      // loadingProgress is passed before toolbarBinding to match the constructor's parameter
      // order, which differs from the field order.
      return new ArticleReaderBinding((DrawerLayout) rootView, contentLayout, drawerLayout,
          navigationView, progressBar, recyclerView, coordinatorLayout, minifiedPlayerContainer,
          loadingProgress, toolbarBinding);
    }
    // Converts the last assigned id to its resource name, so the message reports the first lookup
    // that returned null.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }

  /**
   * Alias for coordinatorLayout, the descendant with id articlereader_root; it is not the
   * DrawerLayout that getRoot returns.
   */
  @NonNull
  public CoordinatorLayout getArticlereaderRoot() {
    return coordinatorLayout;
  }

  /**
   * Returns the same object as getRoot, because drawerLayout is the root view cast in bind.
   */
  @NonNull
  public DrawerLayout getArticlereaderDrawer() {
    return drawerLayout;
  }
}
