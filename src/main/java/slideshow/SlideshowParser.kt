/*
 * Turns an RSS-style XML file into SlideshowImage entries by walking pull-parser events. Inside
 * each item, the text of title, link and description and the enclosure's url attribute go into a
 * map. When the item closes, an entry is added if link, description and url are all present.
 * Entries collect in an instance list, so calling parse twice on one parser returns the earlier
 * entries as well.
 */
package slideshow

import at.apa.pdfwlclient.data.model.SlideshowImage
import org.xmlpull.v1.XmlPullParser
import org.xmlpull.v1.XmlPullParserFactory
import java.io.FileInputStream
import timber.log.Timber

class SlideshowParser {
    /**
     * Shared across calls and returned as is, not copied.
     */
    private val slideshowImages = ArrayList<SlideshowImage>()

    fun parse(xml: String): List<SlideshowImage> {
        Timber.d("Slideshow -> parseXml: $xml")
        val factory = XmlPullParserFactory.newInstance()
        factory.isNamespaceAware = false
        val parser = factory.newPullParser()
        // The argument is a file path, not XML text; the finally block closes the stream even when
        // parsing throws.
        val inStream = FileInputStream(xml)
        try {
            parser.setInput(inStream, null)
            var eventType = parser.eventType
            var inItem = false
            val values = HashMap<String, String>()
            while (eventType != XmlPullParser.END_DOCUMENT) {
                when {
                    eventType == XmlPullParser.START_TAG -> when {
                        // Tag names match without regard to case.
                        parser.name.equals("item", true) -> {
                            // Clearing here stops values from one item leaking into the next.
                            values.clear()
                            inItem = true
                        }
                        // nextText reads the element's text and moves to its end tag; outside an
                        // item, for example a channel title, the text is ignored.
                        parser.name.equals("title", true) -> if (inItem) values["title"] = parser.nextText().trim()
                        parser.name.equals("link", true) -> if (inItem) values["link"] = parser.nextText().trim()
                        parser.name.equals("description", true) -> if (inItem) values["description"] = parser.nextText().trim()
                        // An enclosure without a url attribute leaves imageUrl unset, so the item
                        // is dropped.
                        parser.name.equals("enclosure", true) -> if (inItem) parser.getAttributeValue(null, "url")?.let { values["imageUrl"] = it.trim() }
                    }
                    eventType == XmlPullParser.END_TAG && parser.name.equals("item", true) -> {
                        val link = values["link"]
                        val description = values["description"]
                        val imageUrl = values["imageUrl"]
                        // Items missing any of the three are skipped; with no title, the
                        // description is used, so description "Sunset" also becomes the title.
                        if (link != null && description != null && imageUrl != null) {
                            slideshowImages.add(SlideshowImage(
                                    title = values["title"] ?: description,
                                    xmlLink = link,
                                    description = description,
                                    pictureUrl = imageUrl))
                        }
                        inItem = false
                    }
                }
                eventType = parser.next()
            }
            return slideshowImages
        } finally {
            inStream.close()
        }
    }
}
