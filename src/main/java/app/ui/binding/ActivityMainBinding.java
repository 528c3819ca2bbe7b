/*
 * Inflates the main screen and holds typed references to its drawer, app bar, tab content
 * container, bottom navigation, minified player container and navigation drawer. inflate always
 * inflates detached, adds the root to the parent only when asked, and then calls bind. bind finds
 * each required child in turn and wraps the included app bar in AppBarBinding. It stops with an
 * exception naming the first id it can't find.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.navigation.NavigationView;

import at.apa.pdfwlclient.whitelabel.R;

/**
 * Binding for activity_main.xml: the drawer with the app bar, the tab content container, the
 * bottom navigation, the container of the minified audio player and the navigation drawer.
 */
public final class ActivityMainBinding implements ViewBinding {
  @NonNull
  private final DrawerLayout rootView;

  @NonNull
  public final AppBarBinding appBarMain;

  @NonNull
  public final BottomNavigationView bottomNavigation;

  @NonNull
  public final FrameLayout contentContainer;

  /**
   * This is the same object as the root, because the drawer is the layout's top-level view rather
   * than a child.
   */
  @NonNull
  public final DrawerLayout drawerLayout;

  @NonNull
  public final FrameLayout minifiedPlayerContainer;

  @NonNull
  public final NavigationView navView;

  private ActivityMainBinding(@NonNull DrawerLayout rootView, @NonNull AppBarBinding appBarMain,
      @NonNull BottomNavigationView bottomNavigation, @NonNull FrameLayout contentContainer,
      @NonNull DrawerLayout drawerLayout, @NonNull FrameLayout minifiedPlayerContainer,
      @NonNull NavigationView navView) {
    this.rootView = rootView;
    this.appBarMain = appBarMain;
    this.bottomNavigation = bottomNavigation;
    this.contentContainer = contentContainer;
    this.drawerLayout = drawerLayout;
    this.minifiedPlayerContainer = minifiedPlayerContainer;
    this.navView = navView;
  }

  @Override
  @NonNull
  public DrawerLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed only for layout parameters; attaching here would make inflate return
    // the parent instead of this layout's root.
    View root = inflater.inflate(R.layout.activity_main, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityMainBinding bind(@NonNull View rootView) {
    int id;
    // id always holds the last id searched for, so a break out of this labelled block leads to a
    // message naming exactly the missing view.
    missingId: {
      id = R.id.app_bar_main;
      View appBarMainView = ViewBindings.findChildViewById(rootView, id);
      if (appBarMainView == null) {
        break missingId;
      }
      AppBarBinding appBarMain = AppBarBinding.bind(appBarMainView);

      id = R.id.contentContainer;
      FrameLayout contentContainer = ViewBindings.findChildViewById(rootView, id);
      if (contentContainer == null) {
        break missingId;
      }

      id = R.id.bottom_navigation;
      BottomNavigationView bottomNavigation = ViewBindings.findChildViewById(rootView, id);
      if (bottomNavigation == null) {
        break missingId;
      }

      id = R.id.minifiedPlayerContainer;
      FrameLayout minifiedPlayerContainer = ViewBindings.findChildViewById(rootView, id);
      if (minifiedPlayerContainer == null) {
        break missingId;
      }

      id = R.id.nav_view;
      NavigationView navView = ViewBindings.findChildViewById(rootView, id);
      if (navView == null) {
        break missingId;
      }

      // No lookup is needed here. The root itself serves as the drawer, so both constructor
      // arguments below receive the same view.
      DrawerLayout drawerLayout = (DrawerLayout) rootView;

      return new ActivityMainBinding((DrawerLayout) rootView, appBarMain, bottomNavigation,
          contentContainer, drawerLayout, minifiedPlayerContainer, navView);
    }
    // getResourceName turns the numeric id into its resource name, so the exception text shows a
    // readable id rather than a number.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
