/*
 * Writes each received activity result's code and data intent to the info log, labelled with the
 * runtime class and superclass names.
 */
package at.apa.pdfwlclient.ui.main

import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultCallback
import timber.log.Timber

class ActivityResultLogger internal constructor() : ActivityResultCallback<ActivityResult> {
    override fun onActivityResult(result: ActivityResult) {
        Timber.i(
            "onActivityResult (activityResultForVoucherOnlyAuthView) in " + javaClass.simpleName + "/ " +
                    javaClass.superclass.simpleName + " : " + result.resultCode + ", " + result.data
        )
    }
}
