/*
 * Defines ad-view hooks with do-nothing defaults: createAdView returns null, and initialize and
 * attachView have empty bodies, so an implementer may override any subset of them.
 */
package app.ads

import android.content.Context
import android.view.View

interface AdViewDelegate {
    // Default implementation provides no ad view
    fun createAdView(
        context: Context,
        width: Int,
        height: Int,
        adPosition: Int,
        adUnit: String,
        channelTitle: String
    ): View? {
        return null
    }

    fun initialize(context: Context) {
    }

    fun attachView(view: View) {
    }
}
