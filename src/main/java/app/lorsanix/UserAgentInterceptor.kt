/*
 * Adds a fixed User-Agent header to every OkHttp request that passes through this interceptor. The
 * companion object builds that string once from the app name and the device build fields.
 */
package app.lorsanix

import android.content.Context
import android.os.Build
import at.apa.pdfwlclient.whitelabel.R
import okhttp3.Interceptor
import okhttp3.Response
import timber.log.Timber

class UserAgentInterceptor(private val userAgent: String) : Interceptor {

    override fun intercept(chain: Interceptor.Chain): Response {
        // header replaces any User-Agent already on the request instead of adding a second one.
        val requestWithUserAgent = chain.request().newBuilder().header("User-Agent", userAgent).build()
        return chain.proceed(requestWithUserAgent)
    }

    companion object {

        fun create(context: Context): UserAgentInterceptor = createWithAppName(context)

        fun createWithAppName(context: Context): UserAgentInterceptor {
            val appName = context.getString(R.string.app_name)
            // Characters outside printable ASCII are stripped because OkHttp rejects them in
            // header values; for example, the app name "Zeitung Ü" becomes "Zeitung ".
            val userAgent = "${appName.stripNonAscii()}/7.2.4.0 (Linux; Android ${Build.VERSION.RELEASE}; ${Build.MANUFACTURER} ${Build.MODEL} Build/${Build.DISPLAY})".stripNonAscii()
            Timber.d("UserAgentInterceptor -> withAppNameUserAgent User-Agent: $userAgent")
            return UserAgentInterceptor(userAgent)
        }

        private fun String.stripNonAscii(): String {
            // The class [^ -~] matches every character outside the range from space to tilde,
            // which is printable ASCII.
            return Regex("[^ -~]").replace(this) { "" }
        }

    }

}
