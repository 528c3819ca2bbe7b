/*
 * Binds the offline action widget's content layout: the image, a nested placeholder layout wrapped
 * in its own binding, and the progress bar. bind checks the ids in a fixed order (image,
 * placeholder, progress) and throws a NullPointerException naming the first one it cannot find.
 * The root must be a ConstraintLayout, or the final cast fails.
 */
package app.ui.binding;

import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import at.apa.pdfwlclient.whitelabel.R;

/**
 * Binding for widget_offlineaction_content.xml, the content of the offline action widget:
 * its image, the image placeholder and the download progress.
 */
public final class OfflineActionWidgetBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Child binding of the nested placeholder layout, built by NoImageIncludeBinding.bind from the
   * view found under the placeholder id.
   */
  @NonNull
  public final NoImageIncludeBinding placeholder;

  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final ImageView widgetSudokuImage;

  private OfflineActionWidgetBinding(@NonNull ConstraintLayout rootView,
      @NonNull NoImageIncludeBinding placeholder, @NonNull ProgressBar progressBar,
      @NonNull ImageView widgetSudokuImage) {
    this.rootView = rootView;
    this.placeholder = placeholder;
    this.progressBar = progressBar;
    this.widgetSudokuImage = widgetSudokuImage;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static OfflineActionWidgetBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.widget_sudoku_image;
      ImageView widgetSudokuImage = ViewBindings.findChildViewById(rootView, id);
      if (widgetSudokuImage == null) {
        break missingId;
      }

      id = R.id.widget_offlineaction_placeholder;
      View placeholderView = ViewBindings.findChildViewById(rootView, id);
      if (placeholderView == null) {
        break missingId;
      }
      // The nested bind can throw on its own, naming the placeholder image id instead of an id
      // from this layout.
      NoImageIncludeBinding placeholder = NoImageIncludeBinding.bind(placeholderView);

      id = R.id.widget_offlineaction_progress;
      ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      return new OfflineActionWidgetBinding((ConstraintLayout) rootView, placeholder, progressBar,
          widgetSudokuImage);
    }
    // id is the last value assigned before break. For example, it is widget_offlineaction_progress
    // when the image and placeholder were found but the progress bar was not.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
