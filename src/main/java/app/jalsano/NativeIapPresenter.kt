package app.jalsano

import app.datamanager.DataManager
import app.util.DisposableUtils
import at.apa.pdfwlclient.ui.BasePresenter
import t8.u_2
import w8.Disposable

class NativeIapPresenter constructor(private val dataManager: DataManager) :
    BasePresenter<IapView>() {

    private var disposable: Disposable? = null

    private fun fetchNativeIapEnabled(): Boolean? {
        // Null when no application features are stored.
        return dataManager.databaseHelper.applicationFeatures?.isNativeIAPEnabled
    }

    fun checkNativeIap() {
        // Disposes any earlier check first so only the latest result reaches the view.
        DisposableUtils.dispose(disposable)
        // A null flag counts as unavailable, since only true maps to true.
        disposable = u_2.p { fetchNativeIapEnabled() }
            .z(qa.a_2.b())
            .s(v8.a_2.a())
            .subscribe { v -> view?.showIapAvailability(v == true) }
        disposable?.let { subscriptions?.a(it) }
    }

}
