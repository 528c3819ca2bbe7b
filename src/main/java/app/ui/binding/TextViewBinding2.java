/*
 * bind casts the given view to TextView and stores that one object in both rootView and text, so
 * getRoot() and text always refer to the same view.
 */
package app.ui.binding;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

/**
 * A view binding whose only view is the root TextView of its layout.
 */
public final class TextViewBinding2 implements ViewBinding {
  @NonNull
  private final TextView rootView;

  @NonNull
  public final TextView text;

  private TextViewBinding2(@NonNull TextView rootView, @NonNull TextView text) {
    this.rootView = rootView;
    this.text = text;
  }

  @Override
  @NonNull
  public TextView getRoot() {
    return rootView;
  }

  @NonNull
  public static TextViewBinding2 bind(@NonNull View rootView) {
    // @NonNull is not enforced at runtime, so this explicit test makes a null argument fail with a
    // named exception.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }
    // Throws ClassCastException if the view is not a TextView.
    TextView text = (TextView) rootView;
    return new TextViewBinding2((TextView) rootView, text);
  }
}
