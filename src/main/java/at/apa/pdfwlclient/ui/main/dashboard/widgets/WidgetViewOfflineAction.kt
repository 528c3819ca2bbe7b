/*
 * A dashboard widget view that opens a locally stored HTML dashboard in the in-app browser on tap,
 * downloading and unpacking it as a zip first when its index.html is missing. A tap or a regained
 * connection leads into downloadWidget, which picks checkCacheAndDownload when the file already
 * exists and fetchLastModifiedAndDownload when it does not. Both of those can end in downloadFile,
 * which fetches the zip, flattens it with extractDashboardFiles and can open the result. The
 * downloadInProgress flag and the progress bar are state shared by these steps. initWidget must
 * run after onFinishInflate, since it uses binding, and it sets the widgetDirectory and url that
 * the download steps read.
 */
package at.apa.pdfwlclient.ui.main.dashboard.widgets

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.webkit.URLUtil
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import at.apa.pdfwlclient.APAWlApp
import at.apa.pdfwlclient.data.model.DashboardWidget
import at.apa.pdfwlclient.whitelabel.R
import app.audio.bus.RefreshDashboardBus
import com.google.android.material.snackbar.Snackbar
import app.datamanager.DataManager
import app.ui.binding.WidgetViewOfflineActionBinding
import app.config.PreferencesHelper
import app.util.DateUtil
import app.util.DisposableUtils
import app.util.IssueFiles
import app.util.ImageCache
import app.util.UrlHelper
import java.io.File
import java.util.Date
import java.util.Optional
import java.util.concurrent.atomic.AtomicBoolean
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import io.reactivex.subscribers.DisposableSubscriber
import timber.log.Timber
import javax.inject.Inject

/**
 * Also serves as the ImageCache callback, so background image loads report back here to toggle the
 * placeholder.
 */
