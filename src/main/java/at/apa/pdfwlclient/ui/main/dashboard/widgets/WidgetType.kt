/*
 * Maps integer widget type ids to enum constants. fromValue and its alias fromInt look the id up
 * in a map built once from all constants.
 */
package at.apa.pdfwlclient.ui.main.dashboard.widgets

import timber.log.Timber


enum class WidgetType(private val id: Int) {
    LATEST_ISSUES(1),
    WEBVIEW(2),
    ACTION(3),
    OFFLINE_ACTION(4),
    RSSFEED(5),
    PODCAST(6),
    TOP_ARTICLES(7),
    VIDEOCAST(8);

    companion object {
        private val typesById = values().associateBy { it.id }

        fun fromValue(value: Int): WidgetType {
            Timber.v("Accessing WidgetType operator get keys=${typesById.keys}")
            // An unknown id such as 9 fails require with an IllegalArgumentException that lists
            // the valid keys 1 to 8, so the !! below cannot throw.
            require(value in typesById.keys) { "Invalid widget type! Has to be one of: ${typesById.keys}, but was: $value" }
            return typesById[value]!!
        }

        fun fromInt(value: Int): WidgetType = fromValue(value)
    }
}
