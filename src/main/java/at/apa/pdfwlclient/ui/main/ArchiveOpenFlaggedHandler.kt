/*
 * Opens a URL in the in-app browser through the activity's URL helper, passing true as the third
 * argument.
 */
package at.apa.pdfwlclient.ui.main

internal class ArchiveOpenFlaggedHandler(private val activity: MainActivity): (String?) -> Unit {
    private fun openArchiveItemFlagged(url: String?) {
        activity.urlHelper.openInternalUrlInAppBrowser(activity, url, true)
    }

    override fun invoke(url: String?) {
        openArchiveItemFlagged(url)
    }
}
