// Stand-in for a Mapp Intelligence SDK file facade in webtrekk.android.sdk (not served by any registry
// here), under the obfuscated name ge.e_2 that the in-tree copy of its MappIntelligenceListener calls:
// b(alias) sets the alias, c(flag) a boolean setting. Plain: nothing is kept, since nothing is sent.
package ge;

public final class e_2 {
    private e_2() {
    }

    public static void b(String alias) {
    }

    public static void c(boolean flag) {
    }
}
