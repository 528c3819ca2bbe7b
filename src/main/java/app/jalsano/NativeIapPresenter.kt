/*
 * Looks up the native in-app purchase feature flag off the main thread and tells the attached
 * view, on the main thread, whether to offer it.
 */
package app.jalsano

import app.datamanager.DataManager
import app.util.DisposableUtils
import at.apa.pdfwlclient.ui.BasePresenter
import io.reactivex.Single
import io.reactivex.disposables.Disposable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class NativeIapPresenter constructor(private val dataManager: DataManager) :
    BasePresenter<IapView>() {

    private var disposable: Disposable? = null

    private fun fetchNativeIapEnabled(): Boolean? {
        return dataManager.databaseHelper.applicationFeatures?.isNativeIAPEnabled
    }

    fun checkNativeIap() {
        // Drops any earlier lookup so only the latest answer reaches the view.
        DisposableUtils.dispose(disposable)
        // A null flag or missing features make the Single fail, and the error handler then reports
        // false too.
        disposable = Single.fromCallable { fetchNativeIapEnabled() }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ v -> view?.showIapAvailability(v == true) }, { view?.showIapAvailability(false) })
        disposable?.let { subscriptions?.add(it) }
    }

}
