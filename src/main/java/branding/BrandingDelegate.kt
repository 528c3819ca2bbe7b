package branding

import android.app.Activity
import javax.inject.Inject
import timber.log.Timber

/**
 * Start-up hook of the branding: the splash screen calls init once it is created. This branding
 * adds no start-up work of its own.
 */
class BrandingDelegate @Inject constructor() {

    fun init(activity: Activity) {
        Timber.d("BrandingDelegate: init for ${activity.javaClass.simpleName}")
    }
}
