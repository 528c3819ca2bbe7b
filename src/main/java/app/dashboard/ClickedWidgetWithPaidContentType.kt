/*
 * Pairs a clicked dashboard widget with its paid content type, which may be null.
 */
package app.dashboard

data class ClickedWidgetWithPaidContentType(
    val clickedWidget: at.apa.pdfwlclient.ui.main.dashboard.widgets.WidgetView,
    val paidContentType: String?
)
