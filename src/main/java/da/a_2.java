package da;

import java.util.concurrent.atomic.AtomicInteger;

import ma.e_2;

import u9.n_2;

/**
 * Base for the concat-map observers. The AtomicInteger value counts drain requests, so only one
 * thread runs f() at a time.
 */
public abstract class a_2 extends AtomicInteger implements n_2, v9.b_2 {

    final ia.d_2 h;
    final ia.b_2 f;
    final int g;
    ma.d_2 i;

    v9.b_2 j;
    // set once disposed
    volatile boolean l;

    // set once the upstream has terminated
    volatile boolean k;

    public a_2(
             int prefetch, ia.d_2 errorMode) {
        this.h = errorMode;
        this.f = new ia.b_2();
        this.g = prefetch;
    }

    @Override
    public final void a(v9.b_2 d) {
        if (y9.b_2.j(this.j, d)) {
            this.j = d;
            if (d instanceof ma.a_2) {
                ma.b_2 qd = (ma.a_2) d;

                // queue fusion: 7 requests any mode, 1 is synchronous, 2 asynchronous
                int fusionMode = qd.d(7);
                // In synchronous fusion the queue already holds every item, so upstream counts as
                // done. A single drain after g() empties it.
                if (fusionMode == 1) {
                    i = qd;
                    k = true;

                    g();

                    f();
                    return;
                }

                if (fusionMode == 2) {
                    i = qd;

                    g();
                    return;
                }
            }

            i = new e_2(g);

            g();
        }
    }

    // hands this observer to the downstream
    abstract void g();

    @Override
    public final void dispose() {
        l = true;
        j.dispose();
        e();

        f.d();

        // If no drain is running, clean up here. The counter stays non-zero, so later f() calls
        // return at once.
        if (getAndIncrement() == 0) {
            i.clear();
            d();
        }
    }

    // disposes the running inner source
    abstract void e();

    @Override
    public final boolean isDisposed() {
        return l;
    }

    // drops the pending inner result
    abstract void d();

    @Override
    public final void onComplete() {
        k = true;
        f();
    }

    @Override
    public final void onError(Throwable t) {
        if (f.c(t)) {
            if (h == ia.d_2.IMMEDIATE) {
                e();
            }
            k = true;
            f();
        }
    }

    // drain loop
    abstract void f();

    @Override
    public final void onNext(Object t) {
        // A null value queues nothing but still triggers a drain.
        if (t != null) {
            i.offer(t);
        }
        f();
    }
}
