/*
 * Reads the localized download announcement text and passes it to the shared accessibility
 * announcer with this class's context.
 */
package issue.open

import android.content.Context
import at.apa.pdfwlclient.whitelabel.R

class AccessibilityAnnouncer(private val context: Context) {

    /**
     * Announces that an issue is being downloaded
     */
    fun announceDownload() {
        val announcement = context.getString(R.string.accessibility_download_announcement)

        app.util.AccessibilityAnnouncer.announce(context = context, announcementText = announcement)
    }
}
