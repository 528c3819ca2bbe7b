/*
 * On a row click, launches FenlaTroActivity with the row config's id and header; a row whose id is
 * null is ignored.
 */
package at.apa.pdfwlclient.ui.main

import at.apa.pdfwlclient.data.model.api.MultishelfRowConfig
import at.apa.pdfwlclient.ui.fenlatro.FenlaTroActivity

internal class MultishelfRowClickHandler(private val activity: MainActivity): (MultishelfRowConfig) -> Unit {
    private fun openShelf(config:MultishelfRowConfig) {
        // Destructuring goes by position, so the first and fifth components of MultishelfRowConfig
        // become id and header.
        val (id, _, _, _, header) = config
        id?.let {
            FenlaTroActivity.launch(activity, it, header, false, true)
        }
    }

    override fun invoke(config: MultishelfRowConfig) {
        openShelf(config)
    }
}
