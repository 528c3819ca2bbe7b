// Stand-in for the app's backend: content built from the data at request time - issue zips in the
// layout IssueXmlParser / IssueContentParser read (issue, page and section XML, one small PDF per
// page, articles as HTML and text, add-on files), thumbnails and images (PNG), podcast audio (WAV),
// feeds (RSS, podcast, video, news ticker, live content) and the web pages the widgets load.
package backend

import kotlinx.serialization.json.JsonObject
import java.io.ByteArrayOutputStream
import java.io.DataOutputStream
import java.io.File
import java.nio.charset.Charset
import java.time.Instant
import java.time.ZoneOffset
import java.time.format.DateTimeFormatter
import java.util.concurrent.ConcurrentHashMap
import java.util.zip.CRC32
import java.util.zip.Deflater
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream
import kotlin.math.PI
import kotlin.math.sin

/** The zips of one issue (with its sub-issues): zip file name -> (issue directory, bytes), in download order. */
class IssuePackage(val issue: Issue, val zips: LinkedHashMap<String, Pair<String, ByteArray>>) {
    val totalBytes: Int get() = zips.values.sumOf { it.second.size }
}

object Content {
    private val packages = ConcurrentHashMap<String, IssuePackage>()
    private val ZIP_TIME = Instant.parse("2020-01-01T00:00:00Z").toEpochMilli()
    private val RFC822 = DateTimeFormatter.RFC_1123_DATE_TIME

    // ---- issue zips -----------------------------------------------------------------------

    fun issuePackage(store: BackendStore, issue: Issue, origin: String): IssuePackage =
        packages.computeIfAbsent(issue.id + "|" + origin) { buildPackage(store, issue, origin) }

    fun downloadUrls(store: BackendStore, issue: Issue, origin: String, deviceId: String): List<String> {
        val pkg = issuePackage(store, issue, origin)
        val token = store.downloadToken(deviceId, issue.id)
        return pkg.zips.map { (name, v) -> "$origin/zips/${issue.id}/${v.first}/$name?t=$token" }
    }

    private fun buildPackage(store: BackendStore, main: Issue, origin: String): IssuePackage {
        val group = listOf(main) + main.subIssueIds.mapNotNull { store.issues[it] }
        val pageZips = LinkedHashMap<String, Pair<String, ByteArray>>()
        val sectionZips = LinkedHashMap<String, Pair<String, ByteArray>>()
        val sizes = HashMap<String, Int>()
        for (issue in group) {
            for (page in issue.pages) {
                val name = "page_${page.id}_${issue.version}"
                val files = linkedMapOf(
                    "${issue.directory}/$name.xml" to pageXml(issue, page, origin).toByteArray(),
                    "${issue.directory}/page_${page.id}.pdf" to Pdf.page(issue, page),
                    "${issue.directory}/thumb_${page.id}.png" to Png.page(issue.mutation.shortcut, page.number, 60, 85),
                )
                page.articles.forEach { addonFiles(issue, it, origin, files) }
                val bytes = zip(files)
                pageZips["$name.zip"] = issue.directory to bytes
                sizes[page.id] = bytes.size
            }
            for (section in issue.sections) {
                val name = "section_${section.id}_${issue.version}"
                val files = linkedMapOf("${issue.directory}/$name.xml" to sectionXml(issue, section, origin).toByteArray())
                for (a in section.articles) {
                    files["${issue.directory}/article_${a.id}.html"] = articleHtml(issue, a).toByteArray()
                    files["${issue.directory}/article_${a.id}.txt"] = (a.title + "\n\n" + a.lead + "\n\n" + a.text + "\n").toByteArray()
                    addonFiles(issue, a, origin, files)
                }
                val bytes = zip(files)
                sectionZips["$name.zip"] = issue.directory to bytes
                sizes[section.id] = bytes.size
            }
        }
        val contentBytes = sizes.values.sum()
        val issueZips = LinkedHashMap<String, Pair<String, ByteArray>>()
        for (issue in group) {
            val name = "issue_${issue.id}_${issue.version}"
            val entries = if (issue === main) group else listOf(issue)
            val xml = issueXml(entries, sizes, contentBytes)
            issueZips["$name.zip"] = issue.directory to zip(linkedMapOf("${issue.directory}/$name.xml" to xml.toByteArray()))
        }
        val all = LinkedHashMap<String, Pair<String, ByteArray>>()
        all.putAll(issueZips)
        all.putAll(pageZips)
        all.putAll(sectionZips)
        return IssuePackage(main, all)
    }

