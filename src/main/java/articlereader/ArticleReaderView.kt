/*
 * Declares the callbacks an article reader screen implements, covering UI data, opening sections
 * or items, reading progress, sharing, audio, bookmarks and closing. Some members have default
 * bodies: hideReadingProgress calls hideLoading, closeArticleReader2 calls closeArticleReader, and
 * context reads getViewContext.
 */
package articlereader

import android.content.Context
import at.apa.pdfwlclient.data.model.AudioPlayerObject
import at.apa.pdfwlclient.data.model.issue.NewsItem
import articlereader2.ArticleReaderUIData
import app.ui.BaseView

interface ArticleReaderView : BaseView{

    fun showUiData(articleReaderUIData: ArticleReaderUIData)
    fun openSection2(sectionId: String)
    fun openNewsItem(newsItem: NewsItem)
    fun setReadingProgress(progress: Float)
    fun shareArticle(textToShare: String, subject: String, issueId: String?, newsItemId: String?)
    fun playAudio(audioPlayerObject: AudioPlayerObject?)
    override fun hideLoading()
    fun closeArticleReader(message: String? = "")
    fun notifySectionDownload(sectionId: String?)
    fun setBookmarked(newsItem: NewsItem)
    fun hideReadingProgress() = hideLoading()
    fun closeArticleReader2(message: String? = "") = closeArticleReader(message)
    val context: Context?
        get() = getViewContext()

}
