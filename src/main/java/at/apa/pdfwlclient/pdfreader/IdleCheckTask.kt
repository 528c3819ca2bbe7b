/*
 * Timer task that calls the activity's presentLastarticeTooltip only if the activity's
 * currentIndex still equals the page index captured when the task was created.
 */
package at.apa.pdfwlclient.pdfreader

import java.util.TimerTask

class IdleCheckTask(
    private val pageIndex: Int,
    private val activity: PDFReaderActivity,
) : TimerTask() {
    override fun run() {
        if (pageIndex == activity.currentIndex) {
            activity.presentLastarticeTooltip()
        }
    }
}
