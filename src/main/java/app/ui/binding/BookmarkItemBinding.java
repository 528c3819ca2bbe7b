/*
 * Binds one bookmark item layout: a FrameLayout root holding a card, four text fields and two
 * icons. Only bind is offered, so the caller passes a view already inflated from the matching
 * layout. bind checks seven ids in order and throws a NullPointerException naming the first one it
 * cannot find; otherwise every field is non-null.
 */
package app.ui.binding;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import at.apa.pdfwlclient.whitelabel.R;

public final class BookmarkItemBinding implements ViewBinding {
  /**
   * Held privately and exposed through getRoot; bind casts the passed view to FrameLayout when
   * building the object.
   */
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final CardView bookmarkCardView;

  @NonNull
  public final TextView bookmarkDate;

  @NonNull
  public final TextView bookmarkHeader;

  @NonNull
  public final TextView bookmarkLead;

  @NonNull
  public final TextView bookmarkMutationName;

  @NonNull
  public final ImageView bookmarkStatusIcon;

  @NonNull
  public final ImageView selectionIcon;

  private BookmarkItemBinding(@NonNull FrameLayout rootView, @NonNull CardView bookmarkCardView,
      @NonNull TextView bookmarkDate, @NonNull TextView bookmarkHeader,
      @NonNull TextView bookmarkLead, @NonNull TextView bookmarkMutationName,
      @NonNull ImageView bookmarkStatusIcon, @NonNull ImageView selectionIcon) {
    this.rootView = rootView;
    this.bookmarkCardView = bookmarkCardView;
    this.bookmarkDate = bookmarkDate;
    this.bookmarkHeader = bookmarkHeader;
    this.bookmarkLead = bookmarkLead;
    this.bookmarkMutationName = bookmarkMutationName;
    this.bookmarkStatusIcon = bookmarkStatusIcon;
    this.selectionIcon = selectionIcon;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static BookmarkItemBinding bind(@NonNull View rootView) {
    // Updated before each lookup so the code after the labeled block knows which id broke out;
    // when all seven views are present the block returns and this value goes unused.
    int id;
    missingId: {
      id = R.id.bookmark_cardview;
      // The search covers rootView's descendants only, never the root itself; a view whose class
      // differs from the declared type fails with ClassCastException.
      CardView bookmarkCardView = ViewBindings.findChildViewById(rootView, id);
      if (bookmarkCardView == null) {
        break missingId;
      }

      id = R.id.bookmark_date;
      TextView bookmarkDate = ViewBindings.findChildViewById(rootView, id);
      if (bookmarkDate == null) {
        break missingId;
      }

      id = R.id.bookmark_header;
      TextView bookmarkHeader = ViewBindings.findChildViewById(rootView, id);
      if (bookmarkHeader == null) {
        break missingId;
      }

      id = R.id.bookmark_lead;
      TextView bookmarkLead = ViewBindings.findChildViewById(rootView, id);
      if (bookmarkLead == null) {
        break missingId;
      }

      id = R.id.bookmark_mutationname;
      TextView bookmarkMutationName = ViewBindings.findChildViewById(rootView, id);
      if (bookmarkMutationName == null) {
        break missingId;
      }

      id = R.id.bookmark_statusicon;
      ImageView bookmarkStatusIcon = ViewBindings.findChildViewById(rootView, id);
      if (bookmarkStatusIcon == null) {
        break missingId;
      }

      // This id follows a different pattern, iv_bookmark_selection, from the other bookmark ids,
      // and the layout must keep exactly this name for the lookup to succeed.
      id = R.id.iv_bookmark_selection;
      ImageView selectionIcon = ViewBindings.findChildViewById(rootView, id);
      if (selectionIcon == null) {
        break missingId;
      }

      return new BookmarkItemBinding((FrameLayout) rootView, bookmarkCardView, bookmarkDate,
          bookmarkHeader, bookmarkLead, bookmarkMutationName, bookmarkStatusIcon, selectionIcon);
    }
    // Example: if bookmark_lead is missing, the card, date and header are found, id is
    // R.id.bookmark_lead at the break, and the exception message carries that id's resource name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
