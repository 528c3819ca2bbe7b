/*
 * Receives broadcasts and acts only when the intent's MIME type, not its action, equals SET_ALIAS.
 * It then calls e_2.c(true) and passes the INTELLIGENCE_DATA string extra to e_2.b, using an empty
 * string when that extra is missing.
 */
package caldalin.android.sdk.integration

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import ge.e_2

class MappIntelligenceListener : BroadcastReceiver() {

    companion object {
        private const val SET_ALIAS = "SET_ALIAS"
        private const val INTELLIGENCE_DATA = "INTELLIGENCE_DATA"
    }

    override fun onReceive(context: Context, intent: Intent) {
        if (intent.type == SET_ALIAS) {
            e_2.c(true)
            val alias = intent.getStringExtra(INTELLIGENCE_DATA)
            e_2.b(alias.orEmpty())
        }
    }
}
