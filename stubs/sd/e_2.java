// Stand-in for the Mapp Intelligence SDK's ParamType enum (webtrekk.android.sdk.ParamType; not served by
// any registry here), under the obfuscated name sd.e_2. b() gives the parameter prefix the SDK defines.
package sd;

public enum e_2 {
    PAGE_PARAM("cp"),
    PAGE_CATEGORY("cg"),
    EVENT_PARAM("ck");

    private final String value;

    e_2(String value) {
        this.value = value;
    }

    /** value */
    public String b() {
        return value;
    }
}
