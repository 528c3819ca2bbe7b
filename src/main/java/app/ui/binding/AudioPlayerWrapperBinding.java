/*
 * Wraps a fragment_audioplayer_expanded_wrapper view tree, whose FrameLayout root holds a
 * FragmentContainerView, and gives typed access to both. inflate builds the tree and hands its
 * root to bind. bind can also be called on a root that already exists, and it throws a
 * NullPointerException naming the resource when the container child is absent.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentContainerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import at.apa.pdfwlclient.whitelabel.R;

public final class AudioPlayerWrapperBinding implements ViewBinding {
  @NonNull private final FrameLayout rootView;

  @NonNull public final FragmentContainerView fragmentContainer;

  private AudioPlayerWrapperBinding(
      @NonNull FrameLayout rootView, @NonNull FragmentContainerView fragmentContainer) {
    this.rootView = rootView;
    this.fragmentContainer = fragmentContainer;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static AudioPlayerWrapperBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The layout is inflated with attachToParent false, so the inflater returns the layout root
    // and not the parent, and attaching is done by hand below. Passing true with a null parent
    // makes addView run on null and throw a NullPointerException.
    View root = inflater.inflate(R.layout.fragment_audioplayer_expanded_wrapper, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AudioPlayerWrapperBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.fragmentContainer;
      FragmentContainerView fragmentContainer = ViewBindings.findChildViewById(rootView, id);
      if (fragmentContainer == null) {
        break missingId;
      }

      return new AudioPlayerWrapperBinding((FrameLayout) rootView, fragmentContainer);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
