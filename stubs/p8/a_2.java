// Stand-in for io.piano.android.analytics.Configuration and its Builder (Piano Analytics SDK, not served
// by any registry here), under the obfuscated names p8.a_2 / p8.a_2.a_3. Plain: nothing is kept, since
// the configuration is never read.
package p8;

public final class a_2 {
    private a_2() {
    }

    public static final class a_3 {
        public a_3(String collectDomain, int site) {
        }

        /** build */
        public a_2 a() {
            return new a_2();
        }
    }
}
