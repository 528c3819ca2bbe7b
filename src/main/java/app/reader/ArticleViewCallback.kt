/*
 * Lets the article web view client pass navigation, add-ons and slideshows to the hosting reader,
 * and read its current news item, which supplies the add-ons and the stats ids.
 */
package app.reader

import at.apa.pdfwlclient.data.model.issue.AddOn
import at.apa.pdfwlclient.data.model.issue.NewsItem

interface ArticleViewCallback {

    fun openArticle(newsItemId: String?)

    fun openSection(sectionNumber: String)

    fun openWeblink(addOn: AddOn)

    fun openVideo(addOn: AddOn)

    fun openSlideshow(slideShowNumber: Int, addOn: AddOn)

    fun showSlideshowImages(position: Int, slideshowImagePaths: List<String>)

    fun getCurrentNewsItem(): NewsItem?

    fun showNextArticle()

    fun showPreviousArticle()

    fun showFirstArticle()

    fun showLastArticle()
}
