/*
 * Podcast view contract, plus a context property read from getViewContext.
 */
package content

import android.content.Context
import app.callback2.HomeView

interface PodcastView : HomeView

val PodcastView.context: Context?
    get() = getViewContext()
