/*
 * Turns issue XML files into model objects with a pull parser, using one descent function per
 * element. Most of these functions start on their element's start tag and return on its end tag,
 * so the caller's loop carries on with the next sibling. parseIssueXml reads the index (ISSUES,
 * then ISSUE, then PAGE and SECTION entries built from attributes alone). parsePageXml collects a
 * page file's NEWSITEMS and BLOCKS, and parseSectionXml reads a SECTION file with its news items.
 * All calls share one parser instance that setInput rebinds, so they must not overlap.
 */
package app.issue

import at.apa.pdfwlclient.data.model.issue.AddOn
import at.apa.pdfwlclient.data.model.issue.Block
import at.apa.pdfwlclient.data.model.issue.Issue
import at.apa.pdfwlclient.data.model.issue.NewsItem
import at.apa.pdfwlclient.data.model.issue.Page
import at.apa.pdfwlclient.data.model.issue.Section
import at.apa.pdfwlclient.data.model.issue.SubIssue

import app.util.DateUtil
import app.util.unescapeXml


import org.xmlpull.v1.XmlPullParser
import org.xmlpull.v1.XmlPullParserFactory

import java.io.File
import java.io.FileInputStream
import timber.log.Timber

class IssueXmlParser(private val dateUtil: DateUtil) {

    /**
     * One parser serves every call. Each public entry point rebinds it to a new stream, which
     * drops any position left from an earlier parse.
     */
    private val parser = XmlPullParserFactory.newInstance().newPullParser()

    private fun XmlPullParser.getAttribute(name: String?) = getAttributeValue(null, name)

    /**
     * Keeps at most 180 characters and appends three dots. A 200-character text becomes its first
     * 180 characters plus "...", 183 in all; text of 180 characters or fewer is returned as is.
     */
    private fun String.truncate() = run {
        val maxLength = 180
        if (maxLength < this.length) "${this.substring(0, maxLength)}..." else this
    }

    /**
     * Reads only attributes. A missing id throws at the non-null assertion, and a non-numeric
     * bytesOfAddon throws NumberFormatException.
     */
    private fun parseAddOn(): AddOn {
        parser.require(XmlPullParser.START_TAG, null, "ADDON")
        val addOn = AddOn(
            id = parser.getAttribute("id")!!,
            type = parser.getAttribute("type"),
            iconType = parser.getAttribute("iconType"),
            filename = parser.getAttribute("filename")?.unescapeXml(),
            customKey = parser.getAttribute("customKey"),
            offline = parser.getAttribute("offline")?.toBoolean(),
            url = parser.getAttribute("url"),
            bytesOfAddon = parser.getAttribute("bytesOfAddon")?.toInt(),
            doneFile = parser.getAttribute("doneFile"),
            external = parser.getAttribute("external")?.toBoolean()
        )
        // Moves on to the ADDON end tag when the element has no children, so the caller's loop
        // treats this add-on as finished.
        parser.nextTag()
        return addOn
    }

