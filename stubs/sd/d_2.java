// Stand-in for the Mapp Intelligence SDK's Logger (webtrekk.android.sdk.Logger; not served by any
// registry here), under the obfuscated name sd.d_2; only its Level enum (sd.d_2.a_2) is used.
package sd;

public final class d_2 {
    private d_2() {
    }

    public enum a_2 {
        BASIC
    }
}
