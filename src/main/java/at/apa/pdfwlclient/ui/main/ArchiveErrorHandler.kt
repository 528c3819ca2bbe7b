/*
 * Logs a throwable from archive loading at error level, stack trace included.
 */
package at.apa.pdfwlclient.ui.main

import timber.log.Timber


internal object ArchiveErrorHandler: (Throwable) -> Unit {
    override fun invoke(it: Throwable) {
                Timber.e(it, "Error while getting archive")
            }
    }
