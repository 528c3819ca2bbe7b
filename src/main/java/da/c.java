/*
 * Maps each item of an ObservableSource to a SingleSource and emits the results in upstream order,
 * running at most one inner Single at a time. A Supplier source takes the d_2.b shortcut.
 * Otherwise the inner a_2 buffers upstream items, and its drain maps one item, subscribes the
 * reused a_3 and waits. a_3 stores the success value or error and re-enters the drain. Every
 * Single ends in a value or an error, so each item yields one output unless an error ends the
 * stream.
 */
package da;

import java.util.Objects;
import java.util.concurrent.atomic.AtomicReference;

import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.ObservableSource;
import io.reactivex.rxjava3.core.Observer;
import io.reactivex.rxjava3.core.SingleObserver;
import io.reactivex.rxjava3.core.SingleSource;

import io.reactivex.rxjava3.functions.Function;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.exceptions.Exceptions;
import io.reactivex.rxjava3.internal.disposables.DisposableHelper;
import io.reactivex.rxjava3.internal.util.AtomicThrowable;
import io.reactivex.rxjava3.internal.util.ErrorMode;
import io.reactivex.rxjava3.operators.SimpleQueue;

public final class c extends Observable {

    final ObservableSource f;

    final Function g;

    final ErrorMode h;

    final int i;

    public c(ObservableSource source, Function mapper, ErrorMode errorMode, int prefetch) {
        this.f = source;
        this.g = mapper;
        this.h = errorMode;
        this.i = prefetch;
    }

    @Override
    protected void subscribeActual(Observer s) {
        // d_2.b returns true when it has already handled s, in which case the source itself is
        // never subscribed.
        if (!d_2.b(f, g, s)) {
            // prefetch i is passed before error mode h, matching the constructor.
            f.subscribe(new a_2(s, g, i, h));
        }
    }

    static final class a_2 extends da.a_2 {

        final Observer m;

        final Function n;

        /**
         * A single inner observer is shared by every SingleSource because only one is active at a
         * time.
         */
        final a_3 o;

        // 0: idle, 1: inner source running, 2: inner value ready
        volatile int q;

        /**
         * Holds the last success value; it is assigned before q becomes 2, so the volatile write
         * publishes it to the drain.
         */
        Object p;

        a_2(Observer actual,
                                  Function mapper, int prefetch,
                                  ErrorMode errorMode) {
            super(prefetch, errorMode);
            this.m = actual;
            this.n = mapper;
            this.o = new a_3(this);
        }

        @Override
        void g() {
            m.onSubscribe(this);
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
            // Serialises draining through the counter: calls made while a drain is active only
            // raise it, and the active loop repeats until addAndGet(-missed) reaches zero.
            // Example: two signals during one pass raise it from 1 to 3, and subtracting 1 leaves
            // 2, so the loop runs again and then subtracts 2.
            if (getAndIncrement() != 0) {
                return;
            }

            final Observer actual = this.m;
            final ErrorMode errorMode = this.h;
            final SimpleQueue queue = this.i;
            final AtomicThrowable errors = this.f;

            int missed = 1;

            for (;;) {

                // Once disposed, each pass discards queued items and any pending value.
                if (l) {
                    queue.clear();
                    p = null;
                } else {
                    int state = this.q;

                    // With IMMEDIATE any error ends the stream. BOUNDARY ends it only while idle,
                    // so a value already waiting is not skipped. END defers errors until the
                    // upstream is finished and the queue is empty.
                    if (errors.get() != null && (errorMode == ErrorMode.IMMEDIATE
                            || (errorMode == ErrorMode.BOUNDARY && state == 0))) {
                        queue.clear();
                        p = null;
                        errors.tryTerminateConsumer( actual);
                        return;
                    }

                    if (state == 0) {
                        // k is sampled before polling so that done plus an empty poll really means
                        // nothing is left.
                        boolean d = k;
                        Object v;

                        try {
                            v = queue.poll();
                        } catch (Throwable ex) {
                            Exceptions.throwIfFatal(ex);
                            l = true;
                            j.dispose();
                            errors.tryAddThrowableOrReport(ex);
                            errors.tryTerminateConsumer( actual);
                            return;
                        }

                        boolean empty = v == null;

                        if (d && empty) {
                            // Sends onComplete if no error was collected, otherwise onError with
                            // the collected errors.
                            errors.tryTerminateConsumer( actual);
                            return;
                        }

                        if (!empty) {
                            SingleSource ms;

                            try {
                                Object mapped = n.apply(v);
                                Objects.requireNonNull(mapped, "The mapper returned a null SingleSource");
                                ms = ( SingleSource) mapped;
                            } catch (Throwable ex) {
                                Exceptions.throwIfFatal(ex);
                                // On a mapper failure the upstream is stopped and the queue
                                // emptied before the error goes downstream.
                                j.dispose();
                                queue.clear();
                                errors.tryAddThrowableOrReport(ex);
                                errors.tryTerminateConsumer( actual);
                                return;
                            }

                            // Set before subscribing, because the inner source may signal
                            // synchronously inside ms.subscribe(o).
                            this.q = 1;

                            ms.subscribe(o);
                        }
                    } else if (state == 2) {
                        // State 2 delivers the waiting value; state 1 does nothing here and lets
                        // a_3's callback trigger the next pass.
                        Object w = p;
                        p = null;
                        actual.onNext(w);
                        this.q = 0;
                        // Loops straight back without decrementing missed, so the next item is
                        // mapped right after this emission.
                        continue;
                    }
                }

                missed = addAndGet(-missed);
                if (missed == 0) {
                    break;
                }
            }
        }

        /**
         * If tryAddThrowableOrReport fails, errors were already terminated; the throwable goes to
         * the global handler and this method does nothing more.
         */
        void h(Throwable ex) {
            if (f.tryAddThrowableOrReport(ex)) {
                // END mode leaves the upstream running so remaining items are still mapped; other
                // modes dispose it.
                if (h != ErrorMode.END) {
                    j.dispose();
                }

                q = 0;
                f();
            }
        }

        /**
         * Store the value first, then publish state 2, then drain.
         */
        void i(Object value) {
            p = value;
            q = 2;
            f();
        }

        static final class a_3 extends AtomicReference implements SingleObserver {

            final a_2 f;

            a_3(a_2 parent) {
                this.f = parent;
            }

            @Override
            public void onSubscribe(Disposable d) {
                // The next Single's Disposable replaces the previous one without disposing it;
                // after b(), any new one is disposed immediately.
                DisposableHelper.replace(this, d);
            }

            void b() {
                DisposableHelper.dispose(this);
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
