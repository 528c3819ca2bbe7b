// Stand-in for the Piano Analytics SDK's custom-property storage (not served by any registry here),
// reached only through p8.r_2.d(), never by name, so its letter here is chosen. Plain: nothing is kept,
// since no event is sent.
package p8;

import s8.b_2;
import s8.i_2;

public final class d_2 {
    /** add */
    public void a(b_2 properties) {
    }

    /** delete */
    public void b(i_2 name) {
    }
}
