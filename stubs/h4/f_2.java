// Stand-in for com.cxense.cxensesdk.CredentialsProvider of the Cxense SDK (not served by any registry
// here), under the obfuscated name h4.f_2 the code implements.
package h4;

public interface f_2 {
    String a();

    /** user name */
    String b();

    String getApiKey();
}
