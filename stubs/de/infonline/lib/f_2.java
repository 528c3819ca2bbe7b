// Stand-in for the INFOnline audience-measurement SDK's session entry point, which the code calls under
// its obfuscated name de.infonline.lib.f_2 (the SDK is not served by any registry). Plain: starts no
// session and sends nothing.
package de.infonline.lib;

import android.app.Application;

public class f_2 {
    public static void z(Application application) {
    }
}
