package app.issues.adapter

import at.apa.pdfwlclient.data.model.DashboardWidget

/**
 * Layout and size of the rows of one IssueItemAdapter. A width or height of -1 is not fixed by the
 * size mode and follows from the thumbnail's aspect ratio.
 */
data class IssueItemConfig(
    val layoutResId: Int,
    val type: WidgetType,
    val sizeMode: ItemSizeMode,
    val width: Float,
    val height: Float,
    val widget: DashboardWidget? = null
) {
    constructor(layoutResId: Int, type: WidgetType, sizeMode: ItemSizeMode, width: Int, height: Int, widget: DashboardWidget? = null) :
        this(layoutResId, type, sizeMode, width.toFloat(), height.toFloat(), widget)
}
