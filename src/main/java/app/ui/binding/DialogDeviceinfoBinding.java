/*
 * Gives typed access to the device info dialog layout: a ConstraintLayout root with seven
 * TextViews and a Toolbar. inflate builds the tree, and bind collects all eight children by id in
 * the same order the constructor takes them, throwing for the first one that is absent.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import at.apa.pdfwlclient.whitelabel.R;

public final class DialogDeviceinfoBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView clientVersion;

  @NonNull
  public final TextView deviceType;

  @NonNull
  public final TextView deviceId;

  @NonNull
  public final TextView fileSize;

  @NonNull
  public final TextView gitRevision;

  @NonNull
  public final TextView region;

  @NonNull
  public final TextView version;

  /**
   * This is the androidx.appcompat Toolbar, so the view under R.id.toolbar in the layout must be
   * that class or a subclass.
   */
  @NonNull
  public final Toolbar toolbar;

  private DialogDeviceinfoBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView clientVersion, @NonNull TextView deviceType, @NonNull TextView deviceId,
      @NonNull TextView fileSize, @NonNull TextView gitRevision, @NonNull TextView region,
      @NonNull TextView version, @NonNull Toolbar toolbar) {
    this.rootView = rootView;
    this.clientVersion = clientVersion;
    this.deviceType = deviceType;
    this.deviceId = deviceId;
    this.fileSize = fileSize;
    this.gitRevision = gitRevision;
    this.region = region;
    this.version = version;
    this.toolbar = toolbar;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogDeviceinfoBinding inflate(@NonNull LayoutInflater inflater) {
    // Convenience overload with no parent and no attachment.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogDeviceinfoBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attachToRoot false keeps root as the layout's own root, which bind expects,
    // while parent can still supply layout params. If attachToParent is true, parent must not be
    // null.
    View root = inflater.inflate(R.layout.dialog_deviceinfo, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogDeviceinfoBinding bind(@NonNull View rootView) {
    // Leaves the block with id set to the first view that was not found.
    int id;
    missingId: {
      id = R.id.text_clientversion;
      // findChildViewById is generic, so assigning its result casts it. A view with this id but of
      // another type throws ClassCastException here rather than being reported as missing.
      TextView clientVersion = ViewBindings.findChildViewById(rootView, id);
      if (clientVersion == null) {
        break missingId;
      }

      id = R.id.text_deviceType;
      TextView deviceType = ViewBindings.findChildViewById(rootView, id);
      if (deviceType == null) {
        break missingId;
      }

      id = R.id.text_deviceid;
      TextView deviceId = ViewBindings.findChildViewById(rootView, id);
      if (deviceId == null) {
        break missingId;
      }

      id = R.id.text_filesize;
      TextView fileSize = ViewBindings.findChildViewById(rootView, id);
      if (fileSize == null) {
        break missingId;
      }

      id = R.id.text_gitrevision;
      TextView gitRevision = ViewBindings.findChildViewById(rootView, id);
      if (gitRevision == null) {
        break missingId;
      }

      id = R.id.text_region;
      TextView region = ViewBindings.findChildViewById(rootView, id);
      if (region == null) {
        break missingId;
      }

      id = R.id.text_version;
      TextView version = ViewBindings.findChildViewById(rootView, id);
      if (version == null) {
        break missingId;
      }

      // This is the last lookup; reaching it means all seven text views were found.
      id = R.id.toolbar;
      Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      // Arguments must follow the private constructor's order exactly, because most share the
      // TextView type and a swap would compile yet bind the wrong views.
      return new DialogDeviceinfoBinding((ConstraintLayout) rootView, clientVersion, deviceType,
          deviceId, fileSize, gitRevision, region, version, toolbar);
    }
    // For example, if text_region is absent, the five earlier lookups succeed, id holds
    // R.id.text_region, and the message names that resource.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
