/*
 * Holds typed references to a PDF reader navigation view and its two lists, one for pages and one
 * for ressorts. Only bind is offered: there is no inflate method, so callers pass an already
 * inflated navigation view. bind casts the root first and then finds both lists by id, throwing a
 * NullPointerException naming the missing one. The same root object is exposed through getRoot,
 * container and getPdfReaderNavigationView.
 */
package app.ui.binding;

import androidx.annotation.NonNull;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import at.apa.pdfwlclient.pdfreader.pdfreadernavigation.PDFReaderNavigationView;
import at.apa.pdfwlclient.whitelabel.R;

public final class PdfNavigationBinding implements ViewBinding {
    private final PDFReaderNavigationView rootView;

    public final PDFReaderNavigationView container;

    public final RecyclerView pagesRecyclerView;

    public final RecyclerView ressortsRecyclerView;

    /**
     * pagesRecyclerView and ressortsRecyclerView share a type and are positional, so their order
     * in bind decides which list is which.
     */
    private PdfNavigationBinding(PDFReaderNavigationView rootView,
            PDFReaderNavigationView container,
            RecyclerView pagesRecyclerView, RecyclerView ressortsRecyclerView) {
        this.rootView = rootView;
        this.container = container;
        this.pagesRecyclerView = pagesRecyclerView;
        this.ressortsRecyclerView = ressortsRecyclerView;
    }

    @Override
    public PDFReaderNavigationView getRoot() {
        return this.rootView;
    }

    public static PdfNavigationBinding bind(View view) {
        // Cast before any lookup, so a view of another type throws ClassCastException even if both
        // lists are present.
        PDFReaderNavigationView navigationView = (PDFReaderNavigationView) view;
        int id = R.id.pdf_navigation_recyclerview_pages;
        RecyclerView pagesView = (RecyclerView) ViewBindings.findChildViewById(view, id);
        if (pagesView != null) {
            id = R.id.pdf_navigation_recyclerview_ressorts;
            RecyclerView ressortsView = (RecyclerView) ViewBindings.findChildViewById(view, id);
            if (ressortsView != null) {
                return new PdfNavigationBinding(navigationView, navigationView, pagesView, ressortsView);
            }
        }
        throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(id)));
    }

    /**
     * Returns container, which is the same object that getRoot returns.
     */
    @NonNull
    public PDFReaderNavigationView getPdfReaderNavigationView() {
        return container;
    }
}
