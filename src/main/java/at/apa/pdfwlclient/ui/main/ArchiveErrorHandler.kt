package at.apa.pdfwlclient.ui.main

import logging.Logger

/**
 * Archive load failures are only logged, with nothing shown to the user.
 */
internal object ArchiveErrorHandler: (Throwable) -> Unit {
    override fun invoke(it: Throwable) {
                Logger.e(it, "Error while getting archive")
            }
    }
