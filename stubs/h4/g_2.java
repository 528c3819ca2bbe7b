// Stand-in for com.cxense.cxensesdk.CxenseConfiguration of the Cxense SDK (not served by any registry
// here). The code reaches it only through h4.i_2.c(), never by name, so its letter here is chosen.
// Plain: the credentials are not kept, since nothing is sent.
package h4;

public final class g_2 {
    /** credentialsProvider */
    public void i(f_2 credentialsProvider) {
    }
}