    private fun issueXml(entries: List<Issue>, sizes: Map<String, Int>, total: Int): String {
        val sb = StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<ISSUES bytesOfAllZips=\"$total\">\n")
        for (issue in entries) {
            val own = issue.pages.sumOf { sizes[it.id] ?: 0 } + issue.sections.sumOf { sizes[it.id] ?: 0 }
            sb.append("  <ISSUE").attr("id", issue.id).attr("directory", issue.directory).attr("issueName", issue.name)
                .attr("mutationName", issue.mutation.name).attr("mutationShortcut", issue.mutation.shortcut)
                .attr("contentType", issue.contentTypes.joinToString(",")).attr("bytesOfAllZips", own.toString())
                .attr("issueDate", issue.date.atStartOfDay(BackendStore.ZONE).format(DateTimeFormatter.ISO_OFFSET_DATE_TIME)).append(">\n")
            for (p in issue.pages) {
                sb.append("    <PAGE").attr("id", p.id).attr("number", p.number.toString()).attr("chapter", p.chapter)
                    .attr("pageXml", "page_${p.id}_${issue.version}.xml").attr("isAdPage", p.isAd.toString()).attr("doublePage", "false")
                    .attr("urlOfPageZip", "/zips/${entries[0].id}/${issue.directory}/page_${p.id}_${issue.version}.zip")
                    .attr("bytesOfPageZip", (sizes[p.id] ?: 0).toString()).attr("thumbnail", "thumb_${p.id}.png")
                    .attr("width", Pdf.WIDTH.toString()).attr("height", Pdf.HEIGHT.toString()).attr("pdf", "page_${p.id}.pdf")
                    .attr("directory", issue.directory).append("/>\n")
            }
            for (s in issue.sections) {
                sb.append("    <SECTION").attr("id", s.id).attr("title", s.title).attr("sectionXml", "section_${s.id}_${issue.version}.xml")
                    .attr("urlOfSectionZip", "/zips/${entries[0].id}/${issue.directory}/section_${s.id}_${issue.version}.zip")
                    .attr("bytesOfSectionZip", (sizes[s.id] ?: 0).toString()).append("/>\n")
            }
            sb.append("  </ISSUE>\n")
        }
        return sb.append("</ISSUES>\n").toString()
    }

    private fun newsItemXml(sb: StringBuilder, issue: Issue, a: Article, origin: String, indent: String) {
        val page = issue.pages.firstOrNull { it.number == a.page }
        sb.append(indent).append("<NEWSITEM").attr("id", a.id).attr("toolbartag", a.sectionTitle).attr("level", "1")
            .attr("html", "article_${a.id}.html").attr("text", "article_${a.id}.txt").attr("title", a.title)
            .attr("pageId", page?.id ?: "").attr("pageNumber", a.page.toString()).attr("textChars", a.text.length.toString())
        sb.append(">\n").append(indent).append("  <LEAD>").append(esc(a.lead)).append("</LEAD>\n")
        a.addons.forEach { sb.append(indent).append("  ").append(addonXml(a, it, origin)).append("\n") }
        sb.append(indent).append("</NEWSITEM>\n")
    }

    private fun addonXml(a: Article, ad: Addon, origin: String): String {
        val sb = StringBuilder("<ADDON").attr("id", ad.id).attr("type", ad.type).attr("iconType", ad.type)
        when (ad.type) {
            "weblink" -> sb.attr("url", (ad.url ?: "{origin}/web/info.html?title=${a.title}").replace("{origin}", origin)).attr("external", "true").attr("offline", "false")
            "slideshow" -> sb.attr("filename", "slideshow_${ad.id}.xml").attr("offline", "true").attr("bytesOfAddon", "0")
            "video" -> sb.attr("url", "$origin/media/${ad.id}.wav?s=3").attr("offline", "false").attr("external", "false")
            else -> sb.attr("filename", "image_${ad.id}.png").attr("offline", "true")
        }
        ad.title?.let { sb.attr("customKey", it) }
        return sb.append("/>").toString()
    }

    private fun addonFiles(issue: Issue, a: Article, origin: String, files: MutableMap<String, ByteArray>) {
        for (ad in a.addons) {
            when (ad.type) {
                "slideshow" -> {
                    val rss = StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<rss version=\"2.0\"><channel><title>").append(esc(ad.title ?: a.title)).append("</title>\n")
                    for (n in 1..ad.images) {
                        files["${issue.directory}/slide_${ad.id}_$n.png"] = Png.image("${ad.id}-$n", 320, 200)
                        rss.append("<item><title>").append(esc("${ad.title ?: a.title} ($n/${ad.images})")).append("</title><link>slide_${ad.id}_$n.png</link>")
                            .append("<description>").append(esc(a.lead)).append("</description><enclosure url=\"slide_${ad.id}_$n.png\" type=\"image/png\"/></item>\n")
                    }
                    files["${issue.directory}/slideshow_${ad.id}.xml"] = rss.append("</channel></rss>\n").toString().toByteArray()
                }
                "image" -> files["${issue.directory}/image_${ad.id}.png"] = Png.image(ad.id, 320, 200)
            }
        }
    }

    private fun pageXml(issue: Issue, page: Page, origin: String): String {
        val sb = StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<PAGE").attr("id", page.id).append(">\n  <NEWSITEMS>\n")
        page.articles.forEach { newsItemXml(sb, issue, it, origin, "    ") }
        sb.append("  </NEWSITEMS>\n  <BLOCKS>\n")
        Pdf.blocks(page).forEachIndexed { i, (article, coords) ->
            sb.append("    <BLOCK").attr("type", "article").attr("coords", coords).attr("firstBlock", (i == 0).toString()).attr("assignedNewsItem", article.id).append(">")
            article.addons.forEach { sb.append(addonXml(article, it, origin)) }
            sb.append("</BLOCK>\n")
        }
        return sb.append("  </BLOCKS>\n</PAGE>\n").toString()
    }

    private fun sectionXml(issue: Issue, section: Section, origin: String): String {
        val sb = StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<SECTION").attr("id", section.id).attr("title", section.title)
            .attr("sectionXml", "section_${section.id}_${issue.version}.xml").append(">\n  <NEWSITEMS>\n")
        section.articles.forEach { newsItemXml(sb, issue, it, origin, "    ") }
        return sb.append("  </NEWSITEMS>\n</SECTION>\n").toString()
    }

    fun articleHtml(issue: Issue, a: Article): String = """<!DOCTYPE html>
<html><head><meta charset="utf-8"><meta name="viewport" content="width=device-width, initial-scale=1"><title>${esc(a.title)}</title>
<style>body{font-family:serif;font-size:16px;margin:12px}.ressort{color:#888;text-transform:uppercase}.lead{font-weight:bold}</style>
<script>var fs=16;function increaseFontSize(){fs+=2;document.body.style.fontSize=fs+'px';}function decreaseFontSize(){fs=Math.max(10,fs-2);document.body.style.fontSize=fs+'px';}</script>
</head><body>
<p class="ressort">${esc(a.sectionTitle)} · ${esc(issue.name)} · ${issue.date}</p>
<h1>${esc(a.title)}</h1>
<p class="lead">${esc(a.lead)}</p>
${a.author?.let { "<p class=\"author\">Von ${esc(it)}</p>" } ?: ""}
<p>${esc(a.text)}</p>
${a.addons.joinToString("\n") { "<p><a href=\"MPS.addon://${it.id}\">${esc(it.title ?: it.type)}</a></p>" }}
<p><a href="MPS.gotopreviousarticle://">Voriger Artikel</a> · <a href="MPS.gotonextarticle://">Nächster Artikel</a></p>
</body></html>
"""

    private fun zip(files: Map<String, ByteArray>): ByteArray {
        val bos = ByteArrayOutputStream()
        ZipOutputStream(bos).use { z ->
            for ((name, bytes) in files) {
                val e = ZipEntry(name)
                e.time = ZIP_TIME
                z.putNextEntry(e)
                z.write(bytes)
                z.closeEntry()
            }
        }
        return bos.toByteArray()
    }

    /** Zip of a directory (offline widget), files under their relative paths. */
    fun zipDirectory(dir: File): ByteArray {
        val files = LinkedHashMap<String, ByteArray>()
        dir.walkTopDown().filter { it.isFile }.sortedBy { it.path }.forEach { files[it.relativeTo(dir).path.replace(File.separatorChar, '/')] = it.readBytes() }
        return zip(files)
    }

    // ---- feeds ----------------------------------------------------------------------------

    private fun rfc822(i: Instant) = RFC822.format(i.atOffset(ZoneOffset.UTC))

    /** RSS 2.0 feed of an RSS widget (title, link, description, author, category, pubDate, enclosure, paid content type). */
    fun rssFeed(store: BackendStore, name: String, origin: String): String? {
        val feed = store.feeds.o("rss")?.o(name) ?: return null
        val sb = rssHead(feed.s("title") ?: name, "$origin/feeds/rss/$name.xml")
        for (item in feed.objs("items").sortedByDescending { store.dataInstant(it.s("time")) }) {
            val guid = item.s("guid") ?: ""
            sb.append("<item><guid>").append(esc(guid)).append("</guid><title>").append(esc(item.s("title") ?: "")).append("</title>")
                .append("<link>").append(esc((item.s("link") ?: "$origin/web/info.html?title=$guid").replace("{origin}", origin))).append("</link>")
                .append("<description>").append(esc(item.s("description") ?: "")).append("</description>")
                .append("<dc:creator>").append(esc(item.s("author") ?: "")).append("</dc:creator>")
                .append("<category>").append(esc(item.s("category") ?: "")).append("</category>")
                .append("<pubDate>").append(rfc822(store.dataInstant(item.s("time")))).append("</pubDate>")
                .append("<enclosure url=\"$origin/img/$guid.png\" type=\"image/png\" length=\"0\"/>")
            item.s("paidContentType")?.let { sb.append("<mps:paid-content-type>").append(esc(it)).append("</mps:paid-content-type>") }
            sb.append("</item>\n")
        }
        return sb.append("</channel></rss>\n").toString()
    }

    /** The podcast widget's list: one item per podcast, its link is the podcast's episode feed. */
    fun podcastList(store: BackendStore, origin: String): String {
        val list = store.feeds.o("podcasts") ?: JsonObject(emptyMap())
        val sb = rssHead(list.s("title") ?: "Podcasts", "$origin/feeds/podcasts.xml")
        for (p in list.objs("items")) {
            val id = p.s("id") ?: continue
            sb.append("<item><title>").append(esc(p.s("title") ?: id)).append("</title><link>$origin/feeds/podcast/$id.xml</link>")
                .append("<media:thumbnail url=\"$origin/img/podcast-$id.png\"/>")
            p.s("paidContentType")?.let { sb.append("<mps:paid-content-type>").append(esc(it)).append("</mps:paid-content-type>") }
            sb.append("</item>\n")
        }
        return sb.append("</channel></rss>\n").toString()
    }

    /** Episode feed of one podcast (iTunes tags, WAV enclosures served by /media). */
    fun podcastFeed(store: BackendStore, id: String, origin: String): String? {
        val p = store.feeds.o("podcasts")?.objs("items")?.firstOrNull { it.s("id") == id } ?: return null
        val sb = StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<rss version=\"2.0\" xmlns:itunes=\"http://www.itunes.com/dtds/podcast-1.0.dtd\" xmlns:content=\"http://purl.org/rss/1.0/modules/content/\">\n<channel>")
            .append("<title>").append(esc(p.s("title") ?: id)).append("</title><link>$origin/feeds/podcast/$id.xml</link>")
            .append("<description>").append(esc(p.s("description") ?: "")).append("</description>")
            .append("<image><url>$origin/img/podcast-$id.png</url><title>").append(esc(p.s("title") ?: id)).append("</title></image>\n")
        for (e in p.objs("episodes")) {
            val guid = e.s("guid") ?: continue
            val seconds = e.i("seconds") ?: 3
            sb.append("<item><guid>").append(esc(guid)).append("</guid><title>").append(esc(e.s("title") ?: guid)).append("</title>")
                .append("<itunes:subtitle>").append(esc(e.s("subtitle") ?: "")).append("</itunes:subtitle>")
                .append("<description>").append(esc(e.s("description") ?: "")).append("</description>")
                .append("<itunes:duration>").append("00:%02d:%02d".format(seconds / 60, seconds % 60)).append("</itunes:duration>")
                .append("<pubDate>").append(rfc822(store.dataInstant(e.s("time")))).append("</pubDate>")
                .append("<enclosure url=\"$origin/media/$guid.wav?s=$seconds\" type=\"audio/wav\" length=\"${Wav.size(seconds)}\"/></item>\n")
        }
        return sb.append("</channel></rss>\n").toString()
    }

    /** Video feed (media:thumbnail and media:content per item). */
    fun videoFeed(store: BackendStore, name: String, origin: String): String? {
        val feed = store.feeds.o("videos")?.o(name) ?: return null
        val sb = rssHead(feed.s("title") ?: name, "$origin/feeds/video/$name.xml")
        for (v in feed.objs("items")) {
            val guid = v.s("guid") ?: continue
            sb.append("<item><guid>").append(esc(guid)).append("</guid><title>").append(esc(v.s("title") ?: guid)).append("</title>")
                .append("<media:thumbnail url=\"$origin/img/$guid.png\"/>")
                .append("<media:content url=\"$origin/media/$guid.wav?s=${v.i("seconds") ?: 3}\" type=\"audio/wav\"/></item>\n")
        }
        return sb.append("</channel></rss>\n").toString()
    }

    /** News ticker channel list (format in notes/WIRE.md). */
    fun newsTickerChannels(store: BackendStore, origin: String): String {
        val sb = StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<channels>\n")
        for (c in store.feeds.o("newsticker")?.objs("channels") ?: emptyList()) {
            val id = c.s("id") ?: continue
            sb.append("  <channel id=\"").append(esc(id)).append("\">")
                .append("<title>").append(esc(c.s("title") ?: id)).append("</title>")
                .append("<feedTitle>").append(esc(c.s("feedTitle") ?: c.s("title") ?: id)).append("</feedTitle>")
                .append("<feedUrl>$origin/feeds/newsticker/$id.xml</feedUrl>")
                .append("<url>$origin/feeds/newsticker/$id.xml</url>")
                .append("<section>").append(esc(c.s("section") ?: id)).append("</section>")
                .append("<freeContentVisible>").append(c.b("freeContentVisible") ?: true).append("</freeContentVisible>")
                .append("<paidContentVisible>").append(c.b("paidContentVisible") ?: true).append("</paidContentVisible>")
            for (ad in c.objs("ads")) {
                sb.append("<ad adId=\"").append(esc(ad.s("adId") ?: "")).append("\" position=\"").append(ad.i("position") ?: 0)
                    .append("\" height=\"").append(ad.i("height") ?: 0).append("\"/>")
            }
            sb.append("</channel>\n")
        }
        return sb.append("</channels>\n").toString()
    }

    /** News ticker items of one channel: RSS 2.0, newest first. */
    fun newsTickerItems(store: BackendStore, id: String, origin: String): String? {
        val c = store.feeds.o("newsticker")?.objs("channels")?.firstOrNull { it.s("id") == id } ?: return null
        val sb = rssHead(c.s("feedTitle") ?: id, "$origin/feeds/newsticker/$id.xml")
        for (item in c.objs("items").sortedByDescending { store.dataInstant(it.s("time")) }) {
            val guid = item.s("guid") ?: continue
            sb.append("<item><guid>").append(esc(guid)).append("</guid><title>").append(esc(item.s("title") ?: "")).append("</title>")
                .append("<link>$origin/web/info.html?title=").append(esc(guid)).append("</link>")
                .append("<description>").append(esc(item.s("lead") ?: "")).append("</description>")
                .append("<category>").append(esc(item.s("category") ?: "")).append("</category>")
                .append("<pubDate>").append(rfc822(store.dataInstant(item.s("time")))).append("</pubDate>")
            if (item.b("image") == true) sb.append("<enclosure url=\"$origin/img/$guid.png\" type=\"image/png\" length=\"0\"/>")
            item.s("contentType")?.let { sb.append("<mps:paid-content-type>").append(esc(it)).append("</mps:paid-content-type>") }
            sb.append("</item>\n")
        }
        return sb.append("</channel></rss>\n").toString()
    }

    /** Live-content channel list in the form livechannel/ChannelParser reads; lastmod = newest entry. */
    fun liveChannels(store: BackendStore, origin: String): String {
        val sb = StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<channels>\n")
        for (c in store.feeds.objs("livecontent")) {
            val id = c.s("id") ?: continue
            val last = c.objs("entries").map { store.dataInstant(it.s("time")) }.maxOrNull() ?: Instant.now()
            sb.append("  <channel><id>").append(esc(id)).append("</id><description>").append(esc(c.s("title") ?: id)).append("</description>")
                .append("<loc>$origin/live/$id.html</loc><lastmod>").append(store.timestamp(last)).append("</lastmod>")
            if (c.b("loginRequired") == true) sb.append("<login_required>true</login_required><not_authorized_url>$origin/web/abo.html</not_authorized_url>")
            sb.append("</channel>\n")
        }
        return sb.append("</channels>\n").toString()
    }

    /** Page of one live channel; entries with anchors, newest first. */
    fun livePage(store: BackendStore, id: String, loggedIn: Boolean): String? {
        val c = store.feeds.objs("livecontent").firstOrNull { it.s("id") == id } ?: return null
        if (c.b("loginRequired") == true && !loggedIn) {
            return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>${esc(c.s("title") ?: id)}</title></head><body><h1>${esc(c.s("title") ?: id)}</h1><p>Nur für Abonnenten.</p></body></html>"
        }
        val sb = StringBuilder("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width, initial-scale=1\"><title>")
            .append(esc(c.s("title") ?: id)).append("</title></head><body style=\"font-family:sans-serif\"><h1>").append(esc(c.s("title") ?: id)).append("</h1>")
            .append("<p>").append(esc(c.s("description") ?: "")).append("</p>\n")
        for (e in c.objs("entries").sortedByDescending { store.dataInstant(it.s("time")) }) {
            val t = store.dataInstant(e.s("time")).atZone(BackendStore.ZONE).toLocalTime().withNano(0).withSecond(0)
            sb.append("<div id=\"").append(esc(e.s("anchor") ?: "")).append("\"><b>").append(t).append("</b> ").append(esc(e.s("text") ?: "")).append("</div>\n")
        }
        return sb.append("</body></html>").toString()
    }

    private fun rssHead(title: String, link: String) = StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n")
        .append("<rss version=\"2.0\" xmlns:dc=\"http://purl.org/dc/elements/1.1/\" xmlns:media=\"http://search.yahoo.com/mrss/\" xmlns:mps=\"urn:backend-stand-in:mps\">\n<channel>")
        .append("<title>").append(esc(title)).append("</title><link>").append(esc(link)).append("</link><description>").append(esc(title)).append("</description>\n")

    // ---- web pages --------------------------------------------------------------------------

    /** A page of data/web with {{name}} replaced by the query parameter of that name (escaped), {{origin}} by the origin. */
    fun webPage(store: BackendStore, name: String, query: Map<String, String>, origin: String): String? {
        val f = File(store.dataDir, "web/$name")
        if (!f.isFile || !f.canonicalPath.startsWith(File(store.dataDir, "web").canonicalPath)) return null
        val params = HashMap(query)
        params["origin"] = origin
        params.putIfAbsent("page", name.removeSuffix(".html"))
        params.putIfAbsent("title", name.removeSuffix(".html").replaceFirstChar { it.uppercase() })
        return Regex("\\{\\{(\\w+)}}").replace(f.readText()) { m -> esc(params[m.groupValues[1]] ?: "") }
    }

    fun shareHtml(issue: Issue, a: Article?): String =
        if (a != null) articleHtml(issue, a)
        else "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>${esc(issue.name)}</title></head><body><h1>${esc(issue.name)}</h1><p>${issue.date}</p></body></html>"

    // ---- helpers ----------------------------------------------------------------------------

    fun esc(s: String): String = buildString(s.length) {
        for (c in s) {
            when (c) {
                '&' -> append("&amp;")
                '<' -> append("&lt;")
                '>' -> append("&gt;")
                '"' -> append("&quot;")
                '\'' -> append("&apos;")
                else -> append(c)
            }
        }
    }

    private fun StringBuilder.attr(name: String, value: String): StringBuilder = append(' ').append(name).append("=\"").append(esc(value)).append('"')
}

