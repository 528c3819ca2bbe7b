/*
 * Makes Retrofit services that return Single, Completable or Observable fail with a
 * RetrofitException instead of the raw error. The factory takes only those three raw return types.
 * For them it gets the adapter from the RxJava 2 factory and wraps it. The wrapper lets the
 * delegate build the stream and then swaps any error for one made by toRetrofitException. HTTP
 * errors carry the request URL and the response, an IOException becomes a network error, and
 * anything else becomes an unexpected error.
 */
package at.apa.pdfwlclient.data.remote

import java.io.IOException
import java.lang.reflect.Type

import retrofit2.Call
import retrofit2.CallAdapter
import retrofit2.HttpException
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory

import io.reactivex.Completable
import io.reactivex.Observable
import io.reactivex.Single

/**
 * A Retrofit call adapter factory that wraps the RxJava 2 adapter
 * and maps every error to a [RetrofitException].
 */
class ErrorHandlingCallAdapterFactory private constructor() : CallAdapter.Factory() {
    private val rxJavaAdapterFactory: RxJava2CallAdapterFactory = RxJava2CallAdapterFactory.create()

    override fun get(returnType: Type, annotations: Array<Annotation>, retrofit: Retrofit): CallAdapter<*, *>? {
        return when {
            // Other raw types, such as Flowable or Maybe, fall through to null, so Retrofit asks
            // the next registered factory.
            getRawType(returnType) === Single::class.java ||
                    getRawType(returnType) === Completable::class.java ||
                    getRawType(returnType) === Observable::class.java -> {

                // If the RxJava factory declines the type, returning null keeps Retrofit searching
                // instead of wrapping nothing.
                val wrapped = rxJavaAdapterFactory.get(returnType, annotations, retrofit) ?: return null
                ErrorHandlingCallAdapter(wrapped)
            }
            else -> null
        }
    }

    private class ErrorHandlingCallAdapter<R>(private val delegate: CallAdapter<R, *>) : CallAdapter<R, Any> {

        override fun responseType(): Type {
            return delegate.responseType()
        }

        override fun adapt(call: Call<R>): Any {
            // The delegate decides the stream type; any type other than the three checked below
            // passes through with no error mapping.
            val adapted = delegate.adapt(call)
            return when (adapted) {
                is Single<*> -> (adapted as Single<Any>).onErrorResumeNext { throwable: Throwable -> Single.error(toRetrofitException(throwable)) }
                is Observable<*> -> (adapted as Observable<Any>).onErrorResumeNext { throwable: Throwable -> Observable.error(toRetrofitException(throwable)) }
                is Completable -> adapted.onErrorResumeNext { throwable: Throwable -> Completable.error(toRetrofitException(throwable)) }
                else -> adapted
            }
        }

        private fun toRetrofitException(throwable: Throwable): RetrofitException {
            if (throwable is HttpException) {
                val response: Response<*>? = throwable.response()
                // The URL is read from the raw OkHttp request of the response, and it is null when
                // the exception carries no response.
                return RetrofitException.httpError(response?.raw()?.request?.url?.toString(), response)
            }
            return if (throwable is IOException) {
                RetrofitException.factory.networkError(throwable)
            } else RetrofitException.factory.unexpectedError(throwable)
        }

    }

    companion object {
        fun createFactory(): CallAdapter.Factory = create3()

        fun create3(): CallAdapter.Factory {
            return ErrorHandlingCallAdapterFactory()
        }
    }

}
