/*
 * Opens a URL in the in-app browser through the activity's URL helper, passing false as the third
 * argument.
 */
package at.apa.pdfwlclient.ui.main

internal class ArchiveOpenHandler(private val activity: MainActivity): (String?) -> Unit {
    private fun openArchiveItem(url: String?) {
        activity.urlHelper.openInternalUrlInAppBrowser(activity, url, false)
    }

    override fun invoke(url: String?) {
        openArchiveItem(url)
    }
}
