/*
 * View binding for an app bar whose root is an AppBarLayout. bind finds the two included snack
 * views, three TabLayouts and the Toolbar beneath it, binding each include through its own binding
 * class. Only bind is offered, so the view tree is inflated elsewhere, for example as the toolbar
 * include that ActivityAbocodeBinding binds.
 */
package app.ui.binding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import at.apa.pdfwlclient.whitelabel.R;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.tabs.TabLayout;

public final class AppBarBinding implements ViewBinding {
  @NonNull
  private final AppBarLayout rootView;

  /**
   * Same object as rootView; both fields refer to the root AppBarLayout.
   */
  @NonNull
  public final AppBarLayout appBar;

  @NonNull
  public final TextViewBinding maintenanceSnack;

  @NonNull
  public final NoInternetSnackBinding noInternetSnack;

  @NonNull
  public final TabLayout liveContentTabs;

  @NonNull
  public final TabLayout newsTickerTabs;

  @NonNull
  public final TabLayout personalTabs;

  @NonNull
  public final Toolbar toolbar;

  private AppBarBinding(@NonNull AppBarLayout rootView, @NonNull AppBarLayout appBar,
      @NonNull TextViewBinding maintenanceSnack, @NonNull NoInternetSnackBinding noInternetSnack,
      @NonNull TabLayout liveContentTabs, @NonNull TabLayout newsTickerTabs,
      @NonNull TabLayout personalTabs, @NonNull Toolbar toolbar) {
    this.rootView = rootView;
    this.appBar = appBar;
    this.maintenanceSnack = maintenanceSnack;
    this.noInternetSnack = noInternetSnack;
    this.liveContentTabs = liveContentTabs;
    this.newsTickerTabs = newsTickerTabs;
    this.personalTabs = personalTabs;
    this.toolbar = toolbar;
  }

  @Override
  @NonNull
  public AppBarLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static AppBarBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // The root is cast rather than looked up, because findChildViewById searches only below the
      // given view. A root of another type throws ClassCastException here, before any child
      // lookup.
      AppBarLayout appBar = (AppBarLayout) rootView;

      // id is set before each lookup so that, after a break, it names the first missing view in
      // the exception message.
      id = R.id.maintenance_snack;
      View maintenanceSnack = ViewBindings.findChildViewById(rootView, id);
      if (maintenanceSnack == null) {
        break missingId;
      }
      // Included layouts are bound as nested bindings, and their own missing views raise a
      // NullPointerException from inside that bind.
      TextViewBinding binding_maintenanceSnack = TextViewBinding.bind(maintenanceSnack);

      id = R.id.no_internet_snack;
      View noInternetSnack = ViewBindings.findChildViewById(rootView, id);
      if (noInternetSnack == null) {
        break missingId;
      }
      NoInternetSnackBinding binding_noInternetSnack = NoInternetSnackBinding.bind(noInternetSnack);

      id = R.id.tabLayout_livecontent;
      TabLayout liveContentTabs = ViewBindings.findChildViewById(rootView, id);
      if (liveContentTabs == null) {
        break missingId;
      }

      id = R.id.tabLayout_newsTicker;
      TabLayout newsTickerTabs = ViewBindings.findChildViewById(rootView, id);
      if (newsTickerTabs == null) {
        break missingId;
      }

      id = R.id.tabLayout_personal;
      TabLayout personalTabs = ViewBindings.findChildViewById(rootView, id);
      if (personalTabs == null) {
        break missingId;
      }

      id = R.id.toolbar;
      Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      // Lookups run in a fixed order, so when several views are missing only the first one checked
      // is reported.
      return new AppBarBinding((AppBarLayout) rootView, appBar, binding_maintenanceSnack,
          binding_noInternetSnack, liveContentTabs, newsTickerTabs, personalTabs, toolbar);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
