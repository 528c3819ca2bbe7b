package app.rx.observer;

import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.atomic.AtomicReference;

import io.reactivex.internal.subscriptions.SubscriptionHelper;

import org.reactivestreams.Subscription;

import io.reactivex.internal.util.EndConsumerHelper;

import io.reactivex.FlowableSubscriber;

import io.reactivex.disposables.Disposable;

import io.reactivex.internal.disposables.ListCompositeDisposable;

/**
 * An abstract subscriber that keeps its upstream subscription, remembers the amount
 * requested before that subscription arrives and disposes its resources when it is
 * disposed.
 * <p>
 * By default, {@link #onStart()} requests an unbounded amount.
 * 
 * @param <T>
 *            the value type received
 */
public abstract class ResourceSubscriber<T>  implements FlowableSubscriber<T>, Disposable {

    /** The active subscription. */
    private final AtomicReference<Subscription> subscription;
    /** The resource composite, can never be null. */
    private final ListCompositeDisposable resources;

    /** Remembers the request count during the onSubscribe call until it is propagated to
     * the actual subscription. */
    private final AtomicLong requested;

    /**
     * Creates a ResourceSubscriber.
     */
    public ResourceSubscriber() {
		this.subscription = new AtomicReference<>();
		this.resources = new ListCompositeDisposable();
		this.requested = new AtomicLong();
    }

    /**
     * Runs after the subscription is set and any earlier amount is forwarded; an override that
     * does not call request gets no items until request is called.
     */
    protected void onStart() {
        request(Long.MAX_VALUE);
    }

    @Override
    public final void onSubscribe(Subscription s) {
        // Only a subscription accepted by setOnce is used; otherwise neither the pending amount
        // nor onStart runs.
        if (EndConsumerHelper.setOnce(subscription, s, getClass())) {
            // getAndSet(0) takes amounts requested before this point exactly once, so none is lost
            // or forwarded twice.
            long r = requested.getAndSet(0L);
            if (r != 0L) {
                s.request(r);
            }
            onStart();
        }
    }

    /**
     * Requests from upstream.
     * @param n the request amount
     */
    protected final void request(long n) {
		SubscriptionHelper.deferredRequest(subscription, requested, n);
    }

    @Override
    public final void dispose() {
        // Resources are disposed only when cancel returns true.
        if (SubscriptionHelper.cancel(subscription)) {
            resources.dispose();
        }
    }

    @Override
    public final boolean isDisposed() {
        // Disposed means the slot holds the CANCELLED marker.
        return subscription.get() == SubscriptionHelper.CANCELLED;
    }
}
