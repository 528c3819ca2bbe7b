/*
 * Puts non-null spanned text into the given TextView and makes it visible; null leaves the view's
 * text and visibility unchanged, so the view is never hidden here.
 */
package at.apa.pdfwlclient.ui.main

import android.text.SpannedString
import android.view.View
import android.widget.TextView

internal class SpannedTextBinder(private  val view: TextView):(SpannedString?) -> Unit {

    private fun setTextAndShow(string: SpannedString?) {
        string?.let {
            view.text = it
            view.visibility = View.VISIBLE
        }
    }

    override fun invoke(p1: SpannedString?) {
        setTextAndShow(p1)
    }
}
