// Stand-in for com.cxense.cxensesdk.model.ExternalUserId of the Cxense SDK (io.piano.android:cxense, not served by
// any registry here). Members keep the obfuscated names the code calls.
package com.cxense.cxensesdk.model;

public final class ExternalUserId {
    public ExternalUserId(String userType, String userId) {
    }
}
