// Stand-in for com.radaee.pdf.Global of the Radaee PDF SDK (vendor AAR, not served by any registry).
// No licence key exists here, so Init never activates the licence: licenceActive stays false and the
// reader shows its licence message, as its code says.
package com.radaee.pdf;

import android.content.Context;

public class Global {
    public static boolean licenceActive = false;

    /** Would check the licence key and set up the native renderer; here the licence stays inactive. */
    public static boolean Init(Context context, String licenceKey, int backgroundColor, boolean debug) {
        return licenceActive;
    }

    /** Would delete the renderer's temporary files; the stand-in makes none. */
    public static void RemoveTmp() {
    }
}
