/*
 * Downloads zip archives over HTTP into a cache file and unpacks them into the download or issue
 * directories; it also reads a resource's Last-Modified time with a HEAD request. downloadToFile
 * does the transfer for both the zip path and the slideshow path, and each caller then unzips the
 * cache file and deletes it. Cache file names come from hashing a key string through IssueFiles,
 * so the same key always maps to the same path. downloadAndUnzip returns false instead of
 * throwing, while downloadSlideshow catches nothing itself.
 */
package app.lorsanix

import at.apa.pdfwlclient.data.model.issue.AddOn
import at.apa.pdfwlclient.data.remote.download_wrapper.DownloadFailedException
import download.OkHttpSingleDownloader
import java.io.File
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL
import java.util.Date
import okhttp3.Request
import okhttp3.Response
import okio.BufferedSink
import okio.buffer
import okio.sink
import io.reactivex.Single
import io.reactivex.SingleEmitter
import app.util.IssueFiles
import app.util.unzip
import timber.log.Timber

class ImageCache(
    private val fileUtil: IssueFiles,
    private val okHttpSingleDownloader: OkHttpSingleDownloader,
) {

    /**
     * Streams a successful response body into fileDestination. On a non-success status, or on a
     * download or IO failure, it logs and returns normally with no file in place, so callers get
     * no error from this method.
     */
    private fun downloadToFile(url: String, fileDestination: File) {
        Timber.d("downloadFile from $url to $fileDestination")
        var response: Response? = null
        var sink: BufferedSink? = null
        try {
            // Removes any older file so a failed download leaves nothing behind to unzip.
            fileDestination.delete()
            val request = Request.Builder().url(URL(url)).build()
            response = okHttpSingleDownloader.execute(request)
            if (response.isSuccessful) {
                val body = response.body
                if (body != null) {
                    fileDestination.let {
                        // The sink is held in the outer variable so the finally block can close it
                        // if writeAll throws partway; a second close on an already closed okio
                        // buffered sink does nothing.
                        sink = it.sink().buffer()
                        sink?.writeAll(body.source())
                        sink?.close()
                    }
                }
            } else {
                Timber.w("response not successful: ${response.message}")
            }
        } catch (e:DownloadFailedException){
            Timber.e(e, "download failed: ${e.message}")
            fileDestination.delete()
        }
        catch (e: IOException) {
            Timber.e(e, "download failed: ${e.message}")
            fileDestination.delete()
        } finally {
            try {
                sink?.close()
            } catch (e: IOException) {
                Timber.e(e)
            }
            // Closing the response releases its connection on the success path and on the failure
            // paths.
            response?.close()
        }
    }

    /**
     * Places the hashed key inside the cache directory; equal keys give the same file, which each
     * download overwrites.
     */
    private fun cacheFileFor(urlString: String) = File(fileUtil.getCacheDir(), fileUtil.hashUrl(urlString))

    /**
     * Returns false if any step throws, including a failed rename, and returns true only after the
     * staged contents have replaced the destination.
     */
    fun downloadAndUnzip(destination: String, url: String): Boolean {
        Timber.d("downloadFileAndUnzipToDestination from %s to %s", url, destination)
        try {
            val destinationDir = File(fileUtil.getDownloadDir2(), destination)
            // The cache file is keyed by destination, not by url, so repeated downloads for one
            // destination reuse a single cache file.
            val cacheFile = cacheFileFor(destination)
            downloadToFile(url, cacheFile)
            // Unzips into a staging directory first so earlier contents stay until the new ones are complete.
            val stagingDir = File(fileUtil.getDownloadDir2(), "$destination.tmp")
            // Clears leftovers from an earlier interrupted run so the archive unpacks into an
            // empty directory.
            fileUtil.deleteFile(stagingDir)
            cacheFile.unzip(stagingDir)
            // Old contents are removed only after unzipping has succeeded. renameTo reports
            // failure by returning false rather than by throwing, so the explicit exception below
            // routes that case into the false result.
            fileUtil.deleteFile(destinationDir)
            if (!stagingDir.renameTo(destinationDir)) {
                throw IOException("could not move $stagingDir to $destinationDir")
            }
            cacheFile.delete()

        } catch (e: Exception) {
            Timber.e(e, "downloadFilesAndUnzipToDestination error: %s", e.message)
            return false
        }
        return true
    }

    /**
     * Acts only on add-ons whose type equals "slideshow" ignoring case, and only when addOn.url is
     * non-null. An existing done file skips the network entirely.
     */
    fun downloadSlideshow(addOn: AddOn) {
        if (addOn.type.equals("slideshow", true)) {
            // For example, an issues dir /x, directory slides and done file ok give /x/slides/ok,
            // using the platform separator.
            val doneFileUrl = "${fileUtil.getIssuesDir(addOn.owningIssueId)}${File.separator}${addOn.directory}${File.separator}${addOn.doneFile}"
            val doneFile = File(doneFileUrl)
            if (!doneFile.exists()) {
                addOn.url?.let { url ->
                    Timber.d("Slideshow -> download from url $url")
                    val cacheFile = cacheFileFor(url)
                    downloadToFile(url, cacheFile)
                    val destDir = fileUtil.getIssuesDir(addOn.owningIssueId)
                    // Unpacks directly into the issue directory with no staging step, so the paths
                    // inside the archive decide where the files land.
                    cacheFile.unzip(destDir)
                    cacheFile.delete()
                }
            } else {
                Timber.d("Slideshow -> no need to download, doneFile exists: $doneFileUrl")
            }
        }
    }

    /**
     * Sends a HEAD request and emits the Last-Modified time in epoch milliseconds. It emits 0 when
     * the status is not 200 or the header is absent, because HttpURLConnection reports an unknown
     * lastModified as 0.
     */
    private fun fetchLastModified(urlString: String, emitter: SingleEmitter<Long>) {

        Timber.d("ImageCache -> getLastModifiedViaHttpHeaderRequest from $urlString")
        var last = 0L
        var connection: HttpURLConnection? = null
        // This is a static HttpURLConnection setting, so it turns off redirect following for every
        // later connection in the process; a redirect status here then yields 0.
        HttpURLConnection.setFollowRedirects(false)
        try {
            val url = URL(urlString)
            connection = url.openConnection() as HttpURLConnection
            connection.requestMethod = "HEAD"
            if (connection.responseCode == HttpURLConnection.HTTP_OK) {
                last = connection.lastModified
            } else {
                Timber.w("ImageCache -> getLastModifiedViaHttpHeaderRequest -> No last-modified information $urlString")
            }
        } catch (e: IOException) {
            // Once onError has run, the emitter is terminated, so the onSuccess call below has no
            // effect for that subscriber.
            emitter.onError(e)
        } finally {
            connection?.disconnect()
        }
        if (last == 0L) {
            Timber.d("ImageCache -> getLastModifiedViaHttpHeaderRequest -> No last-modified information $urlString")
        } else {
            Timber.d("ImageCache -> getLastModifiedViaHttpHeaderRequest -> Last-Modified: ${Date(last)}")
        }
        emitter.onSuccess(last)
    }

    /**
     * The request runs on subscription, on the subscribing thread unless a scheduler is applied,
     * and each subscription makes a new request.
     */
    fun lastModifiedSingle(urlString: String): Single<Long> =
        Single.create { emitter: SingleEmitter<Long> ->
            fetchLastModified(urlString, emitter)
        }

    /**
     * Delegates entirely, so it has the same staging and the same false-on-error behaviour.
     */
    fun downloadZip(destination: String, url: String): Boolean = downloadAndUnzip(destination, url)

}
