// Stand-in for io.piano.android.analytics.model.Property (Piano Analytics SDK, not served by any
// registry here), under the obfuscated name s8.h_2: a name and its value.
package s8;

public final class h_2 {
    private final i_2 name;
    private final Object value;

    public h_2(i_2 name, String value) {
        this.name = name;
        this.value = value;
    }

    public h_2(i_2 name, int value) {
        this.name = name;
        this.value = value;
    }

    /** name */
    public i_2 a() {
        return name;
    }

    /** value */
    public Object b() {
        return value;
    }
}
