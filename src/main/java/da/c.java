package da;

import java.util.Objects;
import java.util.concurrent.atomic.AtomicReference;

import u9.i_2;
import u9.l_2;
import u9.n_2;
import u9.r_2;
import u9.t_2;

import app.functional.f_2;

/**
 * Maps each upstream item through g to a SingleSource and subscribes to these one at a time, in
 * order.
 */
public final class c extends i_2 {

    final l_2 f;

    final f_2 g;

    final ia.d_2 h;

    final int i;

    public c(l_2 source, f_2 mapper, ia.d_2 errorMode, int prefetch) {
        this.f = source;
        this.g = mapper;
        this.h = errorMode;
        this.i = prefetch;
    }

    @Override
    protected void R(n_2 s) {
        // Sources accepted by d_2.b are mapped directly and never subscribed to here.
        if (!d_2.b(f, g, s)) {
            f.b(new a_2(s, g, i, h));
        }
    }

    static final class a_2 extends da.a_2 {

        final n_2 m;

        final f_2 n;

        final a_3 o;

        // 0: idle, 1: inner source running, 2: inner value ready
        volatile int q;

        Object p;

        a_2(n_2 actual,
                                  f_2 mapper, int prefetch,
                                  ia.d_2 errorMode) {
            super(prefetch, errorMode);
            this.m = actual;
            this.n = mapper;
            this.o = new a_3(this);
        }

        @Override
        void g() {
            m.a(this);
        }

        @Override
        void d() {
            p = null;
        }

        @Override
        void e() {
            o.b();
        }

        @Override
        void f() {
            if (getAndIncrement() != 0) {
                return;
            }

            final n_2 actual = this.m;
            final ia.d_2 errorMode = this.h;
            final ma.d_2 queue = this.i;
            final ia.b_2 errors = this.f;

            int missed = 1;

            for (;;) {

                if (l) {
                    queue.clear();
                    p = null;
                } else {
                    int state = this.q;

                    // IMMEDIATE stops on any recorded error. BOUNDARY waits until no inner source
                    // is running.
                    if (errors.get() != null && (errorMode == ia.d_2.IMMEDIATE
                            || (errorMode == ia.d_2.BOUNDARY && state == 0))) {
                        queue.clear();
                        p = null;
                        errors.e( actual);
                        return;
                    }

                    if (state == 0) {
                        // k is read before polling, so an empty poll after a true k means no more
                        // items will arrive.
                        boolean d = k;
                        Object v;

                        try {
                            v = queue.poll();
                        } catch (Throwable ex) {
                            w9.a_2.b(ex);
                            l = true;
                            j.dispose();
                            errors.c(ex);
                            errors.e( actual);
                            return;
                        }

                        boolean empty = v == null;

                        if (d && empty) {
                            errors.e( actual);
                            return;
                        }

                        if (!empty) {
                            t_2 ms;

                            // A null mapper result throws inside this try and ends the stream like
                            // a mapper failure.
                            try {
                                Object mapped = n.apply(v);
                                Objects.requireNonNull(mapped, "The mapper returned a null SingleSource");
                                ms = ( t_2) mapped;
                            } catch (Throwable ex) {
                                w9.a_2.b(ex);
                                j.dispose();
                                queue.clear();
                                errors.c(ex);
                                errors.e( actual);
                                return;
                            }

                            // Set before subscribing, because the inner source may signal
                            // synchronously inside ms.a(o).
                            this.q = 1;

                            ms.a(o);
                        }
                    } else if (state == 2) {
                        Object w = p;
                        p = null;
                        actual.onNext(w);
                        this.q = 0;
                        // Skips the missed decrement so the next queued item is polled right away.
                        continue;
                    }
                }

                missed = addAndGet(-missed);
                if (missed == 0) {
                    break;
                }
            }
        }

        void h(Throwable ex) {
            if (f.c(ex)) {
                // Under END the upstream keeps running, and the error is only reported once the
                // queue is drained and upstream is done.
                if (h != ia.d_2.END) {
                    j.dispose();
                }

                q = 0;
                f();
            }
        }

        void i(Object value) {
            // p is written before the volatile q, so a drain that reads q == 2 also sees p.
            p = value;
            q = 2;
            f();
        }

        /**
         * Reused for every inner source, since at most one runs at a time.
         */
        static final class a_3 extends AtomicReference implements r_2 {

            final a_2 f;

            a_3(a_2 parent) {
                this.f = parent;
            }

            @Override
            public void a(v9.b_2 d) {
                y9.b_2.f(this, d);
            }

            void b() {
                y9.b_2.d(this);
            }

            @Override
            public void onError(Throwable e) {
                f.h(e);
            }

            @Override
            public void onSuccess(Object value) {
                f.i(value);
            }
        }
    }
}
