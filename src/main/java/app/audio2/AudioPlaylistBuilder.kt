/*
 * Turns an issue into an AudioPlayerObject whose playlist is flat: each section adds a header
 * item, followed by text-to-speech items for its news items. createFromIssue wraps buildPlaylist
 * in a deferred Single. loadForNewsItem loads the issue from the database helper, builds the list
 * inline and marks one item as selected. The two paths differ: only buildPlaylist drops repeated
 * item ids and can return null, and they take the name and date from different fields and formats.
 */
package app.audio2

import android.content.Context
import app.datamanager.DataManager
import app.util.DateUtil
import app.util.IssueFiles
import at.apa.pdfwlclient.data.model.AudioPlayerObject
import at.apa.pdfwlclient.data.model.PlaylistItem
import at.apa.pdfwlclient.data.model.issue.Issue
import at.apa.pdfwlclient.data.model.issue.Section
import io.reactivex.Single
import java.time.LocalDate

class AudioPlaylistBuilder(
    private val fileUtil: IssueFiles,
    private val dateUtil: DateUtil,
    private val dataManager: DataManager
) {

    private fun buildPlaylist(issue: Issue, context: Context): AudioPlayerObject? {
        val playlist = mutableListOf<PlaylistItem>()
        // Ids already added, so a news item listed in several sections plays only once; its later
        // section headers are still added.
        val addedIds = mutableSetOf<String>()

        issue.subIssueList.forEach { subIssue ->
            subIssue.sectionList.forEach { section ->
                // Add section title as a header item
                playlist.add(PlaylistItem(section.title ?: "", true))
                // News items for which createForTTS returns null are skipped.
                section.newsItemList.forEach { newsItem ->
                    val item = PlaylistItem.createForTTS(context, fileUtil, newsItem)
                    if (item != null && !addedIds.contains(item.id)) {
                        addedIds.add(item.id)
                        playlist.add(item)
                    }
                }
            }
        }

        // Every section adds a header, so the list is empty only when no sub-issue has any
        // section.
        return if (playlist.isNotEmpty()) {
            // Index 0 is safe here because a non-empty playlist needs at least one sub-issue.
            AudioPlayerObject(
                issueName = issue.subIssueList[0].mutationName ?: "",
                issueDate = dateUtil.formatMpsDate(issue.subIssueList[0].issueDate ?: LocalDate.now()),
                thumbnailUrl = issue.subIssueList[0].thumbnailUrl ?: "",
                playlistItems = playlist
            )
        } else {
            null
        }
    }

    fun createAudioPlayerObject(issue: Issue, context: Context): Single<AudioPlayerObject?> = createFromIssue(issue, context)

    /**
     * Builds the playlist of the whole issue. When it has no items, buildPlaylist returns null,
     * which Single.fromCallable signals as a NullPointerException to the subscriber's error handler.
     */
    fun createFromIssue(issue: Issue, context: Context): Single<AudioPlayerObject?> {
        // fromCallable defers building until subscription, so the work runs on the subscriber's
        // scheduler.
        return Single.fromCallable {
            buildPlaylist(issue, context)
        }
    }

    /**
     * Loads the issue with [issueId] and builds the complete playlist,
     * marking the item of [selectedNewsItemId] as selected.
     */
    fun loadForNewsItem(
        context: Context,
        issueId: String,
        selectedNewsItemId: String
    ): Single<AudioPlayerObject?> {
        return dataManager.issueModelDatabaseHelper
            .getIssue(issueId)
            .map { issue ->
                val sections = mutableListOf<Section>()
                // Sections of all sub-issues, kept in sub-issue order.
                issue.subIssueList.forEach { sections.addAll(it.sectionList) }

                val playlist = mutableListOf<PlaylistItem>()
                sections.forEach { section ->
                    val header = listOf(PlaylistItem(section.title ?: "", true))
                    // Unlike buildPlaylist, duplicate ids are kept here, and if no item matches
                    // selectedNewsItemId nothing is marked selected.
                    val sectionItems = section.newsItemList.mapNotNull { newsItem ->
                        PlaylistItem.createForTTS(context, fileUtil, newsItem)?.also { item ->
                            if (newsItem.id == selectedNewsItemId) item.isSelectedItem = true
                        }
                    }
                    playlist.addAll(header + sectionItems)
                }

                // firstOrNull gives empty strings instead of throwing when there are no
                // sub-issues, so this path never yields null.
                AudioPlayerObject(
                    issueName = issue.subIssueList.firstOrNull()?.issueName ?: "",
                    issueDate = issue.subIssueList.firstOrNull()?.issueDate?.let {
                        // A missing date becomes an empty string here, whereas buildPlaylist falls
                        // back to today.
                        dateUtil.formatMpsDateWithoutWeekDay(it)
                    } ?: "",
                    thumbnailUrl = issue.subIssueList.firstOrNull()?.thumbnailUrl ?: "",
                    playlistItems = playlist
                )
            }
    }
}
