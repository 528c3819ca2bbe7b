// Stand-in for com.radaee.view.ILayoutView of the app-customised Radaee PDF SDK (vendor AAR, not
// served by any registry): the listener a PDF view reports to, and the rendered page handle.
package com.radaee.view;

import android.graphics.Canvas;

import com.radaee.pdf.Page;

public interface ILayoutView {
    interface IVPage {
        int GetPageNo();
    }

    interface PDFLayoutListener {
        void OnPDFPageModified(int pageno);

        void OnPDFPageChanged(int pageno);

        void OnPDFPageChanged(int pagenoLeft, int pagenoRight);

        void OnPDFAnnotTapped(int pageno, Page.Annotation annot);

        void OnPDFBlankTapped(int pageno);

        void OnPDFBlankTapped(int pageno, int[] pageNumbers, float x, float y, int width, int height, String annotationURI);

        void OnPDFSelectEnd(String text);

        void OnPDFOpenURI(String uri);

        void OnPDFOpenJS(String js);

        void OnPDFOpenMovie(String path);

        void OnPDFOpenSound(int[] paras, String path);

        void OnPDFOpenAttachment(String path);

        void OnPDFOpenRendition(String path);

        void OnPDFOpen3D(String path);

        void OnPDFZoomStart();

        void OnPDFZoomEnd();

        boolean OnPDFDoubleTapped(int pageno, float x, float y);

        void OnPDFLongPressed(int pageno, float x, float y);

        void OnPDFSearchFinished(boolean found);

        void OnPDFPageDisplayed(Canvas canvas, IVPage vpage);

        void OnPDFPageRendered(IVPage vpage);

        void drawAddonsOnPdf(Canvas canvas, int[] pageNumbers, float x, float y, int wPdfLeft, int hPdfLeft, int wPdfRight, int hPdfRight);

        void drawBlocksOnPdf(Canvas canvas, int[] pageNumbers, float x, float y, int wPdfLeft, int hPdfLeft, int wPdfRight, int hPdfRight);

        /** The app's layout callbacks: the view asks them how to lay out the pages. */
        boolean isPortraitMode();

        boolean isWidthOptimized();
    }
}
