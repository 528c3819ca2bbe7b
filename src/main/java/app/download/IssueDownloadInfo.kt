package app.download

import app.model.ContentGroup
import app.model.ContentGroupWithItems
import app.model.LoadableItem

/**
 * What DataManager.buildIssueDownloadInfo derives from the issue details: the issue and its zips,
 * in download order.
 */
data class IssueDownloadInfo(
    val issueInfo: IssueMetadata,
    val sectionList: List<ZipDownload>
) {
    /**
     * The download as a content group for the IssueLoader: one loadable item per zip, keyed by the
     * id of the issue part it holds.
     */
    fun toContentGroupWithItems(): ContentGroupWithItems {
        val group = ContentGroup(
            groupId = issueInfo.issueId,
            name = issueInfo.issueName,
            totalBytes = issueInfo.zipBytes.toLong()
        )
        val items = sectionList.map { zip ->
            LoadableItem(
                groupId = zip.issueId,
                itemId = zip.type,
                name = zip.url.substringBefore("?").substringAfterLast("/"),
                url = zip.url,
                itemType = zip.index,
                xmlPath = zip.xmlFileName,
                order = zip.order,
                priority = zip.priority,
                isBackground = zip.openFromBackgroundPush,
                isPaused = zip.isPaused,
                contentLength = zip.contentLength,
                thumbnailUrl = zip.thumbnailUrl,
                banderoleUrl = zip.banderoleUrl,
                width = zip.width,
                height = zip.height,
                bezugsArt = zip.bezugsart,
                statsId = zip.statsId,
                newsItemCount = zip.newsItemCount,
                pageCount = zip.pageCount
            )
        }
        return ContentGroupWithItems(group, items)
    }
}
