/*
 * Reads a podcast RSS feed into one player object holding channel title, description, image, link
 * and an episode playlist. parseFeed walks pull-parser events, copying tag text into fields chosen
 * by the isItem, isChannel and isImage flags. Each item end hands those fields to
 * buildPlaylistItem, which makes a playlist entry and reads saved progress from databaseHelper by
 * guid. The channel end puts a header entry first and builds the player object.
 */
package podcast.feed

import androidx.core.text.HtmlCompat
import app.config.DatabaseHelper
import at.apa.pdfwlclient.data.model.AudioPlayerObject
import at.apa.pdfwlclient.data.model.PlaylistItem
import org.xmlpull.v1.XmlPullParser
import org.xmlpull.v1.XmlPullParserFactory
import java.io.StringReader
import java.util.UUID

class RssPodcastParser(private val databaseHelper: DatabaseHelper) {
    private var playerObject: AudioPlayerObject? = null
    private var items: MutableList<PlaylistItem> = mutableListOf<PlaylistItem>()
    private var podcastUrl = ""
    private var channelTitle = ""
    private var imageUrl = ""
    private var channelDescription = ""
    /**
     * Episode fields are cleared at each item start, while the channel fields above are not reset
     * between calls.
     */
    private var itemTitle = ""
    private var itemSubtitle = ""
    private var itemDescription = ""
    private var contentEncoded = ""
    private var duration = ""
    private var enclosureUrl = ""
    private var guid = ""

    private fun buildPlaylistItem(): PlaylistItem {
        val item = PlaylistItem(itemTitle, false)
        // Example: content "Intro text. Full notes" with subtitle "Intro text." gives lead "Full
        // notes"; with no content:encoded the plain description is used.
        item.lead = if (contentEncoded.isNotEmpty()) {
            contentEncoded.replace(itemSubtitle, "").trim()
        } else { itemDescription }
        item.duration = duration
        item.text = enclosureUrl
        item.currentProgress = databaseHelper.getPodcastProgress(guid).toLong()
        // An item without a guid gets a fresh random id, so its id differs on each parse.
        item.id = guid.ifEmpty { UUID.randomUUID().toString() }
        return item
    }

    // Converts "hh:mm:ss", "mm.ss" or plain seconds into a number of seconds
    private fun parseDuration(xmlDuration: String?): String {
        var duration = ""
        xmlDuration?.let {
            if (it.contains(":")) {
                // Each part keeps only its last two characters and is folded in base 60:
                // "01:02:03" gives (1*60+2)*60+3 = 3723; trailing empty parts are dropped, so
                // "5:30:" gives 330.
                val values = it.split(":".toRegex()).dropLastWhile { it.isEmpty() }
                var seconds = 0

                for (value in values) {
                    val value2 = value.takeLast(2)
                    // A part that is not a number, such as an empty middle part, makes toInt
                    // throw.
                    seconds = seconds * 60 + value2.toInt()
                }

                duration = seconds.toString()
            } else if (it.contains(".")) {
                // Same fold with dots: "12.30" gives 12*60+30 = 750.
                val values = it.split("\\.".toRegex()).dropLastWhile { it.isEmpty() }
                var seconds = 0

                for (value in values) {
                    val value2 = value.takeLast(2)
                    seconds = seconds * 60 + value2.toInt()
                }

                duration = seconds.toString()
            } else {
                // Plain text that is not a whole number, like "abc", leaves the result empty, as
                // does a null input.
                val value = it.toLongOrNull()
                value?.let { duration = it.toString() }
            }
        }

        return duration
    }

    fun parseFeed(xml: String?): AudioPlayerObject? {
        val factory = XmlPullParserFactory.newInstance()
        factory.isNamespaceAware = false
        val xpp = factory.newPullParser()

        xpp.setInput(StringReader(xml))
        // A new list per parse, so a list returned earlier keeps its episodes.
        items = mutableListOf()

        // Flags track the enclosing element; title, description and link choose episode or channel
        // fields by them.
        var isItem = false
        var isChannel = false
        var isImage = false

        while (xpp.eventType != XmlPullParser.END_DOCUMENT) {
            when (xpp.eventType) {
                XmlPullParser.START_TAG -> {
                    if (xpp.name.equals("item", true)) {
                        isItem = true
                        itemTitle = ""
                        itemSubtitle = ""
                        itemDescription = ""
                        contentEncoded = ""
                        duration = ""
                        enclosureUrl = ""
                        guid = ""
                    } else if (xpp.name.equals("channel", true)) {
                        isChannel = true
                    } else if (xpp.name.equals("image", true)) {
                        isImage = true
                    } else if (xpp.name.equals("title", true)) {
                        // Item is checked first, so an episode title never lands in channelTitle.
                        if (isItem) {
                            itemTitle = HtmlCompat.fromHtml(xpp.nextText(), HtmlCompat.FROM_HTML_MODE_LEGACY).toString()
                        } else if (isChannel) {
                            channelTitle = HtmlCompat.fromHtml(xpp.nextText(), HtmlCompat.FROM_HTML_MODE_LEGACY).toString()
                        }
                    } else if (xpp.name.equals("description", true)) {
                        if (isItem) {
                            itemDescription = xpp.nextText()
                        } else if (isChannel) {
                            channelDescription = xpp.nextText()
                        }
                    } else if (xpp.name.equals("content:encoded", true)) {
                        if (isItem) {
                            contentEncoded = xpp.nextText()
                        }
                    } else if (xpp.name.equals("itunes:subtitle", true)) {
                        if (isItem) {
                            itemSubtitle = xpp.nextText()
                        }
                    } else if (xpp.name.equals("itunes:duration", true)) {
                        if (isItem) {
                            duration = parseDuration(xpp.nextText())
                        }
                    } else if (xpp.name.equals("enclosure", true)) {
                        if (isItem) {
                            enclosureUrl = xpp.getAttributeValue(null, "url") ?: ""
                        }
                    } else if (xpp.name.equals("url", true)) {
                        // Any url inside an image element sets the feed image; the last one seen
                        // wins.
                        if (isImage) {
                            imageUrl = xpp.nextText()
                        }
                    } else if (xpp.name.equals("link", true)) {
                        // Only the channel's own link counts, not links inside episodes.
                        if (isChannel && !isItem) {
                            podcastUrl = xpp.nextText()
                        }
                    } else if (xpp.name.equals("guid", true)) {
                        if (isItem) {
                            guid = xpp.nextText()
                        }
                    }
                }

                XmlPullParser.END_TAG -> {
                    if (xpp.name.equals("item", true)) {
                        isItem = false
                        // An episode is built only at its end tag, so every tag inside it has been
                        // read by then.
                        items.add(buildPlaylistItem())
                    } else if (xpp.name.equals("channel", true)) {
                        isChannel = false
                        // Header entry at the top of the playlist carrying the episode count
                        val item = PlaylistItem(items.size.toString(), true)
                        items.add(0, item)
                        // Built only at the channel's end tag; a document lacking one returns
                        // whatever playerObject a previous call left, or null on first use.
                        playerObject = AudioPlayerObject(channelTitle, channelDescription, imageUrl, items)
                        playerObject?.setPodcastUrl(podcastUrl)
                    } else if (xpp.name.equals("image", true)) {
                        isImage = false
                    }
                }
            }

            xpp.next()
        }

        return playerObject
    }
}
