/*
 * Walks RSS XML with a pull parser and builds one VideoItem per item element from its title,
 * thumbnail url and first enclosure or media:content url. The per-item values are local variables,
 * reset at each item's start and end. Two flags record whether parsing is inside an item or an
 * image element, so titles of the channel image are skipped. Results collect in the items field,
 * which is cleared at the start of each call and copied on return, so calls on one instance must
 * not overlap.
 */
package feed

import androidx.core.text.HtmlCompat
import org.xmlpull.v1.XmlPullParser
import org.xmlpull.v1.XmlPullParserFactory
import java.io.StringReader

/**
 * Parses RSS feed XML and extracts title, thumbnail URL and video URL for each item.
 */
class FeedParser {

    /**
     * State shared across calls: a second parseItems running at the same time would clear and mix
     * into this list.
     */
    private val items = mutableListOf<VideoItem>()

    fun parseItems(xml: String): List<VideoItem> {
        items.clear()
        val factory = XmlPullParserFactory.newInstance()
        // With namespaces off, prefixed names such as "media:thumbnail" arrive as literal names
        // and match the string comparisons below.
        factory.isNamespaceAware = false
        val parser = factory.newPullParser()
        parser.setInput(StringReader(xml))

        var currentTitle: String? = null
        var currentImageUrl: String? = null
        var currentVideoUrl: String? = null
        var insideItem = false
        var insideImage = false

        while (parser.eventType != XmlPullParser.END_DOCUMENT) {
            when (parser.eventType) {
                XmlPullParser.START_TAG -> when {
                    parser.name.equals("item", ignoreCase = true) -> {
                        insideItem = true
                        currentTitle = null
                        currentImageUrl = null
                        currentVideoUrl = null
                    }
                    parser.name.equals("image", ignoreCase = true) -> {
                        insideImage = true
                    }
                    parser.name.equals("title", ignoreCase = true) -> {
                        // nextText leaves the parser on the title's END_TAG, so the parser.next()
                        // at the end of the loop moves past it. nextText throws if the title
                        // contains child elements.
                        val rawTitle = parser.nextText()
                        // Decodes entities and strips markup; for example, "Tom &amp; Jerry"
                        // becomes "Tom & Jerry".
                        val decodedTitle = androidx.core.text.HtmlCompat
                            .fromHtml(rawTitle, androidx.core.text.HtmlCompat.FROM_HTML_MODE_LEGACY)
                            .toString()
                        // Titles of the channel image are not item titles
                        when {
                            insideItem && !insideImage -> currentTitle = decodedTitle
                        }
                    }
                    parser.name.equals("media:thumbnail", ignoreCase = true) -> {
                        // Within an item, the last thumbnail wins. A thumbnail seen outside any
                        // item is wiped at the next item start.
                        val imageUrl: String? = parser.getAttributeValue(null, "url")
                        currentImageUrl = imageUrl
                    }
                    parser.name.equals("enclosure", ignoreCase = true) ||
                    parser.name.equals("media:content", ignoreCase = true) -> {
                        // Only the first non-empty url is kept. For example, an enclosure "a.mp4"
                        // followed by media:content "b.mp4" keeps "a.mp4".
                        if (currentVideoUrl.isNullOrEmpty()) {
                            val videoUrl: String? = parser.getAttributeValue(null, "url")
                            currentVideoUrl = videoUrl
                        }
                    }
                }
                XmlPullParser.END_TAG -> when {
                    parser.name.equals("item", ignoreCase = true) -> {
                        insideItem = false
                        // An item is added even when all three values are null.
                        items.add(VideoItem(currentTitle, currentImageUrl, currentVideoUrl))
                        currentTitle = null
                        currentImageUrl = null
                        currentVideoUrl = null
                    }
                    parser.name.equals("image", ignoreCase = true) -> {
                        insideImage = false
                    }
                }
            }
            parser.next()
        }
        // Returns a copy, so a later call clearing items does not change lists already handed out.
        return items.toList()
    }
}
