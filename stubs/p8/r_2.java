// Stand-in for io.piano.android.analytics.PianoAnalytics (Piano Analytics SDK, not served by any
// registry here), under the obfuscated name p8.r_2 the code calls. Plain: events are dropped, so no
// event is ever processed and the processed-events callback is never called; no user is set.
package p8;

import android.content.Context;

import s8.c;

public final class r_2 {
    private static final r_2 INSTANCE = new r_2();

    private final d_2 customProperties = new d_2();

    private r_2() {
    }

    /** Companion */
    public static final class o {
        private o() {
        }

        /** getInstance */
        public static r_2 a() {
            return INSTANCE;
        }

        /** init(context, configuration) */
        public static void c(Context context, a_2 configuration) {
        }
    }

    /** customPropertiesStorage */
    public d_2 d() {
        return customProperties;
    }

    /** the current user's id; none is set here */
    public String e() {
        return null;
    }

    /** sendEvents */
    public void f(c event) {
    }

    /** sets the callback for processed events */
    public void h(g_2 callback) {
    }
}
