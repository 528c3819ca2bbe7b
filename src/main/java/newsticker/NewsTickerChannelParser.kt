/*
 * Turns the channel-list XML into NewsTickerChannel objects with a pull parser. While it walks the
 * events, it collects the current channel's values in the instance's mutable fields. A channel
 * start tag resets those fields, the child tags fill them, and the channel end tag copies them
 * into a new channel with an empty item list. Because this state lives on the instance, one parser
 * must not run parse on two threads at once.
 */
package newsticker

import java.io.StringReader
import org.xmlpull.v1.XmlPullParser
import org.xmlpull.v1.XmlPullParserFactory

/**
 * Reads the news ticker channel list:
 * `<channels><channel id=".."><title/><feedTitle/><feedUrl/><url/><section/><freeContentVisible/>
 * <paidContentVisible/><ad adId=".." position=".." height=".." [device="phone|tablet"]/></channel></channels>`.
 * An ad limited to one device kind is skipped on the other; the items of a channel are loaded later.
 */
class NewsTickerChannelParser(private val isTablet: Boolean) {

    /**
     * A value the channel omits stays at its reset default; for example, a channel without a
     * section tag gets "".
     */
    private var id = ""
    private var title = ""
    private var feedTitle = ""
    private var feedUrl = ""
    private var url = ""
    private var section = ""
    private var freeContentVisible = false
    private var paidContentVisible = false
    private var ads = ArrayList<NewsTickerAd>()

    fun parse(xml: String): List<NewsTickerChannel> {
        val channels = ArrayList<NewsTickerChannel>()

        val factory = XmlPullParserFactory.newInstance()
        factory.isNamespaceAware = false
        val parser = factory.newPullParser()
        parser.setInput(StringReader(xml))

        var eventType = parser.eventType
        // Malformed XML makes next or nextText throw XmlPullParserException out of parse, and no
        // partial list is returned.
        while (eventType != XmlPullParser.END_DOCUMENT) {
            when (eventType) {
                // Tag names match ignoring case, and unknown tags such as the channels root are
                // skipped. nextText throws if an element holds child elements. Boolean text gives
                // true only for "true" in any case, and anything else gives false.
                XmlPullParser.START_TAG -> when {
                    "channel".equals(parser.name, ignoreCase = true) -> {
                        resetChannel()
                        id = parser.getAttributeValue(null, "id") ?: ""
                    }
                    "title".equals(parser.name, ignoreCase = true) -> title = parser.nextText().trim()
                    "feedTitle".equals(parser.name, ignoreCase = true) -> feedTitle = parser.nextText().trim()
                    "feedUrl".equals(parser.name, ignoreCase = true) -> feedUrl = parser.nextText().trim()
                    "url".equals(parser.name, ignoreCase = true) -> url = parser.nextText().trim()
                    "section".equals(parser.name, ignoreCase = true) -> section = parser.nextText().trim()
                    "freeContentVisible".equals(parser.name, ignoreCase = true) -> freeContentVisible = parser.nextText().trim().toBoolean()
                    "paidContentVisible".equals(parser.name, ignoreCase = true) -> paidContentVisible = parser.nextText().trim().toBoolean()
                    "ad".equals(parser.name, ignoreCase = true) -> {
                        val device = parser.getAttributeValue(null, "device")
                        // An ad without a device attribute applies to both device kinds. On a
                        // tablet, device="phone" is dropped and device="Tablet" is kept.
                        if (device == null || device.equals(if (isTablet) "tablet" else "phone", ignoreCase = true)) {
                            // A missing or non-numeric position or height becomes 0; for example,
                            // position="x" gives 0.
                            ads.add(
                                NewsTickerAd(
                                    parser.getAttributeValue(null, "adId") ?: "",
                                    parser.getAttributeValue(null, "position")?.toIntOrNull() ?: 0,
                                    parser.getAttributeValue(null, "height")?.toIntOrNull() ?: 0
                                )
                            )
                        }
                    }
                }
                // Each channel end tag adds one channel, so duplicate ids give duplicate channels
                // in document order.
                XmlPullParser.END_TAG -> when {
                    "channel".equals(parser.name, ignoreCase = true) -> channels.add(
                        NewsTickerChannel(
                            id,
                            title,
                            feedTitle,
                            feedUrl,
                            url,
                            section,
                            ArrayList(),
                            ads,
                            freeContentVisible,
                            paidContentVisible
                        )
                    )
                }
            }
            // nextText has already consumed the child's end tag, so next moves on to the following
            // sibling.
            eventType = parser.next()
        }
        return channels
    }

    /**
     * A new list per channel, because the finished channel keeps the previous one.
     */
    private fun resetChannel() {
        id = ""
        title = ""
        feedTitle = ""
        feedUrl = ""
        url = ""
        section = ""
        freeContentVisible = false
        paidContentVisible = false
        ads = ArrayList()
    }
}
