/*
 * Loads a slideshow add-on and hands it to the view. On the io scheduler, the add-on record is
 * loaded, its slideshow is downloaded, and the feed file on disk is parsed into the add-on's
 * images. Results come back on the main thread: no images shows an error, otherwise the add-on is
 * shown. Each call disposes the previous load first and registers the new one with the base
 * presenter's subscriptions.
 */
package slideshow

import at.apa.pdfwlclient.data.local.IssueModelDatabaseHelper
import at.apa.pdfwlclient.ui.BasePresenter
import io.reactivex.schedulers.Schedulers
import io.reactivex.android.schedulers.AndroidSchedulers
import app.lorsanix.ImageCache
import app.util.DisposableUtils
import app.util.IssueFiles
import at.apa.pdfwlclient.whitelabel.R
import io.reactivex.disposables.Disposable
import java.io.File
import timber.log.Timber

class SlideshowPresenter(private val downloadHelper: ImageCache,
                         private val issueModelDatabaseHelper: IssueModelDatabaseHelper,
                         private val fileUtil: IssueFiles) : BasePresenter<SlideshowView>() {

    /**
     * Only the latest load is kept, so a repeated call cancels one still running.
     */
    private var subscription: Disposable? = null
    fun loadSlideshow(addOnId: String, issueId: String) {
        checkViewAttached()
        view?.showLoading()
        DisposableUtils.dispose(subscription)
        val addOnObservable = issueModelDatabaseHelper.loadAddOn(addOnId, issueId)
        addOnObservable
                .doOnSuccess { addOn ->
                    if (addOn != null) {
                        try {
                            // A failed download is printed and ignored; parsing still goes ahead
                            // with whatever file is already on disk.
                            downloadHelper.downloadSlideshow(addOn)
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                        // The feed path is issues dir, then the add-on's directory, then its
                        // filename.
                        val rssXml = File(fileUtil.getIssuesDir(addOn.owningIssueId).toString() + File.separator + addOn.directory + File.separator + addOn.filename)
                        if (!rssXml.exists()) {
                            Timber.w("Slideshow -> parseSlideShowImages: rssXml does not exist: ${rssXml.absolutePath}")
                        } else {
                            val slideshowParser = SlideshowParser()
                            // An exception thrown while parsing ends the stream in the error
                            // handler below.
                            addOn.slideshowImages = slideshowParser.parse(rssXml.absolutePath)
                        }
                    }
                }
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        { addOn ->
                            if (addOn?.slideshowImages.isNullOrEmpty()) view?.showError(R.string.addon_slideshow_error)
                            else addOn?.let { view?.showSlideshow(it) }
                            view?.hideLoading()
                        },
                        { e ->
                            Timber.e(e, "Slideshow -> Error while loading slideshow")
                            view?.hideLoading()
                            view?.showError(R.string.addon_slideshow_error)
                        }
                ).also { subscription = it }.also { subscriptions?.add(it) }
    }

    /**
     * Does the same as loadSlideshow.
     */
    fun loadAddOn(addOnId: String, issueId: String) = loadSlideshow(addOnId, issueId)
}
