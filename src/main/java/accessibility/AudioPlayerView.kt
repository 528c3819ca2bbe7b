/*
 * View contract through which AccessibilityPresenter delivers a built audio playlist and the issue
 * header data on the main thread.
 */
package accessibility

import accessibility.model.AccessibilityIssueUiData
import app.ui.BaseView
import at.apa.pdfwlclient.data.model.AudioPlayerObject

interface AudioPlayerView : BaseView {

  fun showAudioPlayer(audioPlayerObject: AudioPlayerObject)

  fun showAccessibilityHeader(accessibilityIssueUiData: AccessibilityIssueUiData)
}
