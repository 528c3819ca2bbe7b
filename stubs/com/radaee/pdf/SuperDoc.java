// Stand-in for com.radaee.pdf.SuperDoc, the app-customised Radaee PDF SDK document that joins one
// PDF file per page into one document (vendor AAR, not served by any registry). It renders nothing:
// it keeps the page list it is given and reports the page sizes and paths from it.
package com.radaee.pdf;

import java.io.File;

public class SuperDoc extends Document {
    /** Inserted before ".pdf" in the file name of a double page's own PDF. The SDK's value is not
     *  known here; the stand-in backend names its double-page files with this one. */
    public static final String DOUBLEPAGE_APPENDIX = "_double";

    public static class PageInfo {
        public int width;
        public int height;
    }

    public static class DocInfo {
        public String m_path;
        public int m_pstart;
        public PageInfo[] m_pages;
        public String cachePath;
        public String thumbnailPath;
        public String issueId;
        public int widthThumbnail;
        public int heightThumbnail;
        public boolean isDoublePage;
        public boolean isPreviewThumbnail;
    }

    private final DocInfo[] docs;

    /** The second argument's meaning is not known from the code; it is kept unused. */
    public SuperDoc(DocInfo[] docs, boolean unused) {
        this.docs = docs;
    }

    private DocInfo doc(int pageno) {
        return pageno >= 0 && pageno < docs.length ? docs[pageno] : null;
    }

    @Override
    public float GetPageWidth(int pageno) {
        DocInfo d = doc(pageno);
        return d == null || d.m_pages == null || d.m_pages.length == 0 ? 0 : d.m_pages[0].width;
    }

    @Override
    public float GetPageHeight(int pageno) {
        DocInfo d = doc(pageno);
        return d == null || d.m_pages == null || d.m_pages.length == 0 ? 0 : d.m_pages[0].height;
    }

    public String getPDFPath(int pageno) {
        DocInfo d = doc(pageno);
        return d == null ? null : d.m_path;
    }

    public boolean isPreviewThumbnail(int pageno) {
        DocInfo d = doc(pageno);
        return d != null && d.isPreviewThumbnail;
    }

    /** Shows the page's PDF instead of its preview thumbnail once the PDF file exists. */
    public boolean replaceThumbnailWithPdf(String issueId, int pageno) {
        DocInfo d = doc(pageno);
        if (d == null || !d.isPreviewThumbnail || d.m_path == null || !new File(d.m_path).isFile()) {
            return false;
        }
        d.isPreviewThumbnail = false;
        return true;
    }

    /** Sets the page size of the pages from fromPage up to (not including) toPage. */
    public void updateWidthAndHeightForSubIssue(String issueId, int fromPage, int toPage, int width, int height) {
        for (int i = Math.max(fromPage, 0); i < toPage && i < docs.length; i++) {
            DocInfo d = docs[i];
            if (d != null && d.m_pages != null) {
                for (PageInfo p : d.m_pages) {
                    p.width = width;
                    p.height = height;
                }
            }
        }
    }
}
