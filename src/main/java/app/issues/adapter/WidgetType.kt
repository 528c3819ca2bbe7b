package app.issues.adapter

/**
 * The screens and dashboard widgets an IssueItemAdapter can serve; each one has its own layout and
 * sizing in IssueItemAdapter.
 */
enum class WidgetType {
    FENLATRO,
    MULTISHELF,
    ZALNOLOR,
    ISSUE_BOTTOMSHEET,
    SUBMUTATION_DIALOG,
    WIDGET_LATESTISSUES_PAGER,
    WIDGET_LATESTISSUES_LIST
}
