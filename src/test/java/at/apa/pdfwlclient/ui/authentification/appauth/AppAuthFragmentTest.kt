/*
 * Runs the AppAuth login from the drawer item to the logged-in header. The setting is switched on
 * before the app starts. The JalsaNoActivity login screen then asks for
 * AuthorizationManagementActivity, which the test builds by hand so that it emits the browser's
 * authorize intent. The test plays the browser by posting the sign-in form over HTTP. The 302
 * redirect it gets back is routed through whichever activity claims it, and that activity's
 * response is fed back into the management screen. From there the result reaches the login screen,
 * which must exchange the code and verify the login.
 */
package at.apa.pdfwlclient.ui.authentification.appauth

import android.app.Activity
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.ActivityInfo
import android.content.pm.PackageInfo
import android.content.pm.ResolveInfo
import android.content.pm.Signature
import android.net.Uri
import at.apa.pdfwlclient.ui.authentification.AuthSteps
import at.apa.pdfwlclient.ui.authentification.jalsano.JalsaNoActivity
import at.apa.pdfwlclient.whitelabel.R
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder
import net.openid.appauth.AuthorizationManagementActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import testing.AppHost
import testing.HostRunner

/**
 * OAuth/OIDC login through AppAuth. The app loads its config, builds the request, exchanges the
 * code and stores the tokens; the browser step (the user signing in on the server's page) is the host's.
 */
@RunWith(HostRunner::class)
class AppAuthFragmentTest {

    @Test
    fun oauthLoginExchangesTheCodeStoresTheTokensAndLogsIn() {
        // Set before AuthSteps.main() starts the app so that the app reads this setting.
        AppHost.backend.setApplicationSetting("aboSettings.appAuthEnabled", true)
        val main = AuthSteps.main()
        // Without a browser that can resolve http and https view intents, AppAuth has nowhere to
        // send the authorization.
        installBrowser()
        AuthSteps.drawer(main, R.id.nav_login)
        val login = AppHost.follow(main)!!.get()
        assertTrue(login is JalsaNoActivity)

        // the fragment's authorization request goes to AppAuth's screen, which opens the browser
        var request: Intent? = null
        assertTrue(AppHost.waitFor {
            // Other started activities are ignored; only the start-for-result that targets
            // AppAuth's management screen counts.
            request = shadowOf(login).nextStartedActivityForResult?.intent?.takeIf { it.component?.className == AuthorizationManagementActivity::class.java.name }
            request != null
        })
        // setup() takes the activity through its lifecycle, which is where it starts the browser
        // intent read on the next line.
        val management = Robolectric.buildActivity(AuthorizationManagementActivity::class.java, request).setup()
        val authorize = AuthSteps.nextIntent(management.get())!!.data!!
        // The query is stripped so that only the endpoint is compared; its parameters are checked
        // one by one below.
        assertEquals(AppHost.backend.baseUrl + "/oauth/authorize", authorize.buildUpon().clearQuery().build().toString())
        assertEquals("app-client", authorize.getQueryParameter("client_id"))
        assertEquals("samplenews://oauth", authorize.getQueryParameter("redirect_uri"))
        assertEquals("openid profile offline_access", authorize.getQueryParameter("scope"))
        assertEquals("S256", authorize.getQueryParameter("code_challenge_method"))

        // the browser: the user signs in on the server's page, which redirects to the app's scheme
        val redirect = signIn(authorize, "abo1001", "geheim")
        val view = Intent(Intent.ACTION_VIEW, redirect).addCategory(Intent.CATEGORY_BROWSABLE)
        // The call to single() asserts that exactly one activity claims the redirect, and that
        // activity's class is then started explicitly.
        val receiver = RuntimeEnvironment.getApplication().packageManager.queryIntentActivities(view, 0).single().activityInfo
        val response = AuthSteps.nextIntent(AppHost.start(view.setClassName(receiver.packageName, receiver.name)).get())!!
        // Pausing, then delivering the response as a new intent and resuming, makes the management
        // screen come back the way it would from the browser.
        management.pause().newIntent(response).resume()
        assertEquals(Activity.RESULT_OK, AuthSteps.finished(management.get()))
        // The original request intent is passed back so the login screen can match this result to
        // its own request.
        shadowOf(login).receiveResult(request, Activity.RESULT_OK, shadowOf(management.get()).resultIntent)

        // code exchange with the client secret posted, then the backend's verdict
        val token = AppHost.backend.awaitRequest("POST", "/oauth/token")!!.body
        assertTrue(token, "grant_type=authorization_code" in token && "client_secret=app-secret" in token)
        // 3081 is the result code the login screen finishes with when the login succeeds.
        assertEquals(3081, AuthSteps.finished(login))
        // The refresh token from the exchange is sent along to the backend's verifyLogin.
        assertTrue(AppHost.backend.requests("POST", "/device/rest/api/abo2/verifyLogin").single().body.contains("refreshToken"))
        assertTrue(AppHost.waitFor { "Anna Abo" in AuthSteps.header(main) })
    }

    /** A browser on the device (AppAuth hands the authorization to one). */
    private fun installBrowser() {
        // A fake package plus a resolve entry is enough for the package manager to offer an
        // http-capable browser.
        val pm = shadowOf(RuntimeEnvironment.getApplication().packageManager)
        val name = "org.example.browser"
        pm.installPackage(PackageInfo().apply { packageName = name; versionName = "1"; signatures = arrayOf(Signature("0102")) })
        val info = ResolveInfo().apply {
            activityInfo = ActivityInfo().apply { packageName = name; this.name = "$name.Browser" }
            filter = IntentFilter(Intent.ACTION_VIEW).apply { addCategory(Intent.CATEGORY_BROWSABLE); addDataScheme("http"); addDataScheme("https") }
        }
        // The lookup is keyed on an http intent, while the filter also accepts https.
        pm.addResolveInfoForIntent(Intent(Intent.ACTION_VIEW).addCategory(Intent.CATEGORY_BROWSABLE).setData(Uri.fromParts("http", "", null)), info)
    }

    /** The server's sign-in form, posted as the browser would; gives the redirect it answers with. */
    private fun signIn(authorize: Uri, user: String, password: String): Uri {
        // Every authorize parameter is echoed back with the credentials, for example
        // client_id=app-client&…&username=abo1001&password=geheim, each part URL-encoded.
        val form = (authorize.queryParameterNames.associateWith { authorize.getQueryParameter(it)!! } + mapOf("username" to user, "password" to password))
            .entries.joinToString("&") { URLEncoder.encode(it.key, "UTF-8") + "=" + URLEncoder.encode(it.value, "UTF-8") }
        val connection = URL(authorize.buildUpon().clearQuery().build().toString()).openConnection() as HttpURLConnection
        // Redirects are turned off so that the 302 and its Location header, which points at the
        // app's own scheme, can be read here.
        connection.instanceFollowRedirects = false
        connection.requestMethod = "POST"
        connection.doOutput = true
        connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded")
        connection.outputStream.use { it.write(form.toByteArray()) }
        assertEquals(302, connection.responseCode)
        return Uri.parse(connection.getHeaderField("Location"))
    }
}
