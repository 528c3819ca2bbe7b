package at.apa.pdfwlclient.data.model

import at.apa.pdfwlclient.ui.main.dashboard.widgets.WidgetType

/**
 * One dashboard widget as the layout declares it (WidgetWrapperView reads its attributes); which
 * fields are set depends on the [type]. Drawable ids of 0 mean "none".
 */
data class DashboardWidget(
    val name: String,
    val type: WidgetType
) {
    var key: String = ""
    var url: String = ""
    var backgroundUrl: String = ""
    var backgroundDrawable: Int = 0
    var logoUrl: String = ""
    var logoDrawable: Int = 0
    var isFullSizeImage: Boolean = false
    var autoscrollEverySeconds: Int = 0
    var paidContentType: String = ""
    var authHeaderType: String? = null
    var updateIntervalInMinutes: Int = 5
    var isNeedsLocation: Boolean = false
    var issueDateColor: Int = 0
    var issueStatusIconColor: Int = 0
    var isWeekliWidget: Boolean = false

    // Other names some widget views use for the flags above.

    var fullSizeImage: Boolean
        get() = isFullSizeImage
        @JvmName("setFullSizeImageAlias")
        set(value) {
            isFullSizeImage = value
        }

    var needsLocation: Boolean
        get() = isNeedsLocation
        @JvmName("setNeedsLocationAlias")
        set(value) {
            isNeedsLocation = value
        }

    var weekliWidget: Boolean
        get() = isWeekliWidget
        @JvmName("setWeekliWidgetAlias")
        set(value) {
            isWeekliWidget = value
        }

    // Java-style accessors some widget views use.

    @JvmName("getNameCall")
    fun getName(): String = name

    @JvmName("isWeekliWidgetCall")
    fun isWeekliWidget(): Boolean = isWeekliWidget
}
