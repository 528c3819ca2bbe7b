// Stand-in for the Piano Analytics SDK model that carries properties to store on the tracker (a set of
// s8.h_2 and whether they persist; not served by any registry here), under the obfuscated name s8.b_2.
// Plain: nothing reads it back, so nothing is kept.
package s8;

import java.util.Set;

public final class b_2 {
    public b_2(Set<h_2> properties, boolean persistent) {
    }
}
