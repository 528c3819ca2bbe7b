/*
 * Turns an RSS XML string into RssArticle values by walking pull-parser events in one pass. parse
 * tracks whether it is inside an item, an image block or a description. It copies the text of
 * recognised child elements into the shared itemData map and categories list, and on each closing
 * item tag it calls addArticle, which turns that state into an article and resets it. Image URLs
 * come from media, thumbnail or enclosure url attributes or, when none is set yet, from the first
 * img tag that extractImageUrl finds in content or description HTML. The articles list is a field
 * that parse appends to and returns.
 */
package app.rss

import java.io.IOException
import java.io.StringReader
import java.util.Date
import java.util.regex.Pattern
import org.xmlpull.v1.XmlPullParser
import org.xmlpull.v1.XmlPullParserException
import org.xmlpull.v1.XmlPullParserFactory

class RssParser {
    /**
     * Collects finished articles; it is never cleared, so repeated parse calls on one instance
     * keep appending to the same list.
     */
    private val articles = ArrayList<RssArticle>()
    /**
     * Text of the current item, keyed by the companion constants; CHANNEL_TITLE is the one entry
     * carried from one item to the next.
     */
    private val itemData = HashMap<String, String>()
    /**
     * Categories of the current item, kept apart from itemData because an item can carry several.
     */
    private val categories = ArrayList<String>()

    private fun addArticle() {
        // Builds the article from whatever was gathered since the last item ended, then resets the
        // item state for the next one.
        // A missing or unreadable pubDate leaves the date null.
        val pubDate = try { Date(itemData[PUB_DATE]) } catch (e: IllegalArgumentException) { null }
        // Categories are copied so that clearing the working list below leaves this article's list
        // intact; a missing link becomes an empty string.
        val article = RssArticle(itemData[TITLE], itemData[AUTHOR], itemData[LINK] ?: "", pubDate, itemData[DESCRIPTION],
            itemData[CONTENT], itemData[IMAGE], itemData[CHANNEL_TITLE], itemData[GUID], ArrayList(categories), itemData[PAID_CONTENT_TYPE])
        articles.add(article)
        // The channel title is read before the clear and written back, so every later item gets it
        // as well.
        val channelTitle = itemData[CHANNEL_TITLE]
        itemData.clear()
        channelTitle?.let { itemData[CHANNEL_TITLE] = it }
        categories.clear()
    }

    /**
     * Finds the first occurrence of an image URL (from '<img src="...">' element)
     * in a string.
     *
     * @param input The string from which to extract the URL.
     * @return The image URL or null, if the string does not contain an image.
     */
    private fun extractImageUrl(input: String): String? {
        // The lazy .*? stops at the first '>', and '.' does not match line breaks, so an img tag
        // split across lines is not found. Example: for '<p><img class="a" src="x.jpg"></p>',
        // group 1 is the whole img tag and the src pattern below yields x.jpg; a single-quoted src
        // gives null.
        val matcher = Pattern.compile("(<img .*?>)").matcher(input)
        return if (matcher.find()) {
            matcher.group(1)?.let {
                val matcherUrl = Pattern.compile("src\\s*=\\s*\"(.+?)\"").matcher(it)
                if (matcherUrl.find()) matcherUrl.group(1) else null
            }
        } else {
            null
        }
    }