/** A minimal PDF writer: one page per file, Helvetica text and filled rectangles. */
object Pdf {
    const val WIDTH = 595
    const val HEIGHT = 842
    private val CP1252: Charset = Charset.forName("windows-1252")

    private class Line(val text: String, val font: String, val size: Int, val y: Int)

    /** Lines of the page and the vertical extent of each article (top, bottom in PDF units). */
    private fun layout(page: Page): Pair<List<Line>, List<Triple<Article, Int, Int>>> {
        val lines = mutableListOf<Line>()
        val extents = mutableListOf<Triple<Article, Int, Int>>()
        var y = 730
        lines += Line(page.chapter, "F1", 12, y)
        y -= 26
        for (a in page.articles) {
            val top = y + 18
            wrap(a.title, 50).forEach { lines += Line(it, "F1", 16, y); y -= 20 }
            wrap(a.lead, 85).forEach { lines += Line(it, "F3", 11, y); y -= 14 }
            a.author?.let { lines += Line("Von $it", "F2", 9, y); y -= 13 }
            wrap(a.text, 95).forEach { lines += Line(it, "F2", 10, y); y -= 13 }
            extents += Triple(a, top, y + 4)
            y -= 18
        }
        return lines to extents
    }

    /** Block coordinates of the articles: "x,y x,y x,y x,y" corners as fractions of the page, origin top left. */
    fun blocks(page: Page): List<Pair<Article, String>> = layout(page).second.map { (a, top, bottom) ->
        fun fx(x: Int) = "%.4f".format(java.util.Locale.ROOT, x / WIDTH.toDouble())
        fun fy(y: Int) = "%.4f".format(java.util.Locale.ROOT, (HEIGHT - y) / HEIGHT.toDouble())
        a to "${fx(36)},${fy(top)} ${fx(559)},${fy(top)} ${fx(559)},${fy(bottom)} ${fx(36)},${fy(bottom)}"
    }

