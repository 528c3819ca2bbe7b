/*
 * Loads a remote image into an ImageView with Glide while keeping Glide's cache in step with a
 * last-modified value stored per URL in the database. loadImage reads the stored record and either
 * uses its value directly or first fetches a fresh one from downloadHelper and stores it. It
 * refreshes when a reload is forced, when dateUtil reports the last check as older than 60
 * minutes, or when no record could be read. Every path for a valid URL ends in loadImageWithGlide,
 * which reports the outcome through ImageCacheCallback.
 */
package app.util

import android.annotation.SuppressLint
import android.graphics.drawable.Drawable
import android.webkit.URLUtil
import android.widget.ImageView
import app.lorsanix.ImageCache
import app.datamanager.DataManager
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.Target
import com.bumptech.glide.signature.ObjectKey
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import timber.log.Timber
import java.util.Date

class ImageCache(
    private val downloadHelper: ImageCache,
    private val dateUtil: DateUtil,
    private val dataManager: DataManager
) {

    interface ImageCacheCallback {
        fun onImageLoaded(imageView: ImageView)
        fun onImageLoadFailed(imageView: ImageView)
    }

    @SuppressLint("CheckResult")
    private fun refreshImageFromHead(
        imageView: ImageView,
        url: String,
        lastModified: Long,
        callback: ImageCacheCallback
    ) {
        // The database update in doOnSuccess runs on the io thread, before the result reaches the
        // main thread.
        downloadHelper.lastModifiedSingle(url)
            .doOnSuccess { l ->
                l?.let {
                    dataManager.databaseHelper.updateLastModified(url, it)
                }
            }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .unsubscribeOn(Schedulers.io())
            .subscribe({ lastModified ->
                Timber.d(
                    "ImageCache -> headRequest lastModified: ${Date(
                        lastModified
                    )}, " +
                            "url: $url"
                )
                loadImageWithGlide(imageView, url, lastModified, callback)
            }, { error ->
                Timber.e(
                    error, "ImageCache ->  error while doing headRequest:" +
                            " ${error.message}"
                )
                // On failure the previously stored value is used, so the image still loads with
                // its earlier cache key.
                loadImageWithGlide(imageView, url, lastModified, callback)
            })
    }

    @SuppressLint("CheckResult", "DiscouragedApi")
    private fun loadImageWithGlide(
        imageView: ImageView,
        url: String,
        lastModified: Long,
        callback: ImageCacheCallback
    ) {
        Timber.d("ImageCache -> loadImage: lastModified=$lastModified, url=$url")
        // When the context is rejected, nothing is loaded and neither callback method is called.
        if (AppUtils.isValidActivityContext(imageView.context)) {
            val options = RequestOptions()
            // The timestamp becomes part of Glide's cache key. A changed value, e.g. 1000 stored
            // and 2000 fetched, misses the cache and loads the URL anew, while an unchanged one
            // reuses the cached image; -1 keeps the default key.
            if (lastModified != -1L) {
                options.signature(ObjectKey(lastModified))
            }
            Glide.with(imageView.context)
                .load(url)
                .apply(options)
                .listener(object : RequestListener<Drawable> {
                    override fun onLoadFailed(
                        e: GlideException?, model: Any?,
                        target: Target<Drawable>, isFirstResource: Boolean
                    ): Boolean {
                        Timber.i(
                            "ImageCache -> Glide onLoadFailed url=$url, exception=${e?.message}"
                        )
                        callback.onImageLoadFailed(imageView)
                        // Returning false lets Glide go on with its normal failure handling for
                        // the target.
                        return false
                    }

                    override fun onResourceReady(
                        resource: Drawable, model: Any,
                        target: Target<Drawable>?, dataSource: DataSource, isFirstResource: Boolean
                    ): Boolean {
                        Timber.d(
                            "ImageCache -> Glide onResourceReady: " +
                                    "url=$url, dataSource=$dataSource"
                        )
                        callback.onImageLoaded(imageView)
                        // Returning false lets Glide still set the drawable on the ImageView.
                        return false
                    }
                })
                .into(imageView)
        }
    }

    @SuppressLint("CheckResult")
    fun loadImage(
        imageView: ImageView,
        url: String,
        forceUrlReload: Boolean,
        callback: ImageCacheCallback
    ) {
        // Invalid URLs fail synchronously, without touching the database.
        if (URLUtil.isValidUrl(url)) {
            dataManager.databaseHelper.getCacheImage(url)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .unsubscribeOn(Schedulers.io())
                .subscribe({ cacheImage ->
                    Timber.d(
                        "ImageCache -> getCacheImageFromImageUrl: $cacheImage"
                    )
                    val lastModified = cacheImage.lastModified
                    // A forced reload is checked first and always refreshes; otherwise the age of
                    // lastHeadRequest decides between a refresh and a direct Glide load with the
                    // stored lastModified.
                    if (forceUrlReload) {
                        Timber.d("ImageCache -> forceUrlReload: $url")
                        refreshImageFromHead(imageView, url, lastModified, callback)
                    } else if (dateUtil
                            .isOlderThanMinutes(cacheImage.lastHeadRequest, 60)
                    ) {
                        Timber.d("ImageCache -> isMoreThan24HoursAgo: $url")
                        refreshImageFromHead(imageView, url, lastModified, callback)
                    } else {
                        loadImageWithGlide(imageView, url, lastModified, callback)
                    }
                }, { error ->
                    Timber.i(
                        "ImageCache -> getCacheImageFromImageUrl error: " +
                                error.message
                    )
                    // Without a readable record the refresh starts from -1, so if it also fails
                    // Glide loads without a signature.
                    refreshImageFromHead(imageView, url, -1, callback)
                })
        } else {
            Timber.i("ImageUtil -> loadImage URL is not valid: $url")
            callback.onImageLoadFailed(imageView)
        }
    }

}
