package at.apa.pdfwlclient.ui.articlereader.helper

import android.content.Intent
import at.apa.pdfwlclient.ui.main.MainActivity
import at.apa.pdfwlclient.ui.main.UserSession
import at.apa.pdfwlclient.whitelabel.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import testing.AppHost
import testing.ArticleMenuSteps
import testing.HostRunner

/** Without a share link (the backend refuses one, or the feature is off) the shared text is the article itself. */
@RunWith(HostRunner::class)
class ShareFallbackTest {

    private fun shareText(main: MainActivity, newsItemId: String): String {
        val reader = ArticleMenuSteps.reader(main, newsItemId)
        ArticleMenuSteps.menu(reader, R.string.articlereader_menu_share)
        val chooser = UserSession.nextIntent(reader, 20_000) { it.action == Intent.ACTION_CHOOSER }!!
        reader.finish()
        @Suppress("DEPRECATION")
        return chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.getStringExtra(Intent.EXTRA_TEXT)!!
    }

    @Test
    fun aRefusedShareLinkOrTheFeatureOffSharesTheHeaderAndTheArticleText() {
        val backend = AppHost.backend
        AppHost.device()
        val main = UserSession.firstStart() as MainActivity
        ArticleMenuSteps.download(main)
        val header = main.getString(R.string.sharing_header).substringBefore("{")

        // the backend has switched share links off since the app read its features: it refuses the link
        backend.setApplicationSetting("features.shareLink", false)
        val refused = shareText(main, "1001001")
        assertEquals(403, backend.requests("POST", "/device/rest/api/shareLink").single().status)
        assertTrue(refused, refused.startsWith(header) && "Landtag beschließt neues Budget" in refused && "Nach langer Debatte" in refused)

        // the next start reads the features: the app asks for no link any more
        backend.clearRequests()
        val next = UserSession.nextStart() as MainActivity
        val text = shareText(next, "1001003")
        assertTrue(backend.requests("POST", "/device/rest/api/shareLink").isEmpty())
        assertTrue(text, text.startsWith(header) && "Heimsieg im Derby" in text && "Vor ausverkauftem Haus" in text)
    }
}