    fun page(issue: Issue, page: Page): ByteArray {
        val content = StringBuilder()
        content.append("0.15 0.25 0.45 rg 0 772 $WIDTH 70 re f\n")
        content.append("BT 1 1 1 rg /F1 28 Tf 36 800 Td ").append(str(issue.mutation.name)).append(" Tj ET\n")
        content.append("BT 1 1 1 rg /F2 10 Tf 36 780 Td ").append(str("${issue.name} · ${issue.date} · Seite ${page.number}")).append(" Tj ET\n")
        if (page.isAd) {
            content.append("0.9 0.9 0.8 rg 36 120 523 560 re f\n")
            content.append("BT 0.3 0.3 0.3 rg /F1 40 Tf 200 400 Td ").append(str("Anzeige")).append(" Tj ET\n")
        }
        val (lines, _) = layout(page)
        for (l in lines) content.append("BT 0 0 0 rg /${l.font} ${l.size} Tf 36 ${l.y} Td ").append(str(l.text)).append(" Tj ET\n")
        content.append("BT 0.4 0.4 0.4 rg /F2 8 Tf 36 30 Td ").append(str("${page.number}")).append(" Tj ET\n")
        val stream = content.toString().toByteArray(CP1252)
        val objects = listOf(
            "<< /Type /Catalog /Pages 2 0 R >>".toByteArray(),
            "<< /Type /Pages /Kids [3 0 R] /Count 1 >>".toByteArray(),
            "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 $WIDTH $HEIGHT] /Resources << /Font << /F1 4 0 R /F2 5 0 R /F3 6 0 R >> >> /Contents 7 0 R >>".toByteArray(),
            "<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica-Bold /Encoding /WinAnsiEncoding >>".toByteArray(),
            "<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica /Encoding /WinAnsiEncoding >>".toByteArray(),
            "<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica-Oblique /Encoding /WinAnsiEncoding >>".toByteArray(),
            "<< /Length ${stream.size} >>\nstream\n".toByteArray() + stream + "\nendstream".toByteArray(),
        )
        val out = ByteArrayOutputStream()
        out.write("%PDF-1.4\n%\u00e2\u00e3\u00cf\u00d3\n".toByteArray(Charsets.ISO_8859_1))
        val offsets = mutableListOf<Int>()
        objects.forEachIndexed { i, body ->
            offsets += out.size()
            out.write("${i + 1} 0 obj\n".toByteArray())
            out.write(body)
            out.write("\nendobj\n".toByteArray())
        }
        val xref = out.size()
        val sb = StringBuilder("xref\n0 ${objects.size + 1}\n0000000000 65535 f \n")
        offsets.forEach { sb.append("%010d 00000 n \n".format(it)) }
        sb.append("trailer\n<< /Size ${objects.size + 1} /Root 1 0 R >>\nstartxref\n$xref\n%%EOF\n")
        out.write(sb.toString().toByteArray())
        return out.toByteArray()
    }

