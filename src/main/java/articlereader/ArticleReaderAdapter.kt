/*
 * Shows a list of NewsItemWithSection entries as RecyclerView pages. Each page's WebView loads the
 * item's local HTML file, with reader settings added as query parameters, or shows a no-content
 * text when the file is absent. Bound WebViews are tracked in a weak-reference map under a
 * position-based tag. A view is added in onBindViewHolder only when a file exists and is removed
 * in onViewRecycled, so getWebViewByPosition and getVisibleWebViews find only views that are still
 * bound and not yet collected. setNewsItems replaces the whole list, while notifySectionDownload
 * rebinds just the pages of one section so that files now on disk get loaded.
 */
package articlereader

import android.annotation.SuppressLint
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.config.AppConfig
import app.config.PreferencesHelper
import app.reader.ArticleWebViewClient
import app.util.DeviceHelper
import app.util.IssueFiles
import at.apa.pdfwlclient.data.model.issue.NewsItem
import at.apa.pdfwlclient.ui.articlereader.webview.ArticleReaderWebView
import at.apa.pdfwlclient.util.articlereader.SynchronousJavascriptInterface
import at.apa.pdfwlclient.whitelabel.R
import articlereader2.NewsItemWithSection
import java.io.File
import java.lang.ref.WeakReference
import timber.log.Timber

