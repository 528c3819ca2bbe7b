/*
 * Intercepts every navigation in an article WebView and turns custom-scheme links into
 * ArticleViewCallback calls, mail intents or in-app browser launches. shouldOverrideUrlLoading
 * matches the URL's prefix without regard to case and hands it to one private handler. The link
 * handlers log a stats event with the issue and article ids of the callback's current news item.
 * Add-on links are resolved against that item's add-on list and dispatched by type.
 * onPageCommitVisible hides a page whose dark= flag disagrees with the stored dark-mode setting,
 * and onPageFinished applies a non-default text size through JavaScript.
 */
package app.reader

import android.content.Context
import android.content.Intent
import android.net.MailTo
import android.net.Uri
import android.view.View
import android.webkit.WebView
import android.webkit.WebViewClient
import at.apa.pdfwlclient.data.model.issue.AddOn
import at.apa.pdfwlclient.ui.inappwebview.InAppWebViewActivity
import app.config.PreferencesHelper
import app.stats.StatsEvent
import app.stats.StatsEventType
import app.stats.StatsManager
import app.util.UrlHelper
import app.util.logVerbose
import timber.log.Timber

class ArticleWebViewClient(
    private val context: Context,
    private val preferencesHelper: PreferencesHelper,
    private val statsManager: StatsManager,
    private val urlHelper: UrlHelper
) : WebViewClient() {

    /**
     * Stays null until setCallback is called; every use goes through ?., so reader actions and
     * stats events are skipped silently until then.
     */
    private var callback: ArticleViewCallback? = null

    private fun openArticle(url: String) {
        val newsItemId = url.replace("MPS.gotoarticle://", "", true)
        callback?.openArticle(newsItemId)
    }

    private fun openMailTo(url: String) {
        // The parsed to and cc values are each passed as one string in a one-element array, the
        // form that EXTRA_EMAIL and EXTRA_CC take.
        val setupMailTo = MailTo.parse(url)
        val intent = Intent(Intent.ACTION_SEND).apply {
            type = "message/rfc822"

            setupMailTo.let {
                putExtra(Intent.EXTRA_EMAIL, arrayOf(it.to))
                putExtra(Intent.EXTRA_SUBJECT, it.subject)
                it.cc?.let { cc -> putExtra(Intent.EXTRA_CC, arrayOf(cc)) }
                putExtra(Intent.EXTRA_TEXT, it.body)
            }
        }
        context.startActivity(intent)
    }

    private fun openAddOn(url: String) {
        // Only the first occurrence of the prefix is removed; the rest, which may carry a #suffix,
        // goes to handleAddOn.
        val addOnUrl = url.replaceFirst("MPS.addon://", "", true)
        handleAddOn(addOnUrl)
    }

    private fun openExternalLink(url: String) {
        // The helper's return value is recorded as the event's url, and the event is logged only
        // when the reader has a current news item.
        val openedInAppBrowser = urlHelper.openExternalUrl(context, url)

        callback?.getCurrentNewsItem()?.let {
            statsManager.logEvent(
                StatsEvent(
                    statsEvent = StatsEventType.ArticleOpenLinkExternal,
                    url = openedInAppBrowser,
                    issueId = it.owningIssueId,
                    articleId = it.id
                )
            )
        }
    }

    private fun openSection(url: String) {
        val section = url.replace("MPS.gotosection://", "", true)
        callback?.openSection(section)
    }

    private fun openInternalLink(url: String) {
        var linkUrl: String? = null

        if (url.contains("?url", true)) {
            urlHelper.openInternalUrlInAppBrowser(context, url, false)
            linkUrl = Uri.parse(url).getQueryParameter("url")
        } else {
            linkUrl = url.replaceFirst("MPS.openLinkInternal://", "", true)
            val intent = InAppWebViewActivity.createIntent(context, url = linkUrl)
            context.startActivity(intent)
        }

        callback?.getCurrentNewsItem()?.let {
            statsManager.logEvent(
                StatsEvent(
                    statsEvent = StatsEventType.ArticleOpenLinkInternal,
                    url = linkUrl,
                    issueId = it.owningIssueId,
                    articleId = it.id
                )
            )
        }
    }

    /**
     * Drops every whitespace character, even inside a path, so " a.jpg,\n b.jpg " becomes
     * "a.jpg,b.jpg".
     */
    private fun cleanupSlideshowImagesString(imagesString: String): String {
        val imagesStringBuffer = StringBuilder()

        for (i in 0 until imagesString.length) {
            val char = imagesString[i]
            if (!char.isWhitespace()) {
                imagesStringBuffer.append(char)
            }
        }

        return imagesStringBuffer.toString()
    }

    /**
     * Splits the cleaned string on commas; "a.jpg,b.jpg" gives two paths, and empty entries
     * between doubled commas are kept.
     */
    private fun getSlideshowImagesFromPaths(imagePaths: String): List<String> {
        val delimiter = ","
        val inputString = cleanupSlideshowImagesString(imagePaths)

        return inputString.split(delimiter)
    }

    /**
     * Does nothing without a callback or an images parameter; a missing position parameter is
     * passed on as -1.
     */
    private fun openSlideshow(url: String) {
        callback?.let { webCallback ->
            val selectedImagesString = Uri.parse(url).getQueryParameter("images")

            if (selectedImagesString != null) {
                val slideshowPaths = getSlideshowImagesFromPaths(selectedImagesString)
                if (slideshowPaths.isNotEmpty()) {
                    val slideshowPositionString = Uri.parse(url).getQueryParameter("position")
                    val slideshowPosition = slideshowPositionString?.toInt() ?: -1

                    webCallback.showSlideshowImages(slideshowPosition, slideshowPaths)
                } else {
                    Timber.w("ArticleReader -> handleMpsOpenSlideshow -> imagePaths is empty")
                }
            }
        }
    }

    private fun hasUrlPrefix(url: String, prefix: String): Boolean {
        return url.startsWith(prefix, true)
    }

    fun setCallback(customWebViewCallback: ArticleViewCallback) {
        this.callback = customWebViewCallback
    }

    /**
     * Hides the WebView while its page's dark flag disagrees with the reader setting. The flag is
     * the text after the first "dark=", so "?id=1&dark=true&x=2" gives "true&x=2", which counts as
     * true through startsWith. A URL without dark= leaves visibility as it is.
     */
    override fun onPageCommitVisible(view: WebView?, url: String?) {
        super.onPageCommitVisible(view, url)

        url?.let {
            if (it.indexOf("dark=") != -1) {
                val substring = it.substring(it.indexOf("dark="))
                val booleanValue = substring.replace("dark=", "")
                Timber.d(
                    "ArticleReader -> onPageCommitVisible: %s, booleanValue=%s, url=%s",
                    view?.tag,
                    booleanValue,
                    url
                )

                if (preferencesHelper.isArticleReaderDarkmode && booleanValue.startsWith("true")) {
                    view?.visibility = View.VISIBLE
                } else if (!preferencesHelper.isArticleReaderDarkmode && booleanValue.startsWith("false")) {
                    view?.visibility = View.VISIBLE
                } else {
                    // Any other combination, including an empty flag, hides the view.
                    view?.visibility = View.INVISIBLE
                }
            }
        }
    }

    override fun onPageFinished(view: WebView, url: String) {
        super.onPageFinished(view, url)

        Timber.v(
            "ArticleReader -> onPageFinished: %s, %s", view.tag,
            url
        )

        // A value of 100 sends nothing, while any other stored value, such as 120, runs
        // javascript:setFontSize(120) in the loaded page.
        if (preferencesHelper.htmlreaderCurrentTextSize != 100) {
            view.loadUrl("javascript:setFontSize(${preferencesHelper.htmlreaderCurrentTextSize})")
        }
    }

    override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
        logVerbose(
            Timber,
            "ArticleReader -> shouldOverrideUrlLoading: %s, %s",
            view.tag,
            url
        )

        // The prefixes never overlap, so their order does not change the result; a URL that
        // matches none, such as a plain http link, is dropped.
        when {
            hasUrlPrefix(url, "MPS.gotoarticle://") -> {
                openArticle(url)
            }

            hasUrlPrefix(url, "MPS.gotofirstarticle://") -> {
                callback?.showFirstArticle()
            }

            hasUrlPrefix(url, "MPS.gotolastarticle://") -> {
                callback?.showLastArticle()
            }

            hasUrlPrefix(url, "MPS.gotonextarticle://") -> {
                callback?.showNextArticle()
            }

            hasUrlPrefix(url, "MPS.gotopreviousarticle://") -> {
                callback?.showPreviousArticle()
            }

            hasUrlPrefix(url, "MPS.gotosection://") -> {
                openSection(url)
            }

            hasUrlPrefix(url, "MPS.openLinkExternal://") -> {
                openExternalLink(url)
            }

            hasUrlPrefix(url, "MPS.openLinkInternal://") -> {
                openInternalLink(url)
            }

            hasUrlPrefix(url, "MPS.addon://") -> {
                openAddOn(url)
            }


            hasUrlPrefix(url, "MPS.showSlideshow://") -> {
                openSlideshow(url)
            }

            hasUrlPrefix(url, "mailto:") -> {
                openMailTo(url)
            }
        }
        // Returning true for every URL stops the WebView from navigating by itself, so only the
        // handlers above react to links.
        return true
    }

    /**
     * The part before # is the add-on id, and the full string is kept for dispatchAddOn, so "77#3"
     * looks up id "77" and later slideshow 3. first throws when no add-on matches; the catch logs
     * this and nothing is dispatched, the same outcome as a missing callback or news item.
     */
    private fun handleAddOn(addOnUrl: String) {
        var addOn: AddOn? = null
        try {
            val addon = if (addOnUrl.contains("#")) {
                val endIndex = addOnUrl.indexOf("#")
                addOnUrl.substring(0, endIndex)
            } else {
                addOnUrl
            }
            val addOnList = callback?.getCurrentNewsItem()?.addOnList
            addOn = addOnList?.first { addon == it.addonId }
        } catch (e: Exception) {
            Timber.e(e, "Exception getting Addon. e=%s", e.message)
        }

        if (addOn != null) {
            dispatchAddOn(addOn, addOnUrl)
        }
    }

    private fun dispatchAddOn(addOn: AddOn, addOnUrl: String) {
        // Add-on types other than weblink, video and slideshow are ignored.
        when (addOn.type) {
            "weblink" -> {
                callback?.openWeblink(addOn)
            }
            "video" -> {
                callback?.openVideo(addOn)
            }
            "slideshow" -> {
                // Stays -1 when there is no # or the text after it is not an integer, as in
                // "77#x".
                var slideshowNumber = -1

                if (addOnUrl.contains("#")) {
                    val hashPosition = addOnUrl.indexOf("#")
                    val slideshowNumberString = addOnUrl.substring(hashPosition + 1)

                    try {
                        slideshowNumber = slideshowNumberString.toInt()
                    } catch (ex: NumberFormatException) {
                        Timber.w("slideshowNumber: NumberFormatException")
                    }
                }

                Timber.v("Slideshow -> url: $addOnUrl, position: $slideshowNumber")
                callback?.openSlideshow(slideshowNumber, addOn)
            }
        }
    }
}
