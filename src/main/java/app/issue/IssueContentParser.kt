/*
 * Turns a downloaded LoadableItem into model objects, stores them and announces them on the Rx
 * buses. parse picks a branch by itemType. For "page" and "section" it loads the stored record
 * from the database, parses the matching XML under destination and merges its blocks and news
 * items into that record. For "issue" it parses the issue XML, then every section and page XML it
 * finds, and pushes ids and directories down the tree. For "sub_issue" it only updates the stored
 * sub-issue's XML path and announces its first page. During merges, "{UDID}" in add-on URLs is
 * replaced with the device id, which is read once and cached.
 */
package app.issue

import android.annotation.SuppressLint
import android.text.TextUtils
import app.datamanager.DataManager
import app.model.LoadableItem
import app.rxbus.RxIssueReadableBus
import app.rxbus.RxPageReadyBus
import app.rxbus.RxSectionReadyBus
import app.util.DateUtil
import app.util.DeviceHelper
import app.util.LoadStage
import app.util.MeasurementTracker
import at.apa.pdfwlclient.data.model.issue.AddOn
import at.apa.pdfwlclient.data.model.issue.Issue
import at.apa.pdfwlclient.data.model.issue.Page
import at.apa.pdfwlclient.data.model.issue.Section
import at.apa.pdfwlclient.data.model.issue.SubIssue
import org.xmlpull.v1.XmlPullParserException
import java.io.File
import java.io.IOException
import java.util.Date
import timber.log.Timber

/**
 * Parses issues.
 */