class ArticleReaderAdapter(
    private val issueId: String,
    private val assetsHelper: AppConfig,
    private val preferencesHelper: PreferencesHelper,
    private val deviceHelper: DeviceHelper,
    private val fileUtil: IssueFiles,
    private val customWebViewClient: ArticleWebViewClient,
    private val synchronousJavascriptInterface: SynchronousJavascriptInterface
) : RecyclerView.Adapter<ArticleReaderAdapter.ArticleViewHolder>() {
    /**
     * Indexed by adapter position: onBindViewHolder and notifySectionDownload both treat a list
     * index as a page position.
     */
    private var newsItems: List<NewsItemWithSection> = listOf()
    /**
     * Keys have the form "ArticleAdapterView-<position>". Weak references keep this map from
     * holding views alive once the RecyclerView drops them.
     */
    private val webViewsByTag = mutableMapOf<String, WeakReference<WebView>>()

    private fun getFileUrlForNewsItem(newsItem: NewsItem): String? {
        // The path is the issues dir of the item's own owningIssueId, then directory, then html.
        // For example, issues dir "/x/42", directory "a1" and html "index.html" give
        // "/x/42/a1/index.html". The adapter's issueId is used only for logging.
        val itemFile = File("${fileUtil.getIssuesDir(newsItem.owningIssueId)}${File.separator}${newsItem.directory}${File.separator}${newsItem.html}")
        Timber.v("ArticleReader ($issueId) -> Directory of NewsItem: %s", itemFile.absolutePath)
        // A null result makes onBindViewHolder show the no-content view and skip registering the
        // WebView.
        return if (itemFile.exists()) "file:///${itemFile.absolutePath}" else null
    }

    /**
     * The parameters are appended after a literal "?", so the given url is expected to carry no
     * query of its own.
     */
    private fun loadUrl(webView: WebView, url: String) {
        // Reader settings go in as query parameters. Example:
        // "…/index.html?clientVersion=…&deviceType=…&deviceLocale=…&currentFontSize=…&dark=true".
        val urlWithParams = "$url?clientVersion=${assetsHelper.userAgent}" +
                "&deviceType=${deviceHelper.deviceType}" +
                "&deviceLocale=${deviceHelper.locale}" +
                "&currentFontSize=${preferencesHelper.htmlreaderCurrentTextSize}" +
                "&dark=${preferencesHelper.isArticleReaderDarkmode}"
        Timber.v("ArticleReader ($issueId) -> loadUrl: ${webView.tag}, $urlWithParams")

        webView.loadUrl(urlWithParams)
    }

    fun getVisibleWebViews(): List<WebView> {
        // mutableMapOf keeps insertion order, so views come back in bind order; entries whose
        // views were already collected are dropped.
        return webViewsByTag.toList().mapNotNull { it.second.get() }
    }

    fun getWebViewByPosition(position: Int): WebView? {
        // The tag format must match the one set in onBindViewHolder. The result is null when the
        // position is not bound, was recycled, had no file, or its view was collected.
        val tag = "ArticleAdapterView-$position"
        val webView = webViewsByTag[tag]?.get()
        Timber.v("ArticleReader ($issueId) -> Adapter -> getWebViewByPosition ($position) with tag=$tag: webView=$webView")
        return webView
    }

    fun notifySectionDownload2(sectionId: String) = notifySectionDownload(sectionId)

    fun notifySectionDownload(sectionId: String) {
        Timber.v("ArticleReader ($issueId) -> notifySectionDownload(sectionId: $sectionId)")
        // Every item of the section is rebound. Rebinding runs onBindViewHolder again, which
        // rechecks the file on disk and loads it if it now exists.
        newsItems.withIndex().filter {
            it.value.section.id == sectionId
        }.map { it.index }.forEach { newsItemIndex ->
            Timber.v("ArticleReader ($issueId) -> notifySectionDownload - refreshing page with index $newsItemIndex")
            notifyItemChanged(newsItemIndex) // reload newsItem
        }
    }

    @SuppressLint("NotifyDataSetChanged")
    fun setNewsItems(newsItemsWithSection: List<NewsItemWithSection>) {
        newsItems = newsItemsWithSection
        // Old tag entries are not cleared here; they leave the map only through onViewRecycled or
        // garbage collection.
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int = newsItems.size

    override fun onBindViewHolder(holder: ArticleViewHolder, position: Int) {
        // Every bind starts the page invisible; nothing in this adapter sets it visible again.
        holder.webView.visibility = View.INVISIBLE
        val tag = "ArticleAdapterView-$position"
        // Holders are reused, so the tag is reset on each bind to point at the current position.
        holder.webView.tag = tag
        Timber.v("ArticleReader ($issueId) -> onBindViewHolder: %s", tag)

        // Both branches set the colors because a reused holder would otherwise keep the colors of
        // its previous bind after a dark mode switch.
        if (preferencesHelper.isArticleReaderDarkmode) {
            holder.webView.setBackgroundColor(holder.webView.context.getColor(R.color.articlereader_background_darkmode))
            holder.noContentView.setTextColor(holder.noContentView.context.getColor(R.color.articlereader_no_content_text_darkmode))
        }
        else {
            holder.webView.setBackgroundColor(holder.webView.context.getColor(R.color.articlereader_background))
            holder.noContentView.setTextColor(holder.noContentView.context.getColor(R.color.articlereader_no_content_text))
        }

        // Only pages that have a file are registered for lookup by position.
        getFileUrlForNewsItem(newsItems[position].item)?.let {
            webViewsByTag[tag] = WeakReference(holder.webView)
            Timber.v("ArticleReader ($issueId) -> Adapter -> onBindViewHolder visibleWebViews=${webViewsByTag.entries.map { it.key }}")
            loadUrl(holder.webView, it)
            holder.noContentView.visibility = View.GONE
        } ?: run {
            holder.noContentView.visibility = View.VISIBLE
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ArticleViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.articlereader_adapter, parent, false)
        return ArticleViewHolder(view, customWebViewClient, synchronousJavascriptInterface)
    }

    override fun onViewRecycled(holder: ArticleViewHolder) {
        // Without this removal, the recycled view would still be returned for its old position
        // until it was collected.
        webViewsByTag.remove(holder.webView.tag)
        Timber.v("ArticleReader ($issueId) -> Adapter -> onViewRecycled(tag: ${holder.webView.tag}, visibleWebViews=${webViewsByTag.entries.map { it.key }}")
        super.onViewRecycled(holder)
    }

    /**
     * The JavaScript interface and WebViewClient are attached once, when the holder is created,
     * before any loadUrl. Every page later loaded in this WebView can reach the interface under
     * interfaceName.
     */
    @SuppressLint("SetJavaScriptEnabled")
    class ArticleViewHolder(itemView: View, customWebViewClient: ArticleWebViewClient, synchronousJavascriptInterface: SynchronousJavascriptInterface) : RecyclerView.ViewHolder(itemView) {
        val webView: ArticleReaderWebView = itemView.findViewById(R.id.articleWebView)
        val noContentView: TextView = itemView.findViewById(R.id.articlereader_nocontent_tv)

        init {
            webView.addJavascriptInterface(synchronousJavascriptInterface, synchronousJavascriptInterface.interfaceName)
            webView.webViewClient = customWebViewClient
        }
    }
}
