// Stand-in for io.piano.android.analytics.EventProcessorCallback (Piano Analytics SDK, not served by any
// registry here). The code passes it as a lambda to p8.r_2.h and never names it, so its letter here is chosen.
package p8;

import java.util.List;

import s8.c;

public interface g_2 {
    void a(List<c> events);
}
