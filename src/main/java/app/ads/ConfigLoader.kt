package app.ads

import android.view.View
import android.view.ViewGroup

/**
 * The branding's ad delegate. This branding ships no ad SDK, so it keeps the no-op defaults of
 * AdViewBase and creates no ad views; a view handed back for recycling is only detached.
 */
class ConfigLoader : AdViewBase() {

    fun recycleAdView(view: View) {
        (view.parent as? ViewGroup)?.removeView(view)
    }
}
