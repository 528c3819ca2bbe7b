/*
 * Binds a debug info layout for one sub-issue: a LinearLayout root holding twelve TextViews for
 * its ID, name, XML path, date, mutation shortcut, header and element counts. inflate builds the
 * tree from debuginfoscreen_subissue and passes its root to bind. bind finds the TextViews by ID
 * in a fixed order and throws on the first one it cannot find. The two getters at the end return
 * the header and the issue date views.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import at.apa.pdfwlclient.whitelabel.R;

public final class SubIssueBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * Every TextView field is non-null: bind either finds all twelve or throws, so no partly bound
   * instance can exist.
   */
  @NonNull
  public final TextView addonsCount;

  @NonNull
  public final TextView articleCount;

  @NonNull
  public final TextView blockCount;

  @NonNull
  public final TextView issueId;

  @NonNull
  public final TextView issueName;

  @NonNull
  public final TextView issueXmlPath;

  @NonNull
  public final TextView issuedate;

  @NonNull
  public final TextView mutationShortcut;

  @NonNull
  public final TextView pageCount;

  @NonNull
  public final TextView ressortCount;

  @NonNull
  public final TextView sectionCount;

  @NonNull
  public final TextView subsissueHeader;

  /**
   * Private, so instances come only from bind once all twelve lookups and the root cast have
   * succeeded.
   */
  private SubIssueBinding(@NonNull LinearLayout rootView, @NonNull TextView addonsCount,
      @NonNull TextView articleCount, @NonNull TextView blockCount, @NonNull TextView issueId,
      @NonNull TextView issueName, @NonNull TextView issueXmlPath, @NonNull TextView issuedate,
      @NonNull TextView mutationShortcut, @NonNull TextView pageCount,
      @NonNull TextView ressortCount, @NonNull TextView sectionCount,
      @NonNull TextView subsissueHeader) {
    this.rootView = rootView;
    this.addonsCount = addonsCount;
    this.articleCount = articleCount;
    this.blockCount = blockCount;
    this.issueId = issueId;
    this.issueName = issueName;
    this.issueXmlPath = issueXmlPath;
    this.issuedate = issuedate;
    this.mutationShortcut = mutationShortcut;
    this.pageCount = pageCount;
    this.ressortCount = ressortCount;
    this.sectionCount = sectionCount;
    this.subsissueHeader = subsissueHeader;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SubIssueBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates without attaching so the returned view is the LinearLayout root and not the parent.
    // The parent must be non-null when attachToParent is true, because addView is then called on
    // it.
    View root = inflater.inflate(R.layout.debuginfoscreen_subissue, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SubIssueBinding bind(@NonNull View rootView) {
    int id;
    // Example: if subissue_addonscount and subissue_articlecount are found but subissue_blockcount
    // is not, id holds R.id.subissue_blockcount when its check breaks out. The exception then
    // names that view, and the nine lookups after it are skipped.
    missingId: {
      id = R.id.subissue_addonscount;
      TextView addonsCount = ViewBindings.findChildViewById(rootView, id);
      if (addonsCount == null) {
        break missingId;
      }

      id = R.id.subissue_articlecount;
      TextView articleCount = ViewBindings.findChildViewById(rootView, id);
      if (articleCount == null) {
        break missingId;
      }

      id = R.id.subissue_blockcount;
      TextView blockCount = ViewBindings.findChildViewById(rootView, id);
      if (blockCount == null) {
        break missingId;
      }

      id = R.id.subissue_issueId;
      TextView issueId = ViewBindings.findChildViewById(rootView, id);
      if (issueId == null) {
        break missingId;
      }

      id = R.id.subissue_issueName;
      TextView issueName = ViewBindings.findChildViewById(rootView, id);
      if (issueName == null) {
        break missingId;
      }

      id = R.id.subissue_issueXmlPath;
      TextView issueXmlPath = ViewBindings.findChildViewById(rootView, id);
      if (issueXmlPath == null) {
        break missingId;
      }

      id = R.id.subissue_issuedate;
      TextView issuedate = ViewBindings.findChildViewById(rootView, id);
      if (issuedate == null) {
        break missingId;
      }

      id = R.id.subissue_mutationshortcut;
      TextView mutationShortcut = ViewBindings.findChildViewById(rootView, id);
      if (mutationShortcut == null) {
        break missingId;
      }

      id = R.id.subissue_pagecount;
      TextView pageCount = ViewBindings.findChildViewById(rootView, id);
      if (pageCount == null) {
        break missingId;
      }

      id = R.id.subissue_ressortcount;
      TextView ressortCount = ViewBindings.findChildViewById(rootView, id);
      if (ressortCount == null) {
        break missingId;
      }

      id = R.id.subissue_sectioncount;
      TextView sectionCount = ViewBindings.findChildViewById(rootView, id);
      if (sectionCount == null) {
        break missingId;
      }

      id = R.id.subsissue_header;
      TextView subsissueHeader = ViewBindings.findChildViewById(rootView, id);
      if (subsissueHeader == null) {
        break missingId;
      }

      // The cast throws ClassCastException unless the root is a LinearLayout.
      return new SubIssueBinding((LinearLayout) rootView, addonsCount, articleCount, blockCount,
          issueId, issueName, issueXmlPath, issuedate, mutationShortcut, pageCount, ressortCount,
          sectionCount, subsissueHeader);
    }
    // Only reached through a break, when id holds the first missing view's ID. getResourceName
    // turns that ID into a readable package:type/entry name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }

  /**
   * Returns the same object as the public subsissueHeader field; it is an accessor only and adds
   * no check.
   */
  @NonNull
  public TextView getHeader() {
    return subsissueHeader;
  }

  /**
   * Returns the same object as the public issuedate field.
   */
  @NonNull
  public TextView getIssueDate() {
    return issuedate;
  }
}
