/*
 * Describes one playlist entry, either a section header or an article read aloud by
 * text-to-speech, and builds the article kind from a NewsItem. createForTTS finds the article's
 * text file under the issue's download directory and normalizes its whitespace. It returns null
 * when both title and lead are empty or the text is blank. The progress, loading, selection and
 * playing flags live outside the constructor, so they are not part of equals, hashCode or copy,
 * and toString lists them explicitly.
 */
package at.apa.pdfwlclient.data.model

import android.content.Context
import app.util.IssueFiles
import at.apa.pdfwlclient.data.model.issue.NewsItem
import at.apa.pdfwlclient.whitelabel.R
import java.io.File
import java.io.IOException
import java.io.Serializable
import timber.log.Timber

/**
 * Two items with the same title and section flag compare equal even when their ids differ.
 */
data class PlaylistItem(val title: String, val isSection: Boolean) :
    Serializable {
    var id = ""
    var lead = ""
    var text = ""
    var duration = ""
    var currentProgress: Long = 0

    /**
     * Renamed on the JVM because the id property already generates a getId accessor with the same
     * signature.
     */
    @JvmName("getIdCall")
    fun getId(): String = id

    @JvmName("setCurrentProgressCall")
    fun setCurrentProgress(progress: Long) {
        currentProgress = progress
    }
    var isLoading = false
    var selectedItem = false

    /**
     * Alias over isLoading; its setter is renamed because both properties would otherwise generate
     * setLoading.
     */
    var loading: Boolean
        get() = isLoading
        @JvmName("setLoadingAlias")
        set(value) {
            isLoading = value
        }

    var isSelectedItem: Boolean
        get() = selectedItem
        @JvmName("setSelectedItemAlias")
        set(value) {
            selectedItem = value
        }
    var currentlyPlaying = false

    override fun toString(): String {
        return "PlaylistItem(title=$title, isSection=$isSection, id=$id, lead=$lead, text=$text, " +
                "duration=$duration, selectedItem=$selectedItem, isLoading=$isLoading, " +
                "currentlyPlaying=$currentlyPlaying, currentProgress=$currentProgress)"
    }

    companion object {
        /**
         * @param context Android context
         * @param fileUtil file helper used to locate and read the article text
         * @param newsItem source to evaluate for creating a PlaylistItem
         * @return returns a playlist item if the NewsItem could be converted into one, null otherwise
         */
        fun createForTTS(context: Context, fileUtil: IssueFiles, newsItem: NewsItem): PlaylistItem? {
            // Either field is enough, since each one substitutes for the other below.
            if (newsItem.title.isNullOrEmpty() && newsItem.lead.isNullOrEmpty()) {
                Timber.i("Audio -> create object: lead and title empty - " + newsItem.id + " not created")
                return null
            }

            val textPath = fileUtil.getDownloadDir().toString() + File.separator + newsItem.owningIssueId +
                    File.separator + newsItem.directory + File.separator + newsItem.text

            val fullText = if (File(textPath).exists()) {
                try {
                    // Collapses runs of spaces, then turns each newline not followed by another
                    // into a space, so "a  b\nc" becomes "a b c" while a blank-line break keeps
                    // one newline.
                    fileUtil.readFile(textPath).trim()
                        .replace(" +".toRegex(), " ")
                        .replace("\n(?!\n)".toRegex(), " ")
                } catch (e: IOException) {
                    // A read failure is logged and treated like a missing file, so the blank check
                    // below returns null.
                    Timber.e(e, "File could not be read ($textPath)")
                    ""
                }

            } else {
                ""
            }

            if (fullText.isBlank()) {
                Timber.i("Audio -> create object: text has 0 chars - " + newsItem.id + " not created")
                return null
            }

            val title = if (newsItem.title.isNullOrEmpty())
                newsItem.lead
            else
                newsItem.title

            val leadSource = if (newsItem.lead.isNullOrEmpty())
                newsItem.title
            else
                newsItem.lead

            return PlaylistItem(title ?: "", false).apply {
                this.id = newsItem.id
                this.lead = leadSource ?: ""
                this.text = fullText
                // This is a word count, not a time; splitting on runs of whitespace characters, so
                // "one two" gives 2.
                this.duration = fullText.trim().split("\\s+".toRegex()).size
                    .toString() + " " + context.getString(R.string.audio_tts_wordcount_prefix)
            }

        }

    }

}
