package onboardingversion

import app.ui.BaseView
import at.apa.pdfwlclient.data.model.version.ChangeLog

/**
 * Onboarding page that lists what is new in this version.
 */
interface OnboardingVersionView : BaseView {

    fun onChangelogFetched(changelog: ChangeLog)

    fun onChangelogFetchingFailed()
}