    private fun str(s: String): String {
        val safe = String(s.toByteArray(CP1252), CP1252)
        return "(" + safe.replace("\\", "\\\\").replace("(", "\\(").replace(")", "\\)") + ")"
    }

    private fun wrap(text: String, width: Int): List<String> {
        val lines = mutableListOf<String>()
        var current = StringBuilder()
        for (word in text.split(' ').filter { it.isNotEmpty() }) {
            if (current.isNotEmpty() && current.length + 1 + word.length > width) {
                lines += current.toString()
                current = StringBuilder()
            }
            if (current.isNotEmpty()) current.append(' ')
            current.append(word)
        }
        if (current.isNotEmpty()) lines += current.toString()
        return lines
    }
}

/** A minimal PNG writer (RGB, no interlace) for thumbnails and images. */
object Png {
    private fun color(key: String): Int {
        val h = key.hashCode()
        return (((h shr 16) and 0x7f) + 60 shl 16) or (((h shr 8) and 0x7f) + 60 shl 8) or ((h and 0x7f) + 60)
    }

    /** A newspaper page in miniature: masthead in the mutation's colour, text lines, a picture. */
    fun page(mutation: String, number: Int, w: Int, h: Int): ByteArray {
        val head = color(mutation)
        val pic = color("$mutation$number")
        return encode(w, h) { x, y ->
            val mx = w / 12
            when {
                y < h / 8 -> head
                x < mx || x >= w - mx || y >= h - h / 16 -> 0xffffff
                y in (h / 5)..(h / 5 + h / 5) && x < w / 2 -> pic
                (y / 4) % 2 == 0 && y > h / 5 -> 0xb4b4b4
                else -> 0xffffff
            }
        }
    }