    /**
     * Parses the passed RSS XML and creates a list of RSS articles from the items.
     *
     * @param xml RSS feed in XML format
     * @return Articles derived from the RSS feed
     * @throws XmlPullParserException
     * @throws IOException
     */
    @Throws(XmlPullParserException::class, IOException::class)
    fun parse(xml: String): List<RssArticle> {
        var inItem = false
        var inImage = false
        var inDescription = false
        val factory = XmlPullParserFactory.newInstance()
        // With namespace awareness off, prefixed elements such as dc:creator or media:content
        // arrive with the prefix in their name, which is why the constants include it, and url
        // attributes are looked up with a null namespace.
        factory.isNamespaceAware = false
        val parser = factory.newPullParser()
        parser.setInput(StringReader(xml))
        // Each pass handles the current event and then advances with next. The nextText calls
        // below consume up to their element's end tag, so those end tags never reach the END_TAG
        // branch, which handles only item, image and description.
        while (parser.eventType != XmlPullParser.END_DOCUMENT) {
            when (parser.eventType) {
            XmlPullParser.START_TAG -> when {
                parser.name.equals(ITEM, ignoreCase = true) -> {
                    inItem = true
                }
                parser.name.equals(IMAGE, ignoreCase = true) -> {
                    inImage = true
                }
                parser.name.equals(TITLE, ignoreCase = true) -> {
                    when {
                        // A title inside an image block is skipped, and one outside any item is
                        // taken as the channel title, which addArticle keeps for every following
                        // article.
                        inItem && !inImage -> {
                            itemData[TITLE] = parser.nextText()
                        }
                        !inItem && !inImage -> {
                            itemData[CHANNEL_TITLE] = parser.nextText()
                        }
                    }
                }
                parser.name.equals(GUID, ignoreCase = true) -> {
                    if (inItem) {
                        itemData[GUID] = parser.nextText()
                    }
                }
                parser.name.equals(LINK, ignoreCase = true) -> {
                    if (inItem) {
                        itemData[LINK] = parser.nextText()
                    }
                }
                // Both dc:creator and author fill AUTHOR, so whichever comes later in the item
                // wins.
                parser.name.equals(CREATOR, ignoreCase = true) || parser.name.equals(AUTHOR, ignoreCase = true) -> {
                    if (inItem) {
                        itemData[AUTHOR] = parser.nextText()
                    }
                }
                parser.name.equals(CATEGORY, ignoreCase = true) -> {
                    if (inItem) {
                        // Each category element adds an entry, so repeated categories are kept in
                        // document order.
                        categories.add(parser.nextText())
                    }
                }
                parser.name.equals(DESCRIPTION, ignoreCase = true) -> {
                    if (inItem) {
                        inDescription = true
                    }
                }
                parser.name.equals(CONTENT_ENCODED, ignoreCase = true) -> {
                    if (inItem) {
                        val text = parser.nextText()
                        // An image already found, for example from an earlier media:thumbnail, is
                        // kept; the full content text is stored either way.
                        if (itemData[IMAGE] == null) {
                            extractImageUrl(text)?.let {
                                itemData[IMAGE] = it
                            }
                        }
                        itemData[CONTENT] = text
                    }
                }
                parser.name.equals(PUB_DATE, ignoreCase = true) -> {
                    // Unlike the other fields, this is stored even outside an item, and it stays
                    // in itemData until the next item ends.
                    itemData[PUB_DATE] = parser.nextText()
                }
                // Media thumbnail, media content and enclosure urls overwrite any image already
                // set, while content and description extraction only fill an empty slot. A missing
                // url attribute stores null, which leaves the slot open for those.
                parser.name.equals(MEDIA_THUMBNAILS, ignoreCase = true) -> {
                    if (inItem) {
                        itemData[IMAGE] = parser.getAttributeValue(null, "url")
                    }
                }
                parser.name.equals(MEDIA_CONTENT, ignoreCase = true) -> {
                    if (inItem) {
                        itemData[IMAGE] = parser.getAttributeValue(null, "url")
                    }
                }
                parser.name.equals(ENCLOSURE, ignoreCase = true) -> {
                    if (inItem) {
                        itemData[IMAGE] = parser.getAttributeValue(null, "url")
                    }
                }
                parser.name.equals(CONTENT_TYPE, ignoreCase = true) -> {
                    if (inItem) {
                        itemData[PAID_CONTENT_TYPE] = parser.nextText()
                    }
                }
            }
            // Every TEXT event inside an item description is appended, so text that the parser
            // reports in several pieces is joined into one string.
            XmlPullParser.TEXT -> if (inDescription) {
                itemData[DESCRIPTION] = (itemData[DESCRIPTION] ?: "") + parser.text

                // Only the current piece of text is searched, and only while no image is set.
                if (itemData[IMAGE] == null) {
                    val imageUrl = parser.text
                    // The extracted URL is stored as the item image.
                    extractImageUrl(imageUrl)?.let {
                        itemData[IMAGE] = it
                    }
                }
            }
            XmlPullParser.END_TAG -> when {
                // The article is finished before inItem drops, so tags that follow are again
                // treated as outside an item.
                parser.name.equals(ITEM, ignoreCase = true) -> {
                    addArticle()
                    inItem = false
                }
                parser.name.equals(IMAGE, ignoreCase = true) -> {
                    inImage = false
                }
                // The flag is only ever raised inside an item, so it is only lowered there.
                parser.name.equals(DESCRIPTION, ignoreCase = true) -> {
                    if (inItem) {
                        inDescription = false
                    }
                }
            }
        }
            parser.next()
        }
        return articles
    }

    /**
     * These are matched case-insensitively against tag names and also serve as itemData keys.
     * CONTENT, CHANNEL_TITLE and PAID_CONTENT_TYPE are only used as keys and are never matched as
     * tags.
     */
    companion object {
        private const val TITLE = "title"
        private const val LINK = "link"
        private const val AUTHOR = "author"
        private const val CREATOR = "dc:creator"
        private const val DESCRIPTION = "description"
        private const val CONTENT = "content"
        private const val CONTENT_ENCODED = "content:encoded"
        private const val PUB_DATE = "pubDate"
        private const val GUID = "guid"
        private const val CHANNEL_TITLE = "channelTitle"
        private const val ITEM = "item"
        private const val IMAGE = "image"
        private const val CATEGORY = "category"
        private const val MEDIA_THUMBNAILS = "media:thumbnail"
        private const val MEDIA_CONTENT = "media:content"
        private const val ENCLOSURE = "enclosure"
        private const val CONTENT_TYPE = "mps:paid-content-type"
        private const val PAID_CONTENT_TYPE = "paidContentType"
    }
}
