// Stand-in for com.radaee.util.RadaeePluginCallback of the Radaee PDF SDK (vendor AAR, not served by
// any registry): the SDK's shared reader-event callback. No plugin listens here, so the calls do nothing.
package com.radaee.util;

import com.radaee.pdf.Page;

public class RadaeePluginCallback {
    private static final RadaeePluginCallback INSTANCE = new RadaeePluginCallback();

    public static RadaeePluginCallback getInstance() {
        return INSTANCE;
    }

    public void willShowReader() {
    }

    public void didShowReader() {
    }

    public void willCloseReader() {
    }

    public void didCloseReader() {
    }

    public void onBlankTapped(int pageno) {
    }

    public void onDoubleTapped(int pageno, float x, float y) {
    }

    public void onLongPressed(int pageno, float x, float y) {
    }

    public void onAnnotTapped(Page.Annotation annot) {
    }
}
