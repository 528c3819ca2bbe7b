/*
 * Base observer for operators that map each upstream item to an inner source and emit inner
 * results one at a time. Upstream items are buffered in a queue, or fused from the upstream when
 * it offers its own, and the AtomicInteger value counts drain requests. Errors are collected in f.
 * Every upstream signal ends by calling the subclass drain f(), and the subclass also supplies
 * g(), e() and d().
 */
package da;

import java.util.concurrent.atomic.AtomicInteger;

import io.reactivex.rxjava3.operators.SpscLinkedArrayQueue;

import io.reactivex.rxjava3.core.Observer;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.internal.disposables.DisposableHelper;
import io.reactivex.rxjava3.internal.util.AtomicThrowable;
import io.reactivex.rxjava3.internal.util.ErrorMode;
import io.reactivex.rxjava3.operators.QueueDisposable;
import io.reactivex.rxjava3.operators.QueueFuseable;
import io.reactivex.rxjava3.operators.SimpleQueue;

public abstract class a_2 extends AtomicInteger implements Observer, Disposable {

    /**
     * Error mode, deciding when a collected error ends the stream.
     */
    final ErrorMode h;
    final AtomicThrowable f;
    /**
     * Prefetch, used only as the capacity hint of the fallback queue.
     */
    final int g;
    SimpleQueue i;

    Disposable j;
    // set once disposed
    volatile boolean l;

    // set once the upstream has terminated
    volatile boolean k;

    public a_2(
             int prefetch, ErrorMode errorMode) {
        this.h = errorMode;
        this.f = new AtomicThrowable();
        this.g = prefetch;
    }

    @Override
    public final void onSubscribe(Disposable d) {
        // validate refuses a second subscription, disposing the newcomer and keeping the first.
        if (DisposableHelper.validate(this.j, d)) {
            this.j = d;
            if (d instanceof QueueDisposable) {
                QueueFuseable qd = (QueueDisposable) d;

                // queue fusion: 7 requests any mode, 1 is synchronous, 2 asynchronous
                int fusionMode = qd.requestFusion(7);
                // In sync mode the fused queue already holds every item, so the upstream counts as
                // done and a drain starts right after downstream subscription.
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

            // A linked-array queue grows as needed, so prefetch sets its chunk size, not a limit.
            i = new SpscLinkedArrayQueue(g);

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

        f.tryTerminateAndReport();

        // Zero means no drain is running, so cleanup happens here; otherwise the running drain
        // sees l and clears. The counter is never lowered afterwards, so any later f() call
        // returns at once.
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
        // If this fails, errors were already terminated; the throwable goes to the global handler
        // and no further signal is sent.
        if (f.tryAddThrowableOrReport(t)) {
            if (h == ErrorMode.IMMEDIATE) {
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
        // In async fused mode the upstream signals with null while the item is already in the
        // queue, so only a drain is needed.
        if (t != null) {
            i.offer(t);
        }
        f();
    }
}