    private fun parseBlock(): Block {
        parser.require(XmlPullParser.START_TAG, null, "BLOCK")
        val addOns = mutableListOf<AddOn>()
        // The addOns list is handed over while still empty and is filled by the loop below. The
        // block therefore shows the add-ons only if it keeps that list instead of a copy.
        val block = Block(
            type = parser.getAttribute("type"),
            coords = parser.getAttribute("coords"),
            firstBlock = parser.getAttribute("firstBlock")?.toBoolean(),
            assignedNewsItem = parser.getAttribute("assignedNewsItem"),
            addOns
        )
        // parseAddOn consumes each nested ADDON up to its own end tag, so the first end tag
        // reached here closes this BLOCK.
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.eventType == XmlPullParser.START_TAG) {
                when (parser.name) {
                    "ADDON" -> addOns.add(parseAddOn())
                }
            }
        }
        return block
    }

    private fun parseBlocks(): MutableList<Block> {
        val list = mutableListOf<Block>()
        parser.require(XmlPullParser.START_TAG, null, "BLOCKS")
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.eventType == XmlPullParser.START_TAG) {
                when (parser.name) {
                    "BLOCK" -> list.add(parseBlock())
                }
            }
        }
        return list
    }

    private fun parseIssue(): Issue {
        // The total must be read while the parser still sits on the ISSUES start tag, because
        // after nextTag the attributes belong to another element. A missing value becomes 0.
        val bytesOfAllZips = parser.getAttribute("bytesOfAllZips")?.toLong() ?: 0L
        val subIssues = mutableListOf<SubIssue>()
        // Each ISSUE child becomes a SubIssue. parseSubIssue returns on that child's end tag, so
        // this loop stops only at the end of ISSUES.
        while (parser.nextTag() != XmlPullParser.END_TAG) {
            if (parser.eventType == XmlPullParser.START_TAG) {
                when (parser.name) {
                    "ISSUE" -> subIssues.add(
                        parseSubIssue()
                    )
                }
            }
        }
        return Issue(bytesOfAllZips, subIssues)
    }

    private fun parseNewsItem(): NewsItem {
        parser.require(XmlPullParser.START_TAG, null, "NEWSITEM")
        val id = parser.getAttribute("id")
        val toolbarTag = parser.getAttribute("toolbartag")
        // Numeric attributes are converted right away, so a malformed level or textChars throws
        // NumberFormatException and aborts the whole parse.
        val level = parser.getAttribute("level")?.toInt()
        val customKey = parser.getAttribute("customKey")
        val html = parser.getAttribute("html")
        val mail = parser.getAttribute("mail")
        val text = parser.getAttribute("text")
        val title = parser.getAttribute("title")?.unescapeXml()
        val sharinglink = parser.getAttribute("sharinglink")
        val pageId = parser.getAttribute("pageId")
        val pageNumber = parser.getAttribute("pageNumber")
        val textChars = parser.getAttribute("textChars")?.toInt()
        val addOns = mutableListOf<AddOn>()
        // Stays empty when the item has no LEAD child.
        var lead = ""

        // nextText leaves the parser on the LEAD end tag, and parseAddOn leaves it on the ADDON
        // end tag. The next nextTag call then moves on to the following child or to the NEWSITEM
        // end tag.
        while (parser.nextTag() != XmlPullParser.END_TAG) {
            if (parser.eventType == XmlPullParser.START_TAG) {
                // The lead is cut to 180 characters before unescapeXml runs, so the limit counts
                // the text as it was before that step.
                when (parser.name) {
                    "LEAD" -> lead = parser.nextText()?.truncate()?.unescapeXml() ?: ""
                    "ADDON" -> addOns.add(parseAddOn())
                }
            }
        }
        // A NEWSITEM without an id throws here, after all of its children have been read.
        return NewsItem(
            id!!,
            toolbarTag,
            level,
            customKey,
            html,
            mail,
            text,
            title,
            sharinglink,
            pageId,
            pageNumber,
            textChars,
            lead,
            addOns
        )
    }

    private fun parseNewsItems(): MutableList<NewsItem> {
        val list = mutableListOf<NewsItem>()
        parser.require(XmlPullParser.START_TAG, null, "NEWSITEMS")
        while (parser.nextTag() != XmlPullParser.END_TAG) {
            if (parser.eventType == XmlPullParser.START_TAG) {
                when (parser.name) {
                    "NEWSITEM" -> list.add(parseNewsItem())
                }
            }
        }
        return list
    }

    private fun parsePage(): Page {
        var newsItems: List<NewsItem> = emptyList()
        var blocks: List<Block> = emptyList()

        // This loop runs to the end of the document, not to an end tag, so it finds NEWSITEMS and
        // BLOCKS wherever they occur. A later occurrence replaces an earlier one, and a missing
        // one leaves its list empty.
        while (parser.next() != XmlPullParser.END_DOCUMENT) {
            if (parser.eventType == XmlPullParser.START_TAG) {
                when (parser.name) {
                    "NEWSITEMS" -> newsItems = parseNewsItems()
                    "BLOCKS" -> blocks = parseBlocks()
                }
            }
        }
        // Only the two content lists are passed here; every other page field takes its constructor
        // default.
        return Page(
            newsItems = newsItems,
            blocks = blocks
        )
    }

    /**
     * Builds a page index entry from attributes alone; the unnamed positional arguments get fixed
     * values. A missing bytesOfPageZip becomes 0, while a missing id throws.
     */
    private fun parsePageEntry(): Page {
        val page = Page(
            id = parser.getAttribute("id")!!,
            "",
            number = parser.getAttribute("number"),
            chapter = parser.getAttribute("chapter")?.unescapeXml(),
            pageXml = parser.getAttribute("pageXml"),
            isAdPage = parser.getAttribute("isAdPage")?.toBoolean(),
            isDoublePage = parser.getAttribute("doublePage")?.toBoolean(),
            urlOfPageZip = parser.getAttribute("urlOfPageZip"),
            bytesOfPageZip = parser.getAttribute("bytesOfPageZip")?.toInt() ?: 0,
            thumbnail = parser.getAttribute("thumbnail"),
            width = parser.getAttribute("width")?.toDouble(),
            height = parser.getAttribute("height")?.toDouble(),
            pdf = parser.getAttribute("pdf"),
            popover = parser.getAttribute("popover"),
            directory = parser.getAttribute("directory"),
            false,
            customKey = parser.getAttribute("customKey"),
            ""
        )
        // Steps past the start tag. For an entry without children this leaves the parser on the
        // entry's own end tag, so the caller's nextTag moves on to the next entry and does not end
        // the sub-issue loop.
        parser.next()
        return page
    }

    private fun parseSection(): Section {
        // A section file must have SECTION as its root, otherwise require throws
        // XmlPullParserException.
        parser.require(XmlPullParser.START_TAG, null, "SECTION")
        val id = parser.getAttribute("id")
        val title = parser.getAttribute("title")?.unescapeXml()
        val sectionXml = parser.getAttribute("sectionXml")
        val urlOfSectionZip = parser.getAttribute("urlOfSectionZip")
        val bytesOfSectionZip = parser.getAttribute("bytesOfSectionZip")?.toInt() ?: 0
        var newsItems: List<NewsItem> = emptyList()
        // The loop ends on the SECTION end tag because parseNewsItems consumes the NEWSITEMS end
        // tag itself.
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.eventType == XmlPullParser.START_TAG) {
                when (parser.name) {
                    "NEWSITEMS" -> newsItems = parseNewsItems()
                }
            }
        }
        return Section(id, title, sectionXml, urlOfSectionZip, bytesOfSectionZip, newsItems)
    }

    private fun parseSectionEntry(): Section {
        val section = Section(
            id = parser.getAttribute("id")!!,
            "",
            title = parser.getAttribute("title")?.unescapeXml(),
            sectionXml = parser.getAttribute("sectionXml"),
            urlOfSectionZip = parser.getAttribute("urlOfSectionZip"),
            bytesOfSectionZip = parser.getAttribute("bytesOfSectionZip")?.toInt() ?: 0,
            null,
            false,
            ""
        )
        // Same step as in parsePageEntry: for an entry without children it leaves the parser on
        // the entry's end tag.
        parser.next()
        return section
    }

    private fun parseSubIssue(): SubIssue {
        // The sub-issue is built from attributes first, and its page and section lists are
        // attached after the loop below collects the PAGE and SECTION entries. issueDate goes
        // through dateUtil only when the attribute is present.
        val subIssue = SubIssue(
            id = parser.getAttribute("id")!!,
            "",
            directory = parser.getAttribute("directory"),
            issueName = parser.getAttribute("issueName"),
            mutationName = parser.getAttribute("mutationName")?.unescapeXml(),
            mutationShortcut = parser.getAttribute("mutationShortcut"),
            contentType = parser.getAttribute("contentType"),
            bytesOfAllZips = parser.getAttribute("bytesOfAllZips")?.toLong(),
            issueDate = parser.getAttribute("issueDate")?.let { dateUtil.parseIssueDateFromXml(it) },
            "",
            ""
        )
        val pageList = mutableListOf<Page>()
        val sectionList = mutableListOf<Section>()
        while (parser.nextTag() != XmlPullParser.END_TAG) {
            if (parser.eventType == XmlPullParser.START_TAG) {
                when (parser.name) {
                    "PAGE" -> pageList.add(parsePageEntry())
                    "SECTION" -> sectionList.add(parseSectionEntry())
                }
            }
        }
        subIssue.pageList = pageList
        subIssue.sectionList = sectionList
        return subIssue
    }

    /**
     * Scans the whole document and keeps the result of the last ISSUES element, returning null
     * when there is none. use closes the stream even when parsing throws.
     */
    fun parseIssueXml(file: File): Issue? {
        Timber.v("IssueXmlParser -> parseIssueXml: ${file.name}")
        val ips = FileInputStream(file)
        ips.use {
            parser.setInput(ips, null)
            var issue: Issue? = null
            while (parser.next() != XmlPullParser.END_DOCUMENT) {
                if (parser.eventType == XmlPullParser.START_TAG) {
                    when (parser.name) {
                        "ISSUES" -> issue = parseIssue()
                    }
                }
            }
            return issue
        }
    }

    fun parsePageXml(file: File): Page {
        Timber.v("IssueXmlParser -> parsePageXml: ${file.name}")
        val ips = FileInputStream(file)
        ips.use {
            parser.setInput(ips, null)
            // Moves onto the root start tag before parsePage starts scanning from there.
            parser.nextTag()
            return parsePage()
        }
    }

    fun parseSectionXml(file: File): Section {
        Timber.v("IssueXmlParser -> parseSectionXml: ${file.name}")
        val ips = FileInputStream(file)
        ips.use {
            parser.setInput(ips, null)
            // Moves onto the root start tag, which parseSection then requires to be SECTION.
            parser.nextTag()
            return parseSection()
        }
    }
}