class WidgetViewOfflineAction(
  context: Context,
  attrs: AttributeSet? = null,
  defStyleAttr: Int = 0
):
  WidgetView(context, attrs, defStyleAttr), ImageCache.ImageCacheCallback {

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    /**
     * The injected fields are lateinit, so reading any of them before injection has run throws
     * UninitializedPropertyAccessException.
     */
    @Inject
    lateinit var dataManager: DataManager
    @Inject
    lateinit var downloadHelper: app.lorsanix.ImageCache
    @Inject
    lateinit var imageUtil: ImageCache
    @Inject
    lateinit var fileUtil: IssueFiles
    @Inject
    lateinit var dateUtil: DateUtil
    @Inject
    lateinit var rxRefreshDashboardWidgetBus: RefreshDashboardBus
    @Inject
    lateinit var preferencesHelper: PreferencesHelper
    @Inject
    lateinit var urlHelper: UrlHelper

    /**
     * Filled by onMeasure and shown only in the debug or developer-mode measurement overlay.
     */
    private var widgetWidth: Int = 0
    private var widgetHeight: Int = 0
    private lateinit var binding: WidgetViewOfflineActionBinding
    /**
     * Relative to fileUtil.downloadDir2 and set in initWidget to "widgets/<widget name>"; it stays
     * null until then.
     */
    private var widgetDirectory: String? = null
    private var url: String? = null

    /** true while the dashboard is being checked or downloaded */
    private val downloadInProgress = AtomicBoolean(false)
    /**
     * Kept so that registerForReload can dispose the previous bus subscription before it
     * subscribes again.
     */
    private var reloadSubscription: Disposable? = null

    /**
     * For a widget named "news" this resolves to downloadDir2/widgets/news/index.html; a null
     * widgetDirectory would be interpolated as the text "null".
     */
    private val dashboardPath: File
      get() = File(
        fileUtil.downloadDir2,
        "${widgetDirectory}/index.html"
      )

    /**
     * Zips often unpack into a single subfolder, so this moves that folder's contents up one
     * level. For example, widgets/news/site/index.html becomes widgets/news/index.html, and the
     * emptied site folder is then deleted.
     */
    private fun extractDashboardFiles(widgetDirectory: String) {
      val targetFolder = File(fileUtil.downloadDir2, widgetDirectory)

      val listOfDownloadedFiles =
        targetFolder.listFiles() // Liste aller heruntergeladenen Dateien, sollte einen Ordner enthalten

      // Nothing is moved when index.html is already at the top level. A missing folder gives a
      // null listFiles, which also enters this branch and ends in the log below.
      if ((listOfDownloadedFiles?.find { it.name == "index.html" } != null).not()) { // index.html im Hauptordner nicht gefunden -> extrahieren
        // findLast picks the last directory holding an index.html in listFiles order, which the
        // File API does not guarantee to be sorted.
        val folderToExtract = listOfDownloadedFiles?.findLast {
          it.isDirectory && it.listFiles()?.find { it.name == "index.html" } != null
        } // Den Ordner finden, indem sich die index.html befindet

        if (folderToExtract != null) { // Dateien aus dem gefundenen Order in den Hauptordner verschieben
          val targetFolderAbsolutePath = targetFolder.absolutePath
          folderToExtract.listFiles()?.forEach {
            it.renameTo(File("$targetFolderAbsolutePath/${it.name}"))
          }
        } else {
          Timber.d("WidgetViewOfflineAction (${widget.name}) -> Problem with the downloaded dashboard. There is no index" +
              ".html file inside the downloaded data.")
        }
        // File.delete only removes an empty directory, so the folder stays if any rename above
        // failed.
        folderToExtract?.delete() // Ordner im Hauptordner löschen, da alle Dateien bereits verschoben wurden
      }
    }

    /**
     * Sends a head request for the last-modified time and stores it in the cache table on the io
     * thread before switching to the main thread. The download then starts on both success and
     * error, so a failed head request never blocks it.
     */
    @SuppressLint("CheckResult")
    private fun fetchLastModifiedAndDownload(openAfterDownload: Boolean) {
      downloadHelper.lastModifiedSingle(url.orEmpty())
        .doOnSuccess { lastModified ->
          dataManager.databaseHelper.saveCacheObject(url, lastModified)
        }
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .unsubscribeOn(Schedulers.io())
        .subscribe({ lastModifiedFromHead ->
          Timber.v("WidgetViewOfflineAction (${widget.name}) -> " +
              "headRequest lastModified =${Date(lastModifiedFromHead)}, url: $url")
          downloadFile(openAfterDownload)
        }, { throwable ->
          Timber.e(throwable,"WidgetViewOfflineAction (${widget.name}) -> " +
              " error while doing headRequest: ${throwable.message}")
          downloadFile(openAfterDownload)
        })
    }

    private fun dashboardFileExists(): Boolean {
      return dashboardPath.exists()
    }

    /**
     * Download and extraction run on an io thread and emit downloadZip's Boolean. Extraction is
     * attempted whatever that result is, because also runs its block unconditionally.
     */
    @SuppressLint("CheckResult")
    private fun downloadFile(openAfterDownload: Boolean) {
      Timber.v("WidgetViewOfflineAction (${widget.name}) -> downloadFile:$url")

      Single.create<Boolean> { emitter ->
        if (emitter.isDisposed) return@create

        widgetDirectory?.let { widgetDirectory ->
          url?.let { url ->
            downloadHelper.downloadZip(widgetDirectory, url)
              .also { extractDashboardFiles(widgetDirectory) }
              .let(emitter::onSuccess)
          }
        }
      }
      .subscribeOn(Schedulers.io())
      .observeOn(AndroidSchedulers.mainThread())
      .unsubscribeOn(Schedulers.io())
      .subscribe({
        // The dashboard is opened only when the download reported true and the caller asked for
        // it; the click path asks, onInternetConnected does not.
        if (it == true) {
          Timber.v("WidgetViewOfflineAction (${widget.name}) -> downloadFile:$url, finished")
          if (openAfterDownload) openDashboard()
        } else {
          Timber.w("WidgetViewOfflineAction (${widget.name}) -> downloadFile:$url, NOT finished")
        }

        // Both outcomes hide the progress bar and clear the flag, so a later tap or reconnect can
        // start a new download.
        binding.widgetContent.progressBar.visibility = GONE
        downloadInProgress.set(false)

      }, {
        binding.widgetContent.progressBar.visibility = GONE
        downloadInProgress.set(false)
      })
    }

    /**
     * Throttles update checks for an existing dashboard. A new head request and download happen
     * only when the stored lastHeadRequest is more than a day old; otherwise the work ends here.
     */
    @SuppressLint("CheckResult")
    private fun checkCacheAndDownload(openAfterDownload: Boolean) {
      dataManager.databaseHelper.getCacheObject(url)
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .unsubscribeOn(Schedulers.io())
        .subscribe({ cacheObject ->
          Timber.v("WidgetViewOfflineAction (${widget.name}) -> getCacheObjectFromUrl: $cacheObject")
          val lastModified = cacheObject.lastModified

          // When true this hands off to fetchLastModifiedAndDownload, which clears the flag itself
          // once downloadFile finishes.
          if (dateUtil.isOlderThanOneDay(cacheObject.lastHeadRequest)) {
            Timber.v("WidgetViewOfflineAction (${widget.name}) -> isMoreThan24HoursAgo: ($url)")
            fetchLastModifiedAndDownload(openAfterDownload)
          } else {
            Timber.v("WidgetViewOfflineAction (${widget.name}) -> NOT moreThan24HoursAgo -> do not " +
                "download ($url)")
            binding.widgetContent.progressBar.visibility = GONE
            downloadInProgress.set(false)
          }

        }, { error ->
          Timber.w("WidgetViewOfflineAction (${widget.name}) -> getCacheImageFromImageUrl error: (${error.message})")
          // A lookup error, for example when no cache entry exists yet for this url, is treated
          // like a stale cache.
          fetchLastModifiedAndDownload(openAfterDownload)
        })
    }

    /**
     * Entry point shared by the click listener and onInternetConnected; both check
     * downloadInProgress before calling.
     */
    private fun downloadWidget(openAfterDownload: Boolean) {
      Timber.v("WidgetViewOfflineAction (${widget.name}) -> downloadWidget ($url)")
      if (URLUtil.isValidUrl(url)) {
        // The flag is set before any asynchronous work starts, so a second caller arriving
        // meanwhile sees it and skips.
        downloadInProgress.set(true)
        binding.widgetContent.progressBar.visibility = VISIBLE
        if (dashboardFileExists()) {
          // Check the cache and only send a head request if the last one is older than 24h
          checkCacheAndDownload(openAfterDownload)
        } else {
          // no lastModified, head-request
          fetchLastModifiedAndDownload(openAfterDownload)
        }
      } else {
        Timber.w("WidgetViewOfflineAction (${widget.name}) -> downloadWidget: url not valid (" +
            "$url)")
        // The flag was never set on this path, so only the progress bar needs resetting.
        binding.widgetContent.progressBar.visibility = GONE
      }
    }

    private fun openDashboard() {
      // Passes an absolute file path rather than a URL, using the image view's context to start
      // the browser.
      urlHelper.openFileInAppBrowser(binding.widgetContent.widgetSudokuImage.context, dashboardPath.absolutePath, true)
      binding.widgetContent.progressBar.visibility = GONE
      urlHelper.trackDashboardWidgetLink(url, widget.name)
    }

    /**
     * Reloads the background image when the refresh bus posts the dashboard-action reload message.
     * Other messages are ignored, and bus errors and completion are swallowed.
     */
    private fun registerForReload(widget: DashboardWidget) {
      Timber.v("WidgetViewOfflineAction (${widget.name}) -> registerForReload")
      DisposableUtils.dispose(reloadSubscription)

      reloadSubscription = rxRefreshDashboardWidgetBus.stream
        .subscribeOn(Schedulers.io())
        .unsubscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribeWith(object : DisposableSubscriber<Optional<String>>() {
          override fun onNext(message: Optional<String>) {
            if (message.isPresent() && message.get() == "MESSAGE_RELOAD_DASHBOARD_ACTION_WIDGET") {
              Timber.v("WidgetViewOfflineAction (${widget.name}) -> RxRefreshDashboardWidget: ${message.get()}")
              // show background image or drawable
              widget.backgroundUrl.let {
                if (it.isNullOrEmpty().not()) {
                  // Passes true here, where the initial load in initWidget passes false.
                  imageUtil.loadImage(
                    binding.widgetContent.widgetSudokuImage,
                    widget.backgroundUrl,
                    true,
                    this@WidgetViewOfflineAction
                  )
                } else if (widget.backgroundDrawable != 0) { // display background drawable
                  binding.widgetContent.placeholder.placeholderImage.visibility = INVISIBLE
                  binding.widgetContent.widgetSudokuImage.setImageResource(widget.backgroundDrawable)
                }
              }
            }
          }

          override fun onError(e: Throwable) {
            // do nothing
          }

          override fun onComplete() {
            // do nothing
          }
        })
      // The subscription is added to the base class's compositeDisposable when that exists;
      // otherwise only the next registerForReload call disposes it.
      compositeDisposable?.apply {
        reloadSubscription?.let { reloadSubscription -> this.add(reloadSubscription) }
      }
    }

    override fun onImageLoadFailed(imageView: ImageView) {
      Timber.w("WidgetViewOfflineAction (${widget.name}) -> onImageLoadFailed")
      binding.widgetContent.placeholder.placeholderImage.visibility = VISIBLE
    }

    override fun onImageLoaded(imageView: ImageView) {
      Timber.v("WidgetViewOfflineAction (${widget.name}) -> onImageLoaded")
      binding.widgetContent.placeholder.placeholderImage.visibility = INVISIBLE
    }

    /**
     * Order matters: super.initWidget runs first, then the layout, the url and directory fields,
     * the click listener and the background image, and finally a posted block.
     */
    override fun initWidget(widget: DashboardWidget) {
      super.initWidget(widget)

      binding.widgetContent.widgetSudokuImage.clipToOutline = true

      // For full-size images the image is pinned to all four edges of its parent with zero margins
      // so it fills the parent; the cast throws ClassCastException if the parent is not a
      // ConstraintLayout.
      if (widget.isFullSizeImage) {
        val layout: ConstraintLayout = this.binding.widgetContent.widgetSudokuImage.parent as ConstraintLayout
        val cs = ConstraintSet()
        cs.clone(layout)
        cs.connect(this.binding.widgetContent.widgetSudokuImage.id, ConstraintSet.TOP, layout.id, ConstraintSet.TOP, 0)
        cs.connect(this.binding.widgetContent.widgetSudokuImage.id, ConstraintSet.BOTTOM, layout.id, ConstraintSet.BOTTOM, 0)
        cs.connect(this.binding.widgetContent.widgetSudokuImage.id, ConstraintSet.RIGHT, layout.id, ConstraintSet.RIGHT, 0)
        cs.connect(this.binding.widgetContent.widgetSudokuImage.id, ConstraintSet.LEFT, layout.id, ConstraintSet.LEFT, 0)
        cs.applyTo(layout)
        val params = this.binding.widgetContent.widgetSudokuImage.layoutParams as ConstraintLayout.LayoutParams
        params.setMargins(0, 0, 0, 0)
        this.binding.widgetContent.widgetSudokuImage.layoutParams = params
      }

      widgetDirectory = "widgets/${widget.name}"

      url = widget.url

      (parent as? WidgetWrapperView)?.apply {
        setOnClickListener {
          // The bar is shown at once. If a download is already running, it stays visible until
          // that download clears it.
          binding.widgetContent.progressBar.visibility = VISIBLE

          if (dashboardFileExists().not()) {
            Timber.w("WidgetViewOfflineAction (${widget.name}) -> the file does not exist")
            // Without a connection, the user gets a snackbar instead of a download attempt.
            if (isCurrentlyConnected) {
              if (downloadInProgress.get().not()) {
                // If the download is not on the way, start it
                downloadWidget(true)
              }
            } else {
              binding.widgetContent.progressBar.visibility = GONE
              Snackbar.make(
                this@WidgetViewOfflineAction,
                R.string.no_internet_connection_no_function,
                Snackbar.LENGTH_LONG
              ).show()
            }
          } else {
            openDashboard()
          }
        }
      }

      // isInEditMode is true in the layout editor preview, where image loading is skipped.
      if (isInEditMode.not()) {
        // If there is a background url, then download the image to display it

        widget.backgroundUrl.let {
          if (it.isNullOrEmpty().not()) {
            imageUtil.loadImage(
              this.binding.widgetContent.widgetSudokuImage,
              widget.backgroundUrl,
              false,
              this
            )
          } else if (widget.backgroundDrawable != 0) { // display background drawable
            binding.widgetContent.placeholder.placeholderImage.visibility = INVISIBLE
            binding.widgetContent.widgetSudokuImage.setImageResource(widget.backgroundDrawable)
          }
        }
      }

      // Posting defers this until the view is attached and has gone through a layout pass, so the
      // measured sizes are normally set by then.
      post {
        registerForReload(widget)

        Timber.v("WidgetViewOfflineAction (${widget.name}) -> onMeasure POST: w=$widgetWidth, h=$widgetHeight")
        // Measurement of the widget view
        if (APAWlApp.isDebug() || preferencesHelper.isDeveloperMode()) {
          val tvWidgetMeasurement = findViewById<FrameLayout>(R.id.measurement)
          tvWidgetMeasurement.visibility = VISIBLE
          findViewById<TextView>(R.id.tv_measurement).text =
            context.getString(R.string.dashboard_measurement, widgetWidth, widgetHeight)
        }
      }
    }

    /**
     * Refreshes the dashboard in the background when a connection returns, without opening it.
     */
    override fun onInternetConnected() {
      super.onInternetConnected()
      if (downloadInProgress.get().not()) {
        downloadWidget(false)
      }
    }

    override fun onFinishInflate() {
      super.onFinishInflate()
      // binding is created here, so initWidget and everything it triggers must come after
      // inflation.
      binding = WidgetViewOfflineActionBinding.bind(this)
    }

    override fun onMeasure(
      widthMeasureSpec: Int,
      heightMeasureSpec: Int
    ) {
      // getSize returns the spec's size whatever its mode, so under UNSPECIFIED or AT_MOST this is
      // the given value or limit, not the final size.
      widgetHeight = View.MeasureSpec.getSize(heightMeasureSpec)
      widgetWidth = View.MeasureSpec.getSize(widthMeasureSpec)

      super.onMeasure(widthMeasureSpec, heightMeasureSpec)
    }

    companion object
}
