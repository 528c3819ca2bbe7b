/*
 * Gives a presenter a weakly referenced view and a set of subscriptions that lives from attachView
 * to detachView. Subclasses add their work to subscriptions after attaching and read view, which
 * is null once the view is detached or collected. checkViewAttached throws when no view is
 * present.
 */
package at.apa.pdfwlclient.ui

import app.ui.BaseView
import io.reactivex.disposables.CompositeDisposable
import java.lang.ref.WeakReference

abstract class BasePresenter<T : BaseView?> {
    private var viewRef: WeakReference<T>? = null
    protected var subscriptions: CompositeDisposable? = null
        private set

    protected val disposables: CompositeDisposable?
        get() = subscriptions

    class MvpViewNotAttachedException :
        RuntimeException("Please call Presenter.attachView(MvpView) before requesting data to the Presenter")

    open fun attachView(mvpView: T) {
        viewRef = WeakReference(mvpView)
        /**
         * Each attach gets a fresh set, because the one disposed in detachView would also dispose
         * anything added to it later.
         */
        subscriptions = CompositeDisposable()
    }

    open fun detachView() {
        viewRef?.clear()
        viewRef = null
        releaseSubscriptions()
    }

    private fun releaseSubscriptions() {
        subscriptions?.dispose()
    }

    val view: T?
        get() = viewRef?.get()

    val isViewAttached: Boolean
        get() = viewRef?.get() != null

    fun checkViewAttached() {
        if (!isViewAttached) throw MvpViewNotAttachedException()
    }
}
