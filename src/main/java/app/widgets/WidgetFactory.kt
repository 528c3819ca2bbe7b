/*
 * Defines a factory that builds an IssueItemAdapter for a widget type, with optional row position,
 * issue size and dashboard widget.
 */
package app.widgets

import at.apa.pdfwlclient.data.model.DashboardWidget
import app.issues.adapter.IssueItemAdapter
import app.issues.adapter.WidgetType

interface WidgetFactory {
    // Create widget out of the given widget type
    fun create(type: WidgetType, rowPositionInMultiShelf: Int = -1, issueWidth: Int = -1, issueHeight: Int = -1, dashboardWidget: DashboardWidget? = null): IssueItemAdapter

    /**
     * Indexing by type calls create with the defaults: -1 for position and sizes, null for
     * dashboardWidget.
     */
    operator fun get(type: WidgetType): IssueItemAdapter = create(type)
}
