// Stand-in for io.piano.android.analytics.model.PropertyName (Piano Analytics SDK, not served by any
// registry here), under the obfuscated name s8.i_2.
package s8;

public final class i_2 {
    private final String key;

    public i_2(String key) {
        this.key = key;
    }

    @Override
    public String toString() {
        return key;
    }
}