class IssueContentParser(
        private val dataManager: DataManager,
        private val deviceHelper: DeviceHelper,
        private val dateUtil: DateUtil,
        private val rxIssueReadableBus: RxIssueReadableBus,
        private val rxPageReadyBus: RxPageReadyBus,
        private val rxSectionReadyBus: RxSectionReadyBus,
        private val issueParser: IssueXmlParser) {

    /**
     * Read from deviceHelper on first use and cached for the life of this parser. If no add-on URL
     * contains the placeholder, deviceHelper is never asked.
     */
    private val udid: Lazy<String> = lazy {
        deviceHelper.getDeviceId()
    }

    /**
     * String.replace swaps every occurrence of the placeholder, not just the first. A null URL, or
     * one without "{UDID}", is left unchanged.
     */
    private fun replaceUdid(addOn: AddOn) {
        addOn.getUrl()?.let { url ->
            if (url.contains("{UDID}")) {
                addOn.setUrl(url.replace("{UDID}", getUdid()))
            }
        }
    }

    private fun getUdid(): String {
        return udid.value
    }

    /**
     * xmlPath is taken as relative to destination. File(parent, child) joins the two with the
     * platform separator.
     */
    private fun resolveXmlFile(destination: File, xmlPath: String): File {
        return File(destination, xmlPath)
    }

    /**
     * Parses an issue item. This can be a normal, combined or collected issue.
     */
    private fun parseIssue(loadableItem: LoadableItem, groupId: String, xmlPath: String, destination: File): Issue? {
        Timber.i("parse -> parseIssueItem ${loadableItem.groupId}")

        // Stays null when the issue XML is missing or the parser yields nothing. parse then skips
        // saving and logs a warning.
        var returnValue: Issue?
        val issue = parseIssueXml(resolveXmlFile(destination, xmlPath))
        if (issue != null) {
            returnValue = issue
            // The parsed id is replaced by the LoadableItem id. Every sub-issue, section and page
            // below copies this id as its owning issue id.
            issue.setId(loadableItem.id)

            // Ids, thumbnail and directory are set on each sub-issue before its sections and pages
            // are handled. Sections and pages read them from the sub-issue.
            for (subIssue in issue.getSubIssueList()) {
                subIssue.setOwningIssueId(issue.getId())
                subIssue.setThumbnailUrl(loadableItem.thumbnailUrl)

                for (section in subIssue.getSectionList()) {
                    section.setOwningIssueId(issue.getId())
                    section.setSubIssueId(subIssue.getId())
                    // Sections always take the sub-issue directory. Pages, further down, keep
                    // their own directory when they already have one.
                    section.setDirectory(subIssue.getDirectory())
                    val sectionXmlFile =
                            File(destination.toString() + File.separator + subIssue.getDirectory() + File.separator + section.getSectionXml())
                    // A missing section XML is not an error. The section keeps only what the issue
                    // XML gave it, and the "section" branch of parse can merge its content later.
                    if (sectionXmlFile.exists()) {
                        // Failures are caught per section, so one broken file does not stop the
                        // rest of the issue from being parsed and saved.
                        try {
                            val s = parseSectionXml(sectionXmlFile)
                            if (s != null) mergeSection(section, s)
                        } catch (e: IOException) {
                            Timber.e(e, "parse -> Section not parsed: ${section.id}: ${e.message}")
                        } catch (e: Exception) {
                            Timber.e(e, "parse -> Section not parsed: ${section.id}: ${e.message}")
                        }

                    } else {
                        Timber.w("parse -> Section not parsable yet: ${section.id}")
                    }
                }

                for (page in subIssue.getPageList()) {
                    page.setOwningIssueId(issue.getId())
                    page.setSubIssueId(subIssue.getId())
                    // An empty or null page directory falls back to the sub-issue directory. The
                    // page XML path below is built from whichever directory results.
                    if (page.getDirectory().isNullOrEmpty()) {
                        page.setDirectory(subIssue.getDirectory())
                    }
                    val pageXmlFile =
                            File(destination.toString() + File.separator + page.getDirectory() + File.separator + page.getPageXml())
                    // This works like the section loop above: a missing file is logged, and a
                    // parse error is caught for this page only.
                    if (pageXmlFile.exists()) {
                        try {
                            val p = parsePageXml(pageXmlFile)
                            if (p != null) mergePage(page, p)
                        } catch (e: IOException) {
                            Timber.e(e, "parse -> Page not parsed: ${page.id}: ${e.message}")
                        } catch (e: Exception) {
                            Timber.e(e, "parse -> Page not parsed: ${page.id}: ${e.message}")
                        }

                    } else {
                        Timber.w("parse -> Page not parsable yet: ${page.id}")
                    }
                }

                if (subIssue.getIssueDate() == null) {
                    Timber.i("parse -> old issue, issuedate == null")
                    // try to extract the date from the directory
                    subIssue.getDirectory()?.let { directory ->
                        val i = directory.indexOf("_")
                        // Takes the eight characters after the first underscore, e.g.
                        // "abc_12345678x" gives i = 3 and "12345678". With no underscore, i is -1
                        // and the first eight characters are used. Fewer than eight characters
                        // after that point leave the issue date unset.
                        val stringDate = directory.substring(i + 1, minOf(i + 9, directory.length))
                        // Both the length check and the digit check must pass. For example,
                        // "abc_1234567x" yields "1234567x", which fails isDigitsOnly, so the date
                        // stays null.
                        if (stringDate.length == 8 && TextUtils.isDigitsOnly(stringDate)) {
                            subIssue.setIssueDate(dateUtil.parseXmlDate(stringDate))
                            Timber.i("parse -> old issue, issuedate == null -> directory=$directory, " +
                                    "subIssue.issueDate=${subIssue.getIssueDate()}")
                        }
                    }
                }
                // A null mutation shortcut is stored as an empty string, so later code does not
                // have to handle null.
                if (subIssue.getMutationShortcut().isNullOrEmpty()) {
                    subIssue.setMutationShortcut("")
                }
                // Sub-issues that state no content type are treated as "PDF".
                if (subIssue.getContentType().isNullOrEmpty()) {
                    subIssue.setContentType("PDF")
                }
            }
            // The issue is marked readable, and its save date is set to the moment of parsing.
            issue.setReadable(true)
            issue.setSaveDate(Date())
            issue.setBanderoleUrl(loadableItem.banderoleUrl)

            // restore values from LoadableItem
            issue.setWidth(loadableItem.width)
            issue.setHeight(loadableItem.height)
            issue.setBezugsArt(loadableItem.bezugsArt)
            issue.setStatsId(loadableItem.statsId)
            issue.setNewsItemCount(loadableItem.newsItemCount)
            issue.setPageCount(loadableItem.pageCount)

            // Only the first sub-issue receives the XML path. Only its first page and first
            // section are marked complete; the others keep their complete flag as parsed.
            val subIssue = issue.getSubIssueList().firstOrNull()
            subIssue?.let {
                it.setPathOfIssueXml(xmlPath)
                it.getPageList().firstOrNull()?.setComplete(true)
                it.getSectionList().firstOrNull()?.setComplete(true)
            }

            // Reached only when the issue XML parsed. When it did not, this method does not end
            // the Parsing split.
            MeasurementTracker.endSplit(LoadStage.Parsing, groupId, loadableItem.id)
        } else {
            returnValue = null
        }

        return returnValue
    }

    private fun parseIssueXml(file: File): Issue? {
        Timber.i("parse -> parseIssueXml: ${file.getName()}")
        // When the file is absent, null is returned and the parser is never called.
        return if (file.exists()) {
            issueParser.parseIssueXml(file)
        } else {
            null
        }
    }

    /**
     * Parses a page item.
     */
    private fun parsePage(loadableItemId: String, groupId: String, destination: File): Page? {
        Timber.i("parse -> parsePage $loadableItemId ($groupId)")

        var result = false
        // The stored page is the base. Only its blocks and news items are replaced from the XML,
        // so other stored fields survive.
        val page = dataManager.getIssueModelDatabaseHelper().getPage(loadableItemId, groupId)
        if (page != null) {
            result = true
            val pageXmlPath = page.getDirectory() + File.separator + page.getPageXml()
            val pageXmlFile =
                    resolveXmlFile(destination, pageXmlPath)
            // When the XML file is missing, result stays true and the stored page is returned
            // without merging. parse then saves it through savePage, which marks it complete.
            if (pageXmlFile.exists()) {
                val parsedPage = parsePageXml(pageXmlFile)
                if (parsedPage != null) {
                    // PageXml only contains Blocks and NewsItems,
                    // so we may copy the useful parts 1:1 to the existing page.
                    mergePage(page, parsedPage)
                } else {
                    // result only controls the warning below. The stored page is returned in every
                    // case, even when parsing failed.
                    result = false
                }
            } else {
                Timber.w("parse -> parsePage ($loadableItemId ($groupId)) file does not exist: $pageXmlFile")
            }
        }
        if (!result) {
            Timber.w("parse -> parsePage ($loadableItemId ($groupId)): db returned null")
        }

        // Ends the Parsing split that parse started. This happens even when the database had no
        // page.
        MeasurementTracker.endSplit(LoadStage.Parsing, groupId, loadableItemId)
        return page
    }

    /**
     * Parses the [Page] xml within a [File].
     */
    private fun parsePageXml(file: File): Page? {
        Timber.i("parse -> parsePageXml: ${file.getName()}")
        // Nothing is caught here or in parsePage, so any exception from the parser reaches the
        // caller of parse. Inside parseIssue, errors are caught per page instead.
        return issueParser.parsePageXml(file)
    }

    /**
     * Parses a section item.
     */
    private fun parseSection(loadableItemId: String, groupId: String, destination: File): Section? {
        Timber.i("parse -> parseSection $loadableItemId ($groupId)")

        var result = false
        // Works like parsePage, but for sections. The stored section is looked up by loadable item
        // id and group id, and its news items are replaced from the section XML.
        val section = dataManager.getIssueModelDatabaseHelper().getSection(loadableItemId, groupId)
        if (section != null) {
            result = true
            val sectionXmlPath = section.getDirectory() + File.separator + section.getSectionXml()
            val sectionXmlFile = File(destination, sectionXmlPath)
            if (sectionXmlFile.exists()) {
                val parsedSection = parseSectionXml(sectionXmlFile)
                if (parsedSection != null) {
                    mergeSection(section, parsedSection)
                } else {
                    result = false
                }
            } else {
                Timber.w("parse -> parsePage ($loadableItemId ($groupId)) file does not exist: $sectionXmlFile")
            }
        }
        if (!result) {
            Timber.w("parse -> parseSection ($loadableItemId ($groupId)): db returned null")
        }

        MeasurementTracker.endSplit(LoadStage.Parsing, groupId, loadableItemId)
        // As in parsePage, the stored section is returned even when its XML is missing or failed
        // to parse.
        return section
    }

    /**
     * Parses the [Section] xml within a [File].
     */
    private fun parseSectionXml(file: File): Section? {
        Timber.i("parse -> parseSectionXml: ${file.getName()}")
        return issueParser.parseSectionXml(file)
    }

    /**
     * Saves the [Issue] item into the database and triggers the [RxIssueReadableBus] event.
     */
    @SuppressLint("CheckResult")
    private fun saveIssue(issue: Issue, groupId: String, itemId: String) {
        Timber.i("parse -> saveIssueAndSendEvent $itemId ($groupId)")

        // The Database split covers the save and both bus sends. The full Issue object is sent
        // first, then its id.
        MeasurementTracker.startSplit(LoadStage.Database, groupId, itemId)
        dataManager.getIssueModelDatabaseHelper().saveIssue(issue)
        rxIssueReadableBus.sendIssue(issue)
        rxIssueReadableBus.sendIssueId(issue.getId())
        MeasurementTracker.endSplit(LoadStage.Database, groupId, itemId)
    }

    /**
     * Saves the [Page] item into the database and sends the PageEvent to the [RxPageReadyBus].
     */
    private fun savePage(page: Page, groupId: String, itemId: String) {
        Timber.i("parse -> savePageAndSendEvent $itemId ($groupId)")

        MeasurementTracker.startSplit(LoadStage.Database, groupId, itemId)
        // complete is set before saving, so the stored record has it. The event carries the
        // loadable item id, not page.getId().
        page.setComplete(true)
        dataManager.getIssueModelDatabaseHelper().savePage(page)
        rxPageReadyBus.send(RxPageReadyBus.PageEvent(itemId))
        MeasurementTracker.endSplit(LoadStage.Database, groupId, itemId)
    }

    /**
     * Saves the [Section] item into the database and sends the SectionEvent to the [RxSectionReadyBus].
     */
    private fun saveSection(section: Section, groupId: String, itemId: String) {
        Timber.i("parse -> saveSectionAndSendEvent $itemId ($groupId)")

        MeasurementTracker.startSplit(LoadStage.Database, groupId, itemId)
        section.setComplete(true)
        dataManager.getIssueModelDatabaseHelper().saveSection(section)
        // The event carries the loadable item id, and complete was set before saving, as in
        // savePage.
        rxSectionReadyBus.send(RxSectionReadyBus.SectionEvent(itemId))
        MeasurementTracker.endSplit(LoadStage.Database, groupId, itemId)
    }

    /**
     * Retrieves the first page within the [SubIssue] item and sends the [RxPageReadyBus.PageEvent].
     */
    private fun sendFirstPageEvent(subIssue: SubIssue, groupId: String, itemId: String) {
        Timber.i("parse -> sendEventForFirstPageOfSubIssue $itemId ($groupId)")

        MeasurementTracker.startSplit(LoadStage.Database, groupId, itemId)
        // With no pages, nothing is saved or sent, but the Database split is still started and
        // ended. Unlike savePage, this event carries the page's own id.
        subIssue.getPageList().firstOrNull()?.let {
            it.setComplete(true)
            dataManager.getIssueModelDatabaseHelper().savePage(it)
            rxPageReadyBus.send(RxPageReadyBus.PageEvent(it.getId()))
        }
        MeasurementTracker.endSplit(LoadStage.Database, groupId, itemId)
    }

    /**
     * Copies the parsed items to the original page object.
     */
    private fun mergePage(originalPage: Page, parsedPage: Page) {
        originalPage.setBlockList(parsedPage.getBlockList())
        // The parsed block list replaces the original's list entirely. Each block id is built as
        // page id + "_" + index + a literal "1". For example, page "p7" gives "p7_01" for index 0
        // and "p7_121" for index 12.
        originalPage.getBlockList().forEachIndexed { indexBlock, block ->
            block.setId("${originalPage.getId()}_${indexBlock}1")
            block.setPageId(originalPage.getId())
            block.setOwningIssueId(originalPage.getOwningIssueId())
            block.getAddOnList().forEach { addOn ->
                addOn.setBlockId(block.getId())
                addOn.setBlockPageId(block.getPageId())
                addOn.setOwningIssueId(block.getOwningIssueId())
                addOn.setDirectory(originalPage.getDirectory())
                replaceUdid(addOn)
            }
            // Called once per block, after the block's ids and its add-ons have been set.
            block.initPolygon()
        }
        // News items from page XML are flagged as not coming from section XML. They carry the page
        // id and page number, and the page is also their owner id.
        originalPage.setNewsItemList(parsedPage.getNewsItemList())
        originalPage.getNewsItemList().forEach { newsItem ->
            newsItem.setOwnerId(originalPage.getId())
            newsItem.setParsedFromSectionXml(false)
            newsItem.setPageId(originalPage.getId())
            newsItem.setPageNumber(originalPage.getNumber())
            newsItem.setOwningIssueId(originalPage.getOwningIssueId())
            newsItem.setDirectory(originalPage.getDirectory())
            newsItem.getAddOnList().forEach { addOn ->
                addOn.setNewsItemId(newsItem.getId())
                addOn.setNewItemOwnerId(newsItem.getOwnerId())
                addOn.setOwningIssueId(newsItem.getOwningIssueId())
                addOn.setDirectory(originalPage.getDirectory())
                replaceUdid(addOn)
            }
        }
    }

    /**
     * Copies the parsed items to the original section object.
     */
    private fun mergeSection(originalSection: Section, parsedSection: Section) {
        // Works like mergePage, but news items here are flagged as coming from section XML. The
        // section becomes their owner id.
        originalSection.setNewsItemList(parsedSection.getNewsItemList())
        originalSection.getNewsItemList().forEach { newsItem ->
            newsItem.setOwnerId(originalSection.getId())
            newsItem.setSectionId(originalSection.getId())
            newsItem.setParsedFromSectionXml(true)
            newsItem.setOwningIssueId(originalSection.getOwningIssueId())
            newsItem.setDirectory(originalSection.getDirectory())
            // Merged section news items always start out not bookmarked.
            newsItem.setBookmarked(false)
            newsItem.getAddOnList().forEach { addOn ->
                addOn.setNewsItemId(newsItem.getId())
                addOn.setNewItemOwnerId(newsItem.getOwnerId())
                addOn.setOwningIssueId(newsItem.getOwningIssueId())
                addOn.setDirectory(originalSection.getDirectory())
                replaceUdid(addOn)
            }
        }
    }

    /**
     * Parses any type of issue item.
     */
    @Throws(IOException::class, XmlPullParserException::class)
    fun parse(loadableItem: LoadableItem, destination: File) {
        val groupId = loadableItem.groupId
        val xmlPath = loadableItem.xmlPath

        // stays false when information is missing or the item could not be loaded
        var handled = false
        // Without a groupId or xmlPath, nothing is parsed or timed. handled stays false, so the
        // warning below is logged.
        if (groupId != null && xmlPath != null) {
            // Where this split ends depends on the branch: always in parsePage and parseSection,
            // in parseIssue only on success, and in the sub_issue branch only when the sub-issue
            // was found.
            MeasurementTracker.startSplit(LoadStage.Parsing, groupId, loadableItem.id)

            // A null result from a branch leaves handled false and skips saving and events.
            when (loadableItem.itemType) {
                "page" -> {
                    parsePage(loadableItem.id, groupId, destination)?.let {
                        savePage(it, groupId, loadableItem.id)
                        handled = true
                    }
                }
                "section" -> {
                    parseSection(loadableItem.id, groupId, destination)?.let {
                        saveSection(it, groupId, loadableItem.id)
                        handled = true
                    }
                }
                "issue" -> {
                    parseIssue(loadableItem, groupId, xmlPath, destination)
                            ?.let {
                                saveIssue(it, groupId, loadableItem.id)
                                handled = true
                            }
                }
                "sub_issue" -> {
                    Timber.i("parse -> subIssue: sendEventForFirstPageOfSubIssue ${loadableItem.itemId} ($groupId)")
                    dataManager.getIssueModelDatabaseHelper().getSubIssue(loadableItem.id, groupId)
                            ?.let { subIssue ->
                                MeasurementTracker.startSplit(LoadStage.Database, groupId, loadableItem.id)
                                // The XML path is stored on the existing sub-issue. The Database
                                // split covers only this save; sendFirstPageEvent opens its own
                                // split.
                                subIssue.setPathOfIssueXml(loadableItem.xmlPath)
                                dataManager.getIssueModelDatabaseHelper().saveSubIssue(subIssue)

                                MeasurementTracker.endSplit(LoadStage.Database, groupId, loadableItem.id)
                                sendFirstPageEvent(subIssue, groupId, loadableItem.id)

                                MeasurementTracker.endSplit(LoadStage.Parsing, groupId, loadableItem.id)
                                handled = true
                            }
                }
                else -> {
                    // Unknown item types count as handled. No parsing happens, no warning is
                    // logged, and the Parsing split started above is not ended.
                    handled = true
                }
            }
        }
        if (!handled) {
            Timber.w("parse -> stop parsing, loadableItem lacks information: $loadableItem")
        }
    }

}
