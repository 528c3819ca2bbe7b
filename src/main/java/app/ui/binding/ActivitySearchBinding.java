/*
 * Binds the activity_search layout, whose views cover several areas: the search input and toolbar,
 * a result list with a header and a scrolling row of region chips, and a loading bar. It also
 * holds two empty-state blocks (no content, no result), each with two paragraphs, and two included
 * snack layouts. inflate builds the tree and passes its root to bind, which looks up sixteen
 * children in a fixed order and wraps the two includes in their own binding classes. The first id
 * not found stops bind with a NullPointerException naming it, so every id must stay in the layout
 * whichever state is shown. The camel-case getters at the end return the same views as the public
 * fields.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import at.apa.pdfwlclient.views.TintedProgressBar;
import at.apa.pdfwlclient.whitelabel.R;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.chip.ChipGroup;

public final class ActivitySearchBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final AppBarLayout appbar;

  /**
   * Wraps the maintenance_snack include. Its root must itself be a TextView, because
   * TextViewBinding.bind casts it.
   */
  @NonNull
  public final TextViewBinding maintenanceSnack;

  @NonNull
  public final LinearLayout noContent;

  @NonNull
  public final TextView noContentFirstparagraph;

  @NonNull
  public final TextView noContentSecondparagraph;

  @NonNull
  public final NoInternetSnackBinding noInternetSnack;

  @NonNull
  public final LinearLayout noResult;

  @NonNull
  public final TextView noResultFirstparagraph;

  @NonNull
  public final TextView noResultSecondparagraph;

  /**
   * A TintedProgressBar rather than a plain ProgressBar, so the view at progress_loading must be
   * of that class.
   */
  @NonNull
  public final TintedProgressBar progressLoading;

  @NonNull
  public final RecyclerView recyclerview;

  @NonNull
  public final TextView resultHeader;

  @NonNull
  public final HorizontalScrollView resultRegionchipScrollview;

  @NonNull
  public final ChipGroup resultRegionchipgroup;

  @NonNull
  public final SearchView searchView;

  @NonNull
  public final Toolbar toolbar;

  /**
   * Private, so instances come only from bind. Adding a view means keeping the field, this
   * parameter list, the lookup in bind and the argument list of its return in step.
   */
  private ActivitySearchBinding(@NonNull ConstraintLayout rootView,
      @NonNull AppBarLayout appbar, @NonNull TextViewBinding maintenanceSnack,
      @NonNull LinearLayout noContent, @NonNull TextView noContentFirstparagraph,
      @NonNull TextView noContentSecondparagraph, @NonNull NoInternetSnackBinding noInternetSnack,
      @NonNull LinearLayout noResult, @NonNull TextView noResultFirstparagraph,
      @NonNull TextView noResultSecondparagraph, @NonNull TintedProgressBar progressLoading,
      @NonNull RecyclerView recyclerview, @NonNull TextView resultHeader,
      @NonNull HorizontalScrollView resultRegionchipScrollview,
      @NonNull ChipGroup resultRegionchipgroup, @NonNull SearchView searchView,
      @NonNull Toolbar toolbar) {
    this.rootView = rootView;
    this.appbar = appbar;
    this.maintenanceSnack = maintenanceSnack;
    this.noContent = noContent;
    this.noContentFirstparagraph = noContentFirstparagraph;
    this.noContentSecondparagraph = noContentSecondparagraph;
    this.noInternetSnack = noInternetSnack;
    this.noResult = noResult;
    this.noResultFirstparagraph = noResultFirstparagraph;
    this.noResultSecondparagraph = noResultSecondparagraph;
    this.progressLoading = progressLoading;
    this.recyclerview = recyclerview;
    this.resultHeader = resultHeader;
    this.resultRegionchipScrollview = resultRegionchipScrollview;
    this.resultRegionchipgroup = resultRegionchipgroup;
    this.searchView = searchView;
    this.toolbar = toolbar;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivitySearchBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with a null parent and no attachment.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivitySearchBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates against the parent without attaching. The optional addView does that, so a null
    // parent with attachToParent true throws there.
    View root = inflater.inflate(R.layout.activity_search, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * rootView must be the ConstraintLayout root of activity_search, or the final cast fails. A root
   * that is not a ViewGroup makes the very first lookup return null, so the error then names
   * appbar.
   */
  @NonNull
  public static ActivitySearchBinding bind(@NonNull View rootView) {
    // On a missing view, id holds its resource id.
    int id;
    // A null lookup breaks past the return, leaving id set to the failing view for the message
    // below.
    missingId: {
      id = R.id.appbar;
      // The type of each lookup is inferred from its variable. A view with the right id but
      // another class throws ClassCastException rather than reaching the error path.
      AppBarLayout appbar = ViewBindings.findChildViewById(rootView, id);
      if (appbar == null) {
        break missingId;
      }

      id = R.id.maintenance_snack;
      // Fetched as a plain View because an include's class is set by the included layout.
      View maintenanceSnack = ViewBindings.findChildViewById(rootView, id);
      if (maintenanceSnack == null) {
        break missingId;
      }
      // TextViewBinding.bind casts the include root to TextView, so a snack layout with another
      // root class fails here, after all earlier lookups succeeded.
      TextViewBinding binding_maintenanceSnack = TextViewBinding.bind(maintenanceSnack);

      id = R.id.no_content;
      LinearLayout noContent = ViewBindings.findChildViewById(rootView, id);
      if (noContent == null) {
        break missingId;
      }

      id = R.id.no_content_firstparagraph;
      TextView noContentFirstparagraph = ViewBindings.findChildViewById(rootView, id);
      if (noContentFirstparagraph == null) {
        break missingId;
      }

      id = R.id.no_content_secondparagraph;
      TextView noContentSecondparagraph = ViewBindings.findChildViewById(rootView, id);
      if (noContentSecondparagraph == null) {
        break missingId;
      }

      id = R.id.no_internet_snack;
      View noInternetSnack = ViewBindings.findChildViewById(rootView, id);
      if (noInternetSnack == null) {
        break missingId;
      }
      // NoInternetSnackBinding.bind runs its own lookups inside this include and may throw its own
      // missing-view error before no_result is searched.
      NoInternetSnackBinding binding_noInternetSnack = NoInternetSnackBinding.bind(noInternetSnack);

      id = R.id.no_result;
      LinearLayout noResult = ViewBindings.findChildViewById(rootView, id);
      if (noResult == null) {
        break missingId;
      }

      id = R.id.no_result_firstparagraph;
      TextView noResultFirstparagraph = ViewBindings.findChildViewById(rootView, id);
      if (noResultFirstparagraph == null) {
        break missingId;
      }

      id = R.id.no_result_secondparagraph;
      TextView noResultSecondparagraph = ViewBindings.findChildViewById(rootView, id);
      if (noResultSecondparagraph == null) {
        break missingId;
      }

      id = R.id.progress_loading;
      TintedProgressBar progressLoading = ViewBindings.findChildViewById(rootView, id);
      if (progressLoading == null) {
        break missingId;
      }

      id = R.id.recyclerview;
      RecyclerView recyclerview = ViewBindings.findChildViewById(rootView, id);
      if (recyclerview == null) {
        break missingId;
      }

      id = R.id.result_header;
      TextView resultHeader = ViewBindings.findChildViewById(rootView, id);
      if (resultHeader == null) {
        break missingId;
      }

      id = R.id.result_regionchip_scrollview;
      HorizontalScrollView resultRegionchipScrollview = ViewBindings.findChildViewById(rootView, id);
      if (resultRegionchipScrollview == null) {
        break missingId;
      }

      id = R.id.result_regionchipgroup;
      // Each child's whole subtree is searched with findViewById, so views nested inside other
      // children, as a chip group inside a scroll view can be, are still found.
      ChipGroup resultRegionchipgroup = ViewBindings.findChildViewById(rootView, id);
      if (resultRegionchipgroup == null) {
        break missingId;
      }

      id = R.id.searchView;
      SearchView searchView = ViewBindings.findChildViewById(rootView, id);
      if (searchView == null) {
        break missingId;
      }

      id = R.id.toolbar;
      Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      // Several neighbouring parameters share a type, such as the TextView paragraph pairs and the
      // two LinearLayouts. A swapped pair would still compile and would bind the wrong view.
      return new ActivitySearchBinding((ConstraintLayout) rootView, appbar, binding_maintenanceSnack,
          noContent, noContentFirstparagraph, noContentSecondparagraph, binding_noInternetSnack,
          noResult, noResultFirstparagraph, noResultSecondparagraph, progressLoading, recyclerview,
          resultHeader, resultRegionchipScrollview, resultRegionchipgroup, searchView, toolbar);
    }
    // For example, with every view present except result_header, id holds R.id.result_header here
    // and the message ends with that name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }

  /**
   * Returns the same object as resultRegionchipScrollview; only the name differs.
   */
  @NonNull
  public HorizontalScrollView getResultRegionChipScrollView() {
    return resultRegionchipScrollview;
  }

  /**
   * Same object as the recyclerview field.
   */
  @NonNull
  public RecyclerView getRecyclerView() {
    return recyclerview;
  }

  /**
   * Same object as the resultRegionchipgroup field.
   */
  @NonNull
  public ChipGroup getResultRegionChipGroup() {
    return resultRegionchipgroup;
  }

  /**
   * This and the three paragraph getters after it each return their matching public field
   * unchanged.
   */
  @NonNull
  public TextView getNoContentFirstParagraph() {
    return noContentFirstparagraph;
  }

  @NonNull
  public TextView getNoContentSecondParagraph() {
    return noContentSecondparagraph;
  }

  @NonNull
  public TextView getNoResultFirstParagraph() {
    return noResultFirstparagraph;
  }

  @NonNull
  public TextView getNoResultSecondParagraph() {
    return noResultSecondparagraph;
  }
}
