/*
 * Contract the slideshow screen implements to receive the loaded add-on.
 */
package slideshow

import at.apa.pdfwlclient.data.model.issue.AddOn
import app.ui.BaseView

interface SlideshowView : BaseView {
    fun showSlideshow(addOn: AddOn)
}
