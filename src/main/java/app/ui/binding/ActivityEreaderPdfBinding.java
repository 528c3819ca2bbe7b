/*
 * Ties the e-reader PDF screen's layout to typed view references. inflate loads the layout and
 * hands its root to bind. bind looks up each required child by id, wraps the three included
 * layouts and the toolbar in their own bindings, and passes everything to the private constructor.
 * Lookups run in a fixed order, and the first missing view stops binding with a
 * NullPointerException naming that id. Once built, the object only holds final references, and the
 * extra getters return the same objects as the public fields under other names.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import at.apa.pdfwlclient.views.AnimatedProgressBar;
import at.apa.pdfwlclient.views.TintedProgressBar;
import at.apa.pdfwlclient.whitelabel.R;

import com.radaee.reader.PDFGLLayoutView;

public final class ActivityEreaderPdfBinding implements ViewBinding {
  /**
   * The layout's top view, returned by getRoot; bind casts the passed root to FrameLayout, so a
   * root of any other type fails with ClassCastException.
   */
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final View darkeningView;

  /**
   * Binding for the included navigation layout, built by PdfNavigationBinding.bind on the included
   * view, so that layout's own children are checked while this binding is being made.
   */
  @NonNull
  public final PdfNavigationBinding navigationInclude;

  /**
   * The next and previous page includes are wrapped in different binding classes,
   * LinearRootBinding and SimpleLinearBinding, so each included layout must match its own
   * binding's expected children.
   */
  @NonNull
  public final LinearRootBinding nextButtonInclude;

  @NonNull
  public final SimpleLinearBinding prevButtonInclude;

  /**
   * Found under the id ereader_pdf_progress_bar and also returned by getDownloadProgress; it is a
   * separate view from progressLoading, which uses the id progress_loading.
   */
  @NonNull
  public final AnimatedProgressBar progressBar;

  @NonNull
  public final View loadingView;

  @NonNull
  public final FrameLayout minifiedPlayerContainer;

  @NonNull
  public final CoordinatorLayout coordinatorLayout;

  @NonNull
  public final PDFGLLayoutView pdfView;

  @NonNull
  public final TintedProgressBar progressLoading;

  @NonNull
  public final AppBarBinding toolbarInclude;

  private ActivityEreaderPdfBinding(@NonNull FrameLayout rootView, @NonNull View darkeningView,
      @NonNull PdfNavigationBinding navigationInclude, @NonNull LinearRootBinding nextButtonInclude,
      @NonNull SimpleLinearBinding prevButtonInclude, @NonNull AnimatedProgressBar progressBar,
      @NonNull View loadingView, @NonNull FrameLayout minifiedPlayerContainer,
      @NonNull CoordinatorLayout coordinatorLayout, @NonNull PDFGLLayoutView pdfView,
      @NonNull TintedProgressBar progressLoading, @NonNull AppBarBinding toolbarInclude) {
    this.rootView = rootView;
    this.darkeningView = darkeningView;
    this.navigationInclude = navigationInclude;
    this.nextButtonInclude = nextButtonInclude;
    this.prevButtonInclude = prevButtonInclude;
    this.progressBar = progressBar;
    this.loadingView = loadingView;
    this.minifiedPlayerContainer = minifiedPlayerContainer;
    this.coordinatorLayout = coordinatorLayout;
    this.pdfView = pdfView;
    this.progressLoading = progressLoading;
    this.toolbarInclude = toolbarInclude;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent, so the root gets no layout params from a container and is not
   * attached; the caller must place getRoot() into a hierarchy itself.
   */
  @NonNull
  public static ActivityEreaderPdfBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityEreaderPdfBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with false lets the inflater build layout params from the parent without
    // attaching; attaching is done by hand below, so bind always receives the layout's own root
    // rather than the parent.
    View root = inflater.inflate(R.layout.activity_ereader_pdf, parent, false);
    // When attachToParent is true, parent must be non-null, otherwise addView throws a
    // NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityEreaderPdfBinding bind(@NonNull View rootView) {
    // id is assigned before each lookup, so when a lookup fails and control breaks out of the
    // labeled block it still holds the missing id; the code after the block turns it into a
    // resource name.
    int id;
    missingId: {
      id = R.id.ereader_darkening_view;
      // findChildViewById searches the root's descendants and returns null when no view has the
      // id; the typed results below are cast implicitly, so a view of the wrong class fails with
      // ClassCastException rather than null.
      View darkeningView = ViewBindings.findChildViewById(rootView, id);
      if (darkeningView == null) {
        break missingId;
      }

      id = R.id.ereader_navigation_include;
      View navigationInclude = ViewBindings.findChildViewById(rootView, id);
      if (navigationInclude == null) {
        break missingId;
      }
      // The included layout is bound at once, so a problem inside it throws from
      // PdfNavigationBinding.bind before the remaining ids here are checked.
      PdfNavigationBinding binding_navigationInclude = PdfNavigationBinding.bind(navigationInclude);

      id = R.id.ereader_pdf_nextbutton_include;
      View nextButtonInclude = ViewBindings.findChildViewById(rootView, id);
      if (nextButtonInclude == null) {
        break missingId;
      }
      LinearRootBinding binding_nextButtonInclude = LinearRootBinding.bind(nextButtonInclude);

      id = R.id.ereader_pdf_prevbutton_include;
      View prevButtonInclude = ViewBindings.findChildViewById(rootView, id);
      if (prevButtonInclude == null) {
        break missingId;
      }
      SimpleLinearBinding binding_prevButtonInclude = SimpleLinearBinding.bind(prevButtonInclude);

      id = R.id.ereader_pdf_progress_bar;
      AnimatedProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.loading_view;
      View loadingView = ViewBindings.findChildViewById(rootView, id);
      if (loadingView == null) {
        break missingId;
      }

      id = R.id.minifiedPlayerContainer;
      FrameLayout minifiedPlayerContainer = ViewBindings.findChildViewById(rootView, id);
      if (minifiedPlayerContainer == null) {
        break missingId;
      }

      id = R.id.pdf_coordinatorlayout;
      CoordinatorLayout coordinatorLayout = ViewBindings.findChildViewById(rootView, id);
      if (coordinatorLayout == null) {
        break missingId;
      }

      id = R.id.pdf_view;
      PDFGLLayoutView pdfView = ViewBindings.findChildViewById(rootView, id);
      if (pdfView == null) {
        break missingId;
      }

      id = R.id.progress_loading;
      TintedProgressBar progressLoading = ViewBindings.findChildViewById(rootView, id);
      if (progressLoading == null) {
        break missingId;
      }

      // This layout uses the id toolbarinclude, not toolbar_include as in ActivityFenlatroBinding,
      // so the two layouts cannot share a toolbar id.
      id = R.id.toolbarinclude;
      View toolbarInclude = ViewBindings.findChildViewById(rootView, id);
      if (toolbarInclude == null) {
        break missingId;
      }
      AppBarBinding binding_toolbarInclude = AppBarBinding.bind(toolbarInclude);

      // Reached only when all eleven lookups succeeded; the root cast happens here, after every
      // child has been found.
      return new ActivityEreaderPdfBinding((FrameLayout) rootView, darkeningView,
          binding_navigationInclude, binding_nextButtonInclude, binding_prevButtonInclude,
          progressBar, loadingView, minifiedPlayerContainer, coordinatorLayout, pdfView,
          progressLoading, binding_toolbarInclude);
    }
    // Example: if pdf_view is absent, the nine lookups before it succeed, id equals R.id.pdf_view
    // at the break, and the message ends with that id's full resource name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }

  /**
   * This and the getters below are alternate names for public fields: getNavigation returns
   * navigationInclude, getPreviousPage prevButtonInclude, getNavigationOverlay darkeningView,
   * getDownloadProgress progressBar.
   */
  @NonNull
  public PdfNavigationBinding getNavigation() {
    return navigationInclude;
  }

  @NonNull
  public View getPdfLoadingView() {
    return loadingView;
  }

  @NonNull
  public SimpleLinearBinding getPreviousPage() {
    return prevButtonInclude;
  }

  @NonNull
  public LinearRootBinding getNextPage() {
    return nextButtonInclude;
  }

  @NonNull
  public AppBarBinding getToolbarLayout() {
    return toolbarInclude;
  }

  @NonNull
  public View getNavigationOverlay() {
    return darkeningView;
  }

  @NonNull
  public CoordinatorLayout getPdfCoordinatorlayout() {
    return coordinatorLayout;
  }

  @NonNull
  public AnimatedProgressBar getDownloadProgress() {
    return progressBar;
  }
}
