/*
 * Turns an XML channel list into LiveContentChannel objects with a pull parser. Child tags fill
 * the instance fields, a channel start tag clears them, and a channel end tag copies them into a
 * new object added to the result. The fields live in the instance and are not cleared at the start
 * of parse.
 */
package livechannel

import java.io.StringReader
import org.xmlpull.v1.XmlPullParser
import org.xmlpull.v1.XmlPullParserFactory

class ChannelParser {

    /**
     * Scratch values for the channel being read; a tag missing from a channel leaves its field as
     * resetBasicInfo set it.
     */
    private var id = ""
    private var loginRequired = false
    private var notAuthorizedUrl = ""
    private var description = ""
    private var url = ""
    private var lastModified = ""

    fun parse(xml: String): List<LiveContentChannel> {
        val channels = ArrayList<LiveContentChannel>()

        val factory = XmlPullParserFactory.newInstance()
        factory.isNamespaceAware = false
        val parser = factory.newPullParser()
        parser.setInput(StringReader(xml))

        var eventType = parser.eventType
        while (eventType != XmlPullParser.END_DOCUMENT) {
            when (eventType) {
                // Tag names match case-insensitively, and nextText reads the element text and
                // leaves the parser on its end tag. login_required counts by presence only: its
                // text is never read, so a login_required element containing false still sets the
                // flag to true. Other tags are ignored.
                XmlPullParser.START_TAG -> when {
                    "channel".equals(parser.name, ignoreCase = true) -> resetBasicInfo()
                    "id".equals(parser.name, ignoreCase = true) -> id = parser.nextText()
                    "login_required".equals(parser.name, ignoreCase = true) -> loginRequired = true
                    "not_authorized_url".equals(parser.name, ignoreCase = true) -> notAuthorizedUrl = parser.nextText()
                    "description".equals(parser.name, ignoreCase = true) -> description = parser.nextText()
                    "loc".equals(parser.name, ignoreCase = true) -> url = parser.nextText()
                    "lastmod".equals(parser.name, ignoreCase = true) -> lastModified = parser.nextText()
                }
                // Example: a channel element holding id a and loc u yields a channel with id a,
                // url u, loginRequired false and the other strings empty.
                XmlPullParser.END_TAG -> when {
                    "channel".equals(parser.name, ignoreCase = true) -> channels.add(
                            LiveContentChannel(
                                    id,
                                    loginRequired,
                                    notAuthorizedUrl,
                                    description,
                                    url,
                                    lastModified
                            )
                    )
                }
            }
            // An empty channel list, or a document without channel end tags, returns an empty
            // list.
            eventType = parser.next()
        }
        return channels
    }

    private fun resetBasicInfo() {
        id = ""
        loginRequired = false
        notAuthorizedUrl = ""
        description = ""
        url = ""
        lastModified = ""
    }
}
