// Stand-in for io.piano.android.analytics.model.Event and its Builder (Piano Analytics SDK, not served
// by any registry here), under the obfuscated names s8.c / s8.c.a_2: an event name and its properties.
package s8;

import java.util.ArrayList;
import java.util.List;

public final class c {
    private final String name;
    private final List<h_2> properties;

    private c(String name, List<h_2> properties) {
        this.name = name;
        this.properties = properties;
    }

    /** name */
    public String a() {
        return name;
    }

    /** properties */
    public List<h_2> b() {
        return properties;
    }

    public static final class a_2 {
        private final String name;
        private final List<h_2> properties = new ArrayList<>();

        public a_2(String name) {
            this.name = name;
        }

        /** properties */
        public a_2 b(List<h_2> properties) {
            this.properties.addAll(properties);
            return this;
        }

        /** build */
        public c a() {
            return new c(name, new ArrayList<>(properties));
        }
    }
}
