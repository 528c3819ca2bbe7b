package debuginfo

import app.ui.BaseView
import at.apa.pdfwlclient.data.model.issue.Issue

/**
 * The debug info screen: shows one issue and its admin active toggle.
 */
interface DebugInfoScreenView : BaseView {

    fun showIssue(issue: Issue)

    /**
     * Makes the active toggle usable again, for example after a failed request.
     */
    fun enableActiveButton()

    fun onActiveStateChanged(isActive: Boolean)
}
