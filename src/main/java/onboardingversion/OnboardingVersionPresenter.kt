package onboardingversion

import app.util.ChangeLogParser
import at.apa.pdfwlclient.ui.BasePresenter
import javax.inject.Inject
import timber.log.Timber

/**
 * Reads the changelog shipped in the assets for the onboarding version page.
 */
class OnboardingVersionPresenter @Inject constructor(
    private val changeLogParser: ChangeLogParser,
) : BasePresenter<OnboardingVersionView>() {

    /**
     * A changelog without any version entry counts as failed.
     */
    fun loadChangelog() {
        val changelog = try {
            changeLogParser.parseChangeLogXml(CHANGELOG_FILE)
        } catch (e: Exception) {
            Timber.e(e, "OnboardingVersionPresenter: changelog not readable")
            null
        }
        if (changelog != null && changelog.changeLogVersionList.isNotEmpty()) {
            view?.onChangelogFetched(changelog)
        } else {
            view?.onChangelogFetchingFailed()
        }
    }

    companion object {
        private const val CHANGELOG_FILE = "changelog.xml"
    }
}
