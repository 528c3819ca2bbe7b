// Stand-in for com.radaee.reader.PDFGLLayoutView of the app-customised Radaee PDF SDK (vendor AAR,
// not served by any registry). A plain View that draws nothing and reports nothing to its listener:
// it keeps the document it is handed, for PDFGetDoc.
package com.radaee.reader;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.View;

import com.radaee.pdf.Document;
import com.radaee.view.ILayoutView;

public class PDFGLLayoutView extends View {
    private Document doc;

    public PDFGLLayoutView(Context context) {
        super(context);
    }

    public PDFGLLayoutView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void PDFOpen(Document doc, ILayoutView.PDFLayoutListener listener) {
        this.doc = doc;
    }

    public void PDFClose() {
        doc = null;
    }

    public Document PDFGetDoc() {
        return doc;
    }

    public void PDFGotoPage(int pageno) {
    }

    public void PDFUpdateCurrPage(String issueId, int pageno) {
    }

    public void vGotoNextPage() {
    }

    public void vGotoPreviousPage() {
    }

    public void zoomOnDoubleClick(float x, float y) {
    }

    public boolean isCurrentlyZoomed() {
        return false;
    }

    public void refreshAfterPageSizeReset(String issueId, int pageno, float factor) {
    }

    public void BundleSavePos(Bundle bundle) {
    }

    public void BundleRestorePos(Bundle bundle) {
    }

    public void onPause() {
    }

    public void onResume() {
    }
}
