/*
 * Opens a URL outside the app through the activity's URL helper, and does nothing when the URL is
 * null or empty.
 */
package at.apa.pdfwlclient.ui.main

internal class ArchiveSearchHandler(private val activity: MainActivity): (String?) -> Unit {
    private fun openSearch(url: String?){
        if (!url.isNullOrEmpty()) {
            activity.urlHelper.openExternalUrl(activity, url)
        }
    }

    override fun invoke(url: String?) {
        openSearch(url = url)
    }
}
