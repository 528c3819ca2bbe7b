/*
 * Reads a changelog XML asset into a ChangeLog of versions, each holding a list of changes.
 * parseChangeLogXml finds the changelog element, then readChangeLog, readChangeLogVersion and
 * readChange each go one nesting level deeper. All of them advance a single XmlPullParser field
 * that setInput resets on every parse, so calls on the same object share that parser and must not
 * overlap.
 */
package app.util

import android.content.Context
import at.apa.pdfwlclient.data.model.version.Change
import at.apa.pdfwlclient.data.model.version.ChangeLog
import at.apa.pdfwlclient.data.model.version.ChangeLogVersion
import org.xmlpull.v1.XmlPullParser
import org.xmlpull.v1.XmlPullParserFactory
import timber.log.Timber

class ChangeLogParser(private val context: Context) {

    private val xmlParser: XmlPullParser = XmlPullParserFactory.newInstance().newPullParser()

    private fun readChange(): Change {
        var header = ""
        var text = ""
        var headerEn = ""
        var textEn = ""
        var image = ""
        // nextTag skips whitespace; nextText consumes an element's text and leaves the parser on
        // that element's end tag, so the loop ends only at the end tag of change itself. Fields
        // that are missing stay empty strings.
        while (xmlParser.nextTag() != XmlPullParser.END_TAG) {
            if (xmlParser.eventType != XmlPullParser.START_TAG) {
                continue
            }
            when (xmlParser.name) {
                "header" -> header = xmlParser.nextText() ?: ""
                "text" -> text = xmlParser.nextText() ?: ""
                "header_en" -> headerEn = xmlParser.nextText() ?: ""
                "text_en" -> textEn = xmlParser.nextText() ?: ""
                "image" -> image = xmlParser.nextText() ?: ""
            }
        }
        return Change(header, text, headerEn, textEn, image)
    }

    private fun readChangeLog(): ChangeLog {
        val changeLogVersions: MutableList<ChangeLogVersion> = ArrayList()
        // Uses next rather than nextTag, so text between versions is stepped over instead of
        // making the parser throw.
        while (xmlParser.next() != XmlPullParser.END_TAG) {
            if (xmlParser.eventType == XmlPullParser.START_TAG) {
                when (xmlParser.name) {
                    "changelogversion" -> {
                        changeLogVersions.add(readChangeLogVersion())
                    }
                }
            }
        }
        return ChangeLog(changeLogVersions)
    }

    private fun readChangeLogVersion(): ChangeLogVersion {
        val version = xmlParser.getAttributeValue(null, "version")
        val changes: MutableList<Change> = ArrayList()
        while (xmlParser.nextTag() != XmlPullParser.END_TAG) {
            if (xmlParser.eventType == XmlPullParser.START_TAG) {
                when (xmlParser.name) {
                    "change" -> {
                        changes.add(readChange())
                    }
                }
            }
        }
        // Steps one event past this version's end tag before control returns to readChangeLog's
        // loop.
        xmlParser.next()
        // A changelogversion without a version attribute throws here.
        return ChangeLogVersion(version!!, changes)
    }

    fun parseChangeLogXml(fileName: String): ChangeLog? {
        Timber.d("ChangeLogXmlParser -> parseChangeLogXml fileName: $fileName")
        // use closes the asset stream also on the early return below.
        context.assets.open(fileName).use {
            xmlParser.setInput(it, null)
            while (xmlParser.nextTag() != XmlPullParser.END_TAG) {
                if (xmlParser.name == "changelog") {
                    return readChangeLog()
                }
            }
        }
        Timber.d("ChangeLogXmlParser -> parseChangeLogXml no changelog tag found")
        return null
    }
}
