/*
 * Turns an incoming URI into a DeepLink by copying its query parameters into fields, then keeps
 * the link only when its action is one of the accepted ones. resolve simply forwards to
 * resolveDeeplink, and every rejected case logs a warning and yields null.
 */
package app.util

import android.net.Uri
import at.apa.pdfwlclient.data.model.DeepLink
import timber.log.Timber

object DeepLinkResolver {
    fun resolve(data: Uri?): DeepLink? = resolveDeeplink(data)

    /**
     * Resolves a deeplink URI into a [DeepLink] if it is valid.
     *
     * @param data Uri to check
     * @return a DeepLink object with resolved deeplink, or null if not valid
     */
    fun resolveDeeplink(data: Uri?): DeepLink? {
        // The elvis branch runs only for a null URI. Otherwise the let body either returns or ends
        // in Unit, which is non-null, so a rejected link drops through to the final return null.
        data?.let { uri ->
            if (uri.getQueryParameter("action") != null) {
                val scheme = uri.scheme
                val host = uri.host

                Timber.d("deeplink -> resolveDeeplink: is valid, data=$uri, URL=${uri.query}, scheme=$scheme, host=$host")

                val link = DeepLink()
                link.action = uri.getQueryParameter("action")
                link.issueId = uri.getQueryParameter("issueId")
                link.pageId = uri.getQueryParameter("pageId")
                // Some query names differ from the field names: articleId fills newsItemId, token
                // fills voucherToken and mutationShortcut fills mutation.
                link.newsItemId = uri.getQueryParameter("articleId")
                link.issueTitle = uri.getQueryParameter("issueTitle")
                link.voucherToken = uri.getQueryParameter("token")
                link.date = uri.getQueryParameter("date")
                link.shelfKey = uri.getQueryParameter("shelfKey")
                link.mutation = uri.getQueryParameter("mutationShortcut")
                // A non-numeric pagePosition such as "abc" only leaves pagePosition unset; the
                // rest of the link is still resolved.
                uri.getQueryParameter("pagePosition")?.let {
                    try {
                        link.pagePosition = Integer.parseInt(it)
                    } catch (e: NumberFormatException) {
                        Timber.w("deeplink -> resolveDeeplink: setPagePosition is not a valid number.")
                    }
                }

                val action = link.action
                val shelfKey = link.shelfKey
                val voucherToken = link.voucherToken
                // openIssue is accepted as it is. openShelf needs a non-empty shelfKey and redeem
                // needs a non-empty token, so "?action=openShelf&shelfKey=" is rejected.
                if (action == "openIssue"
                    || (action == "openShelf") && (shelfKey?.length ?: 0) > 0
                    || (action == "redeem") && (voucherToken?.length ?: 0) > 0
                ) {
                    return link
                }
            } else {
                Timber.w("deeplink -> resolveDeeplink: no action specified.")
                return null
            }
        } ?: run {
            Timber.w("deeplink -> resolveDeeplink: is not valid, data == null")
            return null
        }

        Timber.w("deeplink -> resolveDeeplink: not valid.")
        return null
    }
}
