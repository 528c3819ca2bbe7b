package at.apa.pdfwlclient.ui.audio.player.podcast

import android.content.Context
import android.util.AttributeSet

import androidx.annotation.OptIn
import androidx.media3.common.util.UnstableApi
import androidx.media3.ui.DefaultTimeBar

// Time bar that always reports itself as disabled, so the progress cannot be dragged.
@OptIn(UnstableApi::class)
class CustomCollapsedTimeBar @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : DefaultTimeBar(context, attrs, defStyleAttr) {

	/**
	 * This returns false whatever setEnabled was given, so the controller cannot re-enable
	 * dragging.
	 */
	override fun isEnabled(): Boolean {
		return false
	}
}
