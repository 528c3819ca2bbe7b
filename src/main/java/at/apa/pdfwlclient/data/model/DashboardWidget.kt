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
}
