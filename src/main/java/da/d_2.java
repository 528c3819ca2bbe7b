/*
 * Holds the Supplier shortcuts used by b_2 and c: a() for Maybe mappers, b() for Single mappers. A
 * true return tells the caller that s has already been signalled, so the source must not be
 * subscribed. A false return means the source is not a Supplier and s is untouched.
 */
package da;

import io.reactivex.rxjava3.internal.operators.maybe.MaybeToObservable;

import io.reactivex.rxjava3.internal.operators.single.SingleToObservable;

import java.util.Objects;

import io.reactivex.rxjava3.core.MaybeSource;
import io.reactivex.rxjava3.core.Observer;
import io.reactivex.rxjava3.core.SingleSource;

import io.reactivex.rxjava3.functions.Function;
import io.reactivex.rxjava3.functions.Supplier;
import io.reactivex.rxjava3.exceptions.Exceptions;
import io.reactivex.rxjava3.internal.disposables.EmptyDisposable;

/**
 * Shortcut for sources that implement Supplier. Their value is read once and mapped
 * without a subscription.
 */
abstract class d_2 {

    /**
     * Returns true for any Supplier source, whether it completes, errors or subscribes an inner
     * Maybe.
     */
    static boolean a(
            Object source,
            Function mapper,
            Observer s
    ) {
        if (source instanceof Supplier) {
            Supplier callable = (Supplier) source;
            MaybeSource ms;

            try {
                Object name = callable.get();

                // A null value skips the mapper and takes the EmptyDisposable.complete path.
                if (name != null) {
                    Object v = mapper.apply(name);
                    // A null MaybeSource throws here, and the catch below turns it into an error
                    // for s.
                    Objects.requireNonNull(v, "The mapper returned a null MaybeSource");
                    ms = ( MaybeSource) v;
                } else {
                    ms = null;
                }
            } catch (Throwable ex) {
                // Failures in get() or in the mapper reach s through EmptyDisposable.error.
                Exceptions.throwIfFatal(ex);
                EmptyDisposable.error(ex, s);
                return true;
            }

            if (ms == null) {
                EmptyDisposable.complete(s);
            } else {
                // MaybeToObservable.create(s) adapts s as a MaybeObserver: a success reaches s as
                // onNext then onComplete, and an empty Maybe as onComplete only.
                ms.subscribe(MaybeToObservable.create(s));
            }

            return true;
        }
        return false;
    }

    /**
     * Single counterpart of a(), with the same Supplier check and return contract, using
     * SingleSource and SingleToObservable.
     */
    static boolean b(
            Object source,
            Function mapper,
            Observer s
    ) {
        if (source instanceof Supplier) {
            Supplier callable = (Supplier) source;
            SingleSource ms;

            try {
                Object name = callable.get();

                if (name != null) {
                    Object v = mapper.apply(name);
                    // As in a(), a null mapper result throws inside the try and reaches s through
                    // EmptyDisposable.error.
                    Objects.requireNonNull(v, "The mapper returned a null SingleSource");
                    ms = ( SingleSource) v;
                } else {
                    ms = null;
                }
            } catch (Throwable ex) {
                Exceptions.throwIfFatal(ex);
                EmptyDisposable.error(ex, s);
                return true;
            }

            if (ms == null) {
                // A null value from the Supplier completes s without calling the mapper.
                EmptyDisposable.complete(s);
            } else {
                // SingleToObservable.create(s) turns a success into one onNext followed by
                // onComplete, and an error into onError.
                ms.subscribe(SingleToObservable.create(s));
            }

            return true;
        }
        return false;
    }
}
