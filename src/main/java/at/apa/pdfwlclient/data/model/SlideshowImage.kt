/*
 * Slideshow image data; the attached view is outside equals and hashCode.
 */
package at.apa.pdfwlclient.data.model

import com.ortiz.touchview.TouchImageView

data class SlideshowImage(val title: String, val xmlLink: String, val description: String, val pictureUrl: String) {
    var touchImageView:TouchImageView? = null
}
