package app.util

import io.reactivex.disposables.Disposable

object DisposableUtils {

    /**
     * Disposes a valid disposable.
     *
     * @param disposable [Disposable] for disposing.
     */
    fun dispose(disposable: Disposable?) {
        // Null and already disposed instances are skipped, so repeated calls are allowed.
        if (disposable != null && !disposable.isDisposed) {
            disposable.dispose()
        }
    }

    fun disposeSubscription(disposable: Disposable?) = dispose(disposable)
}
