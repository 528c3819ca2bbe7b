package at.apa.pdfwlclient.ui.inappwebview

import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultCallback
import app.logging.Logger

class ActivityResultLogger : ActivityResultCallback<ActivityResult> {
    override fun onActivityResult(result: ActivityResult) {
        Logger.info("${InAppWebViewActivity.tag} -> onActivityResult (activityResultForAuthViewFromUrlAction) in ${javaClass.simpleName}: resultCode=${result.resultCode}, resultData=${result.data}")
    }
}
