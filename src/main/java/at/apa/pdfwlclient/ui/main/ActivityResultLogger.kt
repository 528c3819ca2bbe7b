package at.apa.pdfwlclient.ui.main

import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultCallback
import logging.Logger

/**
 * Only logs the result code and data of the returned result; nothing else is done with it.
 */
class ActivityResultLogger internal constructor() : ActivityResultCallback<ActivityResult> {
    override fun onActivityResult(result: ActivityResult) {
        Logger.info(
            "onActivityResult (activityResultForVoucherOnlyAuthView) in " + javaClass.simpleName + "/ " +
                    javaClass.superclass.simpleName + " : " + result.resultCode + ", " + result.data
        )
    }
}
