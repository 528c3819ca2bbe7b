/*
 * Turns an RSS document's items into a list of entries holding title, link, image URL and
 * paid-content type. parsePodcasts walks pull-parser events and uses the isItem and isImage flags
 * to decide which tags count. Captured text waits in the fields map until an item closes, when
 * addPodcast turns it into an entry and empties the map for the next item.
 */
package podcast.feed

import androidx.core.text.HtmlCompat
import org.xmlpull.v1.XmlPullParser
import org.xmlpull.v1.XmlPullParserFactory
import java.io.StringReader

class RssFeedParser {
    private val podcasts = ArrayList<Podcast>()
    /**
     * Values for the item being read; a repeated tag overwrites the earlier value.
     */
    private val fields = HashMap<String, String>()

    private fun addPodcast() {
        // A tag the item never had gives an empty string rather than null, as does a null stored
        // from a missing url attribute.
        val title = fields["title"] ?: ""
        val link = fields["link"] ?: ""
        val image = fields["image"] ?: ""
        val paidContentType = fields["paidContentType"] ?: ""

        val podcast = Podcast(title, link, image, paidContentType)
        podcasts.add(podcast)
        fields.clear()
    }

    fun parsePodcasts(xml: String): ArrayList<Podcast> {
        val factory = XmlPullParserFactory.newInstance()
        // With namespaces off, prefixed names such as media:thumbnail arrive whole, which is why
        // the checks below compare against the prefix too.
        factory.isNamespaceAware = false
        val xpp = factory.newPullParser()

        xpp.setInput(StringReader(xml))

        var isItem = false
        var isImage = false

        while (xpp.eventType != XmlPullParser.END_DOCUMENT) {
            when (xpp.eventType) {
                XmlPullParser.START_TAG -> {
                    if (xpp.name.equals("item", true)) {
                        isItem = true
                    } else if (xpp.name.equals("image", true)) {
                        isImage = true
                    } else if (xpp.name.equals("title", true)) {
                        // Only item titles count; a title nested in an image element is skipped so
                        // it cannot overwrite the item's own.
                        if (isItem && !isImage) {
                            val title = HtmlCompat.fromHtml(xpp.nextText(), HtmlCompat.FROM_HTML_MODE_LEGACY).toString()
                            fields.put("title", title)
                        }
                    } else if (xpp.name.equals("link", true)) {
                        if (isItem) {
                            fields.put("link", xpp.nextText())
                        }
                    } else if (xpp.name.equals("media:thumbnail", true)) {
                        if (isItem) {
                            fields.put("image", xpp.getAttributeValue(null, "url"))
                        }
                    } else if (xpp.name.equals("media:content", true)) {
                        if (isItem) {
                            fields.put("image", xpp.getAttributeValue(null, "url"))
                        }
                    } else if (xpp.name.equals("enclosure", true)) {
                        if (isItem) {
                            // Thumbnail, content and enclosure all write the same key, so the last
                            // of them in the item wins.
                            fields.put("image", xpp.getAttributeValue(null, "url"))
                        }
                    } else if (xpp.name.equals("mps:paid-content-type", true)) {
                        if (isItem) {
                            fields.put("paidContentType", xpp.nextText())
                        }
                    }
                }

                XmlPullParser.END_TAG -> {
                    if (xpp.name.equals("item", true)) {
                        isItem = false
                        addPodcast()
                    } else if (xpp.name.equals("image", true)) {
                        isImage = false
                    }
                }
            }

            xpp.next()
        }

        return podcasts
    }
}
