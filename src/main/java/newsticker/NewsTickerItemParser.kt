/*
 * Walks an RSS feed with a pull parser and gathers each item's child values in a map keyed by tag
 * name. At the item's end tag, the map becomes one NewsTickerItem, and items come out in feed
 * order.
 */
package newsticker

import java.io.StringReader
import org.xmlpull.v1.XmlPullParser
import org.xmlpull.v1.XmlPullParserFactory

/**
 * Reads a channel's RSS 2.0 feed: per `<item>` the guid, title, link, description (lead),
 * category, pubDate, the enclosure's url (image) and `<mps:paid-content-type>`. Missing values stay
 * empty strings. The result is mutable, because NewsTickerPresenter reorders it in place.
 */
class NewsTickerItemParser {

    fun parse(xml: String): MutableList<NewsTickerItem> {
        val items = ArrayList<NewsTickerItem>()
        // Cleared at each item start, so an item never takes a value left over from the one
        // before.
        val values = HashMap<String, String>()
        // Stays false outside items, so channel-level title, link or description never reach an
        // item.
        var inItem = false

        val factory = XmlPullParserFactory.newInstance()
        // Prefixed names such as "mps:paid-content-type" arrive as literal tag names.
        factory.isNamespaceAware = false
        val parser = factory.newPullParser()
        parser.setInput(StringReader(xml))

        var eventType = parser.eventType
        while (eventType != XmlPullParser.END_DOCUMENT) {
            when (eventType) {
                XmlPullParser.START_TAG -> when {
                    ITEM.equals(parser.name, ignoreCase = true) -> {
                        inItem = true
                        values.clear()
                    }
                    // The image comes from the enclosure's url attribute, not its text; a missing
                    // attribute stores "".
                    inItem && ENCLOSURE.equals(parser.name, ignoreCase = true) ->
                        values[ENCLOSURE] = parser.getAttributeValue(null, "url") ?: ""
                    // Stored under the constant's spelling, so a PUBDATE tag is found under
                    // pubDate. When a tag appears twice, the later text wins.
                    inItem && TEXT_TAGS.any { it.equals(parser.name, ignoreCase = true) } ->
                        values[TEXT_TAGS.first { it.equals(parser.name, ignoreCase = true) }] = parser.nextText().trim()
                }
                // Duplicate guids are not merged; each item end tag adds one item.
                XmlPullParser.END_TAG -> if (ITEM.equals(parser.name, ignoreCase = true)) {
                    inItem = false
                    items.add(
                        NewsTickerItem(
                            values[GUID] ?: "",
                            values[TITLE] ?: "",
                            values[LINK] ?: "",
                            values[DESCRIPTION] ?: "",
                            values[CATEGORY] ?: "",
                            values[PUB_DATE] ?: "",
                            values[ENCLOSURE] ?: "",
                            values[PAID_CONTENT_TYPE] ?: ""
                        )
                    )
                }
            }
            eventType = parser.next()
        }
        return items
    }

    companion object {
        private const val ITEM = "item"
        private const val GUID = "guid"
        private const val TITLE = "title"
        private const val LINK = "link"
        private const val DESCRIPTION = "description"
        private const val CATEGORY = "category"
        private const val PUB_DATE = "pubDate"
        private const val ENCLOSURE = "enclosure"
        private const val PAID_CONTENT_TYPE = "mps:paid-content-type"
        /**
         * enclosure is left out here because its value is read from an attribute.
         */
        private val TEXT_TAGS = listOf(GUID, TITLE, LINK, DESCRIPTION, CATEGORY, PUB_DATE, PAID_CONTENT_TYPE)
    }
}
