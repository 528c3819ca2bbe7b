/*
 * Serves as the result callback for InAppWebViewActivity's launcher and only logs each result's
 * code and data under that activity's log tag.
 */
package at.apa.pdfwlclient.ui.inappwebview

import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultCallback
import timber.log.Timber

class ActivityResultLogger : ActivityResultCallback<ActivityResult> {
    override fun onActivityResult(result: ActivityResult) {
        Timber.i("${InAppWebViewActivity.tag} -> onActivityResult (activityResultForAuthViewFromUrlAction) in ${javaClass.simpleName}: resultCode=${result.resultCode}, resultData=${result.data}")
    }
}
