/*
 * Wraps a downstream subscriber so its onNext, onError and onComplete calls never overlap, and
 * passes request and cancel straight to the upstream subscription. The first thread to signal sets
 * emitting under the lock and delivers directly. Threads arriving meanwhile append their signal to
 * queue and return, and the emitter then runs drainLoop to deliver them in order. Once done is
 * set, later signals are dropped, and errors that arrive too late go to RxJavaPlugins.onError.
 * onSubscribe must run before request or cancel, since both use upstream.
 */
package app.rx.observer;

import io.reactivex.internal.subscriptions.SubscriptionHelper;

import org.reactivestreams.Subscriber;
import org.reactivestreams.Subscription;

import io.reactivex.internal.util.AppendOnlyLinkedArrayList;
import io.reactivex.internal.util.NotificationLite;

import io.reactivex.FlowableSubscriber;

import io.reactivex.plugins.RxJavaPlugins;

/**
 * Serializes access to the onNext, onError and onComplete methods of another subscriber.
 * <p>
 * Signals that arrive while another signal is being emitted are queued and
 * emitted afterwards in order.
 *
 * @param <T> the element type of the flow
 */
public final class SerializedSubscriber<T> implements FlowableSubscriber<T>, Subscription {
    final Subscriber<? super T> downstream;
    final boolean delayError;

    Subscription upstream;

    /**
     * True while one thread is delivering to downstream; read and written only under the lock on
     * this.
     */
    boolean emitting;
    AppendOnlyLinkedArrayList queue;

    /**
     * Volatile so the checks before the lock can skip work without synchronizing; each check is
     * repeated inside the lock.
     */
    volatile boolean done;

    public SerializedSubscriber(Subscriber<? super T> actual) {
        this(actual, false);
    }

    public SerializedSubscriber(Subscriber<? super T> actual, boolean delayError) {
        this.downstream = actual;
        this.delayError = delayError;
    }

    @Override
    public void onSubscribe(Subscription _s) {
        // Accepts only the first subscription, and SubscriptionHelper.validate rejects any later
        // one. Downstream receives this wrapper rather than the raw upstream, so its requests and
        // cancels pass through here.
        if (SubscriptionHelper.validate(upstream, _s)) {
            this.upstream = _s;
            downstream.onSubscribe(this);
        }
    }

    @Override
    public void request(long n) {
       upstream.request(n);
    }

    @Override
    public void cancel() {
    	upstream.cancel();
    }

    @Override
    public void onNext(T t) {
        if (done) {
            return;
        }
        if (t == null) {
        	// A null item breaks the protocol, so upstream is cancelled and the failure goes
        	// through onError like any other error.
        	upstream.cancel();
            onError(new NullPointerException("onNext called with null. Null values are generally not allowed in 2.x operators and sources."));
            return;
        }

        synchronized (this) {
            if (done) {
                return;
            }
            if (emitting) {
                AppendOnlyLinkedArrayList q = queue;
                if (q == null) {
                    // Created lazily with 4 slots per linked array; drainLoop sets the field back
                    // to null when it takes the batch.
                    q = new AppendOnlyLinkedArrayList(4);
                    queue = q;
                }
                q.add(NotificationLite.next(t));
                return;
            }
            emitting = true;
        }

        downstream.onNext(t);

        drainLoop();
    }

    @Override
    public void onError(Throwable t) {
        if (done) {
        	 RxJavaPlugins.onError(t);
        } else {
            boolean reportError;
            synchronized (this) {
                if (done) {
                    reportError = true;
                } else {
                    if (emitting) {
                        done = true;
                        AppendOnlyLinkedArrayList q = queue;
                        if (q == null) {
                            q = new AppendOnlyLinkedArrayList(4);
                            queue = q;
                        }
                        Object err = NotificationLite.error(t);
                        if (delayError) {
                            q.add(err);
                        } else {
                            // Without delayError the error overwrites the first queued slot.
                            // drainLoop then delivers it ahead of the rest, and accept stops
                            // there, so the remaining queued items never reach downstream.
                            q.setFirst(err);
                        }
                        return;
                    }

                    done = true;
                    // emitting stays true after a terminal signal, so no later caller starts
                    // delivering.
                    emitting = true;
                    reportError = false;
                }
            }
            if (reportError) {
            	RxJavaPlugins.onError(t);
            } else {
                downstream.onError(t);
            }
        }
    }

    @Override
    public void onComplete() {
        if (done) {
            return;
        }
        synchronized (this) {
            if (done) {
                return;
            }
            if (emitting) {
                AppendOnlyLinkedArrayList q = queue;
                if (q == null) {
                    q = new AppendOnlyLinkedArrayList(4);
                    queue = q;
                }
                q.add(NotificationLite.complete());
                return;
            }
            done = true;
            emitting = true;
        }

        downstream.onComplete();
    }

    // Emits queued signals until the queue is empty or a terminal signal was delivered.
    void drainLoop() {
        for (;;) {
            AppendOnlyLinkedArrayList q;
            synchronized (this) {
                q = queue;
                if (q == null) {
                    emitting = false;
                    return;
                }
                queue = null;
            }
            // accept returns true after delivering onError or onComplete. Returning then leaves
            // emitting set, so nothing further is emitted; otherwise the loop takes whatever was
            // queued during this batch.
            if (q.accept(downstream)) {
                return;
            }
        }
    }
}
