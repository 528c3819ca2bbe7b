/*
 * Wraps Retrofit's RxJava 2 call adapters so that errors from Single, Observable and Completable
 * service calls reach subscribers as OAuth2ApiException instead of the raw throwable. Retrofit
 * asks get for an adapter, and get hands the question to an inner RxJava2CallAdapterFactory; when
 * that factory accepts the return type, its adapter is wrapped. In adapt, the wrapped adapter's
 * result is checked by type and given an onErrorResumeNext that passes the throwable to one of
 * three mapper objects. Each mapper builds an error source from
 * OAuth2ApiException.factory.fromThrowable. Instances come only from createFactory, since the
 * constructor is private.
 */
package at.apa.pdfwlclient.data.remote

import java.lang.reflect.Type
import retrofit2.Call
import retrofit2.CallAdapter
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import io.reactivex.Completable
import io.reactivex.CompletableSource
import io.reactivex.Observable
import io.reactivex.ObservableSource
import io.reactivex.Single
import io.reactivex.SingleSource

@Suppress("RedundantLambdaArrow", "unused", "UNCHECKED_CAST", "FunctionName")
class ErrorMappingCallAdapterFactory private constructor() : CallAdapter.Factory() {
    /**
     * Created with create(), so the delegated adapters set no subscribe scheduler and calls run on
     * whichever thread subscribes.
     */
    private val rxJavaAdapterFactory: RxJava2CallAdapterFactory = RxJava2CallAdapterFactory.create()

    private class ErrorMappingCallAdapter<R>(private val wrappedAdapter: CallAdapter<R, out Any>) : CallAdapter<R, Any> {

        private fun mapSingleError(mapper: (Throwable)-> SingleSource<*>, o: Any): SingleSource<*> {
            return mapper(o as Throwable)
        }

        private fun mapObservableError(mapper: (Throwable)-> ObservableSource<*>, o: Any): ObservableSource<*> {
            return mapper(o as Throwable)
        }

        private fun mapCompletableError(mapper: (Throwable)-> CompletableSource, o: Any): CompletableSource {
            return mapper(o as Throwable)
        }

        object SingleErrorMapper : (Throwable)-> SingleSource<*> {
            override fun invoke(e: Throwable) = Single.error<Any>(OAuth2ApiException.factory.fromThrowable(e))
        }

        object ObservableErrorMapper : (Throwable)-> ObservableSource<*> {
            override fun invoke(e: Throwable) = Observable.error<Any>(OAuth2ApiException.factory.fromThrowable(e))
        }

        object CompletableErrorMapper : (Throwable)-> CompletableSource {
            override fun invoke(e: Throwable) = Completable.error(OAuth2ApiException.factory.fromThrowable(e))
        }

        // errors of the wrapped RxJava types are replaced by OAuth2ApiException errors
        override fun adapt(call: Call<R>): Any {
            val adapted = wrappedAdapter.adapt(call)
            // Other reactive types the RxJava factory supports, such as Flowable or Maybe, fall
            // through to the last branch and keep their original errors.
            return if (adapted is Single<*>) {
                val f = SingleErrorMapper
                (adapted as Single<Any?>).onErrorResumeNext { mapSingleError(f, it) }
            } else if (adapted is Observable<*>) {
                val f = ObservableErrorMapper
                (adapted as Observable<Any?>).onErrorResumeNext { o: Throwable -> mapObservableError(f, o) }
            } else if (adapted is Completable) {
                val f = CompletableErrorMapper
                adapted.onErrorResumeNext { o: Throwable -> mapCompletableError(f, o) }
            } else adapted
        }

        // Passes the inner type through, so for Single<T> Retrofit's converter decodes the body as
        // T rather than as the Rx wrapper.
        override fun responseType(): Type {
            return wrappedAdapter.responseType()
        }

    }

    /**
     * Returns null when the RxJava factory rejects the return type, for example a plain Call<T>,
     * which lets Retrofit try the next registered factory.
     */
    override fun get(returnType: Type, annotations: Array<Annotation>, retrofit: Retrofit): CallAdapter<*, *>? {
        val adapter = rxJavaAdapterFactory.get(returnType, annotations, retrofit)
        return adapter?.let { ErrorMappingCallAdapter(it as CallAdapter<Any?, Any>) }
    }

    companion object {
        fun createFactory(): CallAdapter.Factory = ErrorMappingCallAdapterFactory()
    }
}
