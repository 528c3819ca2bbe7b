/*
 * Receives the broadcast sent after the user picks a target in the share chooser and logs one
 * share statistic for the article. On each broadcast it injects its StatsManager and reads the
 * chosen component. It then classifies the component's package name as Twitter, Facebook, mail or
 * other, and logs that type with the issue and article ids taken from the extras.
 */
package at.apa.pdfwlclient.ui.articlereader.helper

import android.content.BroadcastReceiver
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.os.Build

import at.apa.pdfwlclient.APAWlApp

import javax.inject.Inject

import app.stats.StatsEvent
import app.stats.StatsEventType
import app.stats.StatsManager
import timber.log.Timber


class SharingReceiver : BroadcastReceiver() {
    @Inject
    lateinit var statsManager: StatsManager

    override fun onReceive(context: Context, intent: Intent) {
        // Receivers are created by the system, so field injection has to happen here before
        // statsManager is used.
        APAWlApp.get(context).getAppComponent().inject(this)

        // From API 33 the typed getParcelableExtra is used; older versions need the deprecated
        // untyped call.
        val clickedComponent = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
            intent.getParcelableExtra(Intent.EXTRA_CHOSEN_COMPONENT, ComponentName::class.java)
        else
            @Suppress("DEPRECATION")
            intent.getParcelableExtra<ComponentName>(Intent.EXTRA_CHOSEN_COMPONENT)

        Timber.v("Sharing -> ShareReceiver clickedComponent=%s", clickedComponent)

        // Nothing is logged without a chosen component or when either id extra is missing.
        if (clickedComponent != null) {
            val issueId = intent.extras?.getString("BUNDLE_ISSUE_ID")
            val newsItemId = intent.extras?.getString("BUNDLE_NEWSITEM_ID")
            if (issueId != null && newsItemId != null) {
                val pn = clickedComponent.packageName
                // Substring checks run in order and the first match wins; for example, a package
                // name containing both "twitter" and "mail" counts as Twitter.
                val eventType = when {
                    pn.contains("twitter") -> StatsEventType.ArticleShareTwitter
                    pn.contains("facebook") -> StatsEventType.ArticleShareFB
                    pn.contains("com.google.android.gm") || pn.contains("email") || pn.contains("mail") || pn.contains(
                        "de.gmx.mobile.android"
                    ) || pn.contains("de.web.mobile.android") -> StatsEventType.ArticleShareMail
                    else -> StatsEventType.ArticleShareOther
                }
                statsManager.logEvent(
                    StatsEvent(
                        eventType,
                        issueId,
                        articleId = newsItemId
                    )
                )
            }
        }
    }
}
