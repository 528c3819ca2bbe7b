// Stand-in for com.cxense.cxensesdk.CxenseSdk of the Cxense SDK (io.piano.android:cxense, not served by
// any registry here), under the obfuscated name h4.i_2 the code calls. Plain: events are dropped, so
// nothing is ever dispatched and the dispatch callback is never called.
package h4;

import com.cxense.cxensesdk.model.EventStatus;
import com.cxense.cxensesdk.model.Event;

import java.util.List;

public final class i_2 {
    private static final i_2 INSTANCE = new i_2();

    private final g_2 configuration = new g_2();

    private i_2() {
    }

    /** DispatchEventsCallback */
    public interface c {
        void a(List<EventStatus> statuses);
    }

    /** Companion */
    public static final class l {
        private l() {
        }

        /** getInstance */
        public static i_2 a() {
            return INSTANCE;
        }
    }

    /** configuration */
    public g_2 c() {
        return configuration;
    }

    /** pushEvents */
    public void e(Event event) {
    }

    /** setDispatchEventsCallback */
    public void f(c callback) {
    }

    /** trackActiveTime(eventId) */
    public void h(String eventId) {
    }
}