    /** A picture: diagonal bands in a colour derived from the name. */
    fun image(name: String, w: Int, h: Int): ByteArray {
        val c = color(name)
        val c2 = c xor 0x303030
        return encode(w, h) { x, y -> if (((x + y) / 16) % 2 == 0) c else c2 }
    }

    fun encode(w: Int, h: Int, pixel: (Int, Int) -> Int): ByteArray {
        val raw = ByteArrayOutputStream()
        for (y in 0 until h) {
            raw.write(0)
            for (x in 0 until w) {
                val p = pixel(x, y)
                raw.write((p shr 16) and 0xff); raw.write((p shr 8) and 0xff); raw.write(p and 0xff)
            }
        }
        val deflater = Deflater(9)
        deflater.setInput(raw.toByteArray())
        deflater.finish()
        val compressed = ByteArrayOutputStream()
        val buf = ByteArray(8192)
        while (!deflater.finished()) compressed.write(buf, 0, deflater.deflate(buf))
        val out = ByteArrayOutputStream()
        out.write(byteArrayOf(0x89.toByte(), 'P'.code.toByte(), 'N'.code.toByte(), 'G'.code.toByte(), 13, 10, 26, 10))
        val ihdr = ByteArrayOutputStream()
        DataOutputStream(ihdr).apply { writeInt(w); writeInt(h); writeByte(8); writeByte(2); writeByte(0); writeByte(0); writeByte(0) }
        chunk(out, "IHDR", ihdr.toByteArray())
        chunk(out, "IDAT", compressed.toByteArray())
        chunk(out, "IEND", ByteArray(0))
        return out.toByteArray()
    }

