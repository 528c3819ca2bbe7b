package app.ui.binding;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

import at.apa.pdfwlclient.whitelabel.R;

/**
 * Binding for no_internet_snack.xml, the offline banner included by the app bar and the
 * search screen. Its root is the banner text itself.
 */
public final class NoInternetSnackBinding implements ViewBinding {
  @NonNull
  private final TextView rootView;

  private NoInternetSnackBinding(@NonNull TextView rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public TextView getRoot() {
    return rootView;
  }

  @NonNull
  public static NoInternetSnackBinding bind(@NonNull View rootView) {
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    return new NoInternetSnackBinding((TextView) rootView);
  }
}
