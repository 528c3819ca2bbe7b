// Stand-in for the Mapp Intelligence SDK's client (webtrekk.android.sdk.MappIntelligence; Mapp
// Intelligence is not served by any registry here), under the obfuscated name sd.j_2 the code calls.
// Plain: initialises nothing and sends no page or event.
package sd;

import android.content.Context;

import java.util.Map;

public final class j_2 {
    private static final j_2 INSTANCE = new j_2();

    private j_2() {
    }

    /** Companion */
    public static final class f_4 {
        private f_4() {
        }

        /** getInstance */
        public static j_2 a() {
            return INSTANCE;
        }
    }

    /** init(context, configuration) */
    public void a(Context context, k_2 configuration) {
    }

    /** trackCustomEvent(name, params) */
    public void c(String eventName, Map<String, String> params) {
    }

    /** trackCustomPage(name, params) */
    public void d(String pageName, Map<String, String> params) {
    }
}
