/*
 * Holds one feed entry; the body property audioPlayerObject starts null and stays out of equals.
 */
package podcast.feed

import at.apa.pdfwlclient.data.model.AudioPlayerObject

data class Podcast (
        val title: String,
        val link: String,
        val image: String,
        val paidContentType: String
)
{
    var audioPlayerObject: AudioPlayerObject? = null
}