    private fun chunk(out: ByteArrayOutputStream, type: String, data: ByteArray) {
        val d = DataOutputStream(out)
        d.writeInt(data.size)
        val typeBytes = type.toByteArray()
        d.write(typeBytes)
        d.write(data)
        val crc = CRC32()
        crc.update(typeBytes)
        crc.update(data)
        d.writeInt(crc.value.toInt())
    }
}

/** A short 8-bit mono WAV tone for podcast episodes and clips. */
object Wav {
    private const val RATE = 8000

    fun size(seconds: Int) = 44 + RATE * seconds.coerceIn(1, 30)

    fun tone(seconds: Int): ByteArray {
        val n = RATE * seconds.coerceIn(1, 30)
        val out = ByteArrayOutputStream()
        val d = DataOutputStream(out)
        fun le32(v: Int) { d.write(v and 0xff); d.write((v shr 8) and 0xff); d.write((v shr 16) and 0xff); d.write((v shr 24) and 0xff) }
        fun le16(v: Int) { d.write(v and 0xff); d.write((v shr 8) and 0xff) }
        d.writeBytes("RIFF"); le32(36 + n); d.writeBytes("WAVE")
        d.writeBytes("fmt "); le32(16); le16(1); le16(1); le32(RATE); le32(RATE); le16(1); le16(8)
        d.writeBytes("data"); le32(n)
        for (i in 0 until n) d.write((128 + 20 * sin(2 * PI * 440 * i / RATE)).toInt())
        return out.toByteArray()
    }
}
