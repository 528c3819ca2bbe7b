// Stand-in for com.cxense.cxensesdk.model.CustomParameter of the Cxense SDK (io.piano.android:cxense, not served by
// any registry here). Members keep the obfuscated names the code calls.
package com.cxense.cxensesdk.model;

public final class CustomParameter {
    private final String name;
    private final String value;

    public CustomParameter(String name, String value) {
        this.name = name;
        this.value = value;
    }

    /** name */
    public String a() {
        return name;
    }

    /** value */
    public String b() {
        return value;
    }
}
