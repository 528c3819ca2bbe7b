package debuginfo

import android.content.Context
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

    // The names the presenter calls some of the members above under.

    val context: Context?
        get() = getViewContext()

    fun setActive(isActive: Boolean) = onActiveStateChanged(isActive)

    fun onToggleFailed() = enableActiveButton()

    fun showError(message: String) = showErrorSnackbarText(message)
}
