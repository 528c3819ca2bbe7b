// Stand-in for the Mapp Intelligence SDK's configuration (webtrekk.android.sdk.WebtrekkConfiguration and
// its Builder; not served by any registry here), under the obfuscated names sd.k_2 / sd.k_2.a_2.
// Plain: nothing set on the builder is kept, since the configuration is never read.
package sd;

import java.util.List;

public final class k_2 {
    private k_2() {
    }

    public static final class a_2 {
        public a_2(List<String> trackIds, String trackDomain) {
        }

        /** logLevel */
        public a_2 d(d_2.a_2 level) {
            return this;
        }

        public a_2 c(boolean enabled, int value) {
            return this;
        }

        public a_2 b() {
            return this;
        }

        /** build */
        public k_2 a() {
            return new k_2();
        }
    }
}
