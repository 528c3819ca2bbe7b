/*
 * Tells the shared RadaeePluginCallback instance that the reader has been closed.
 */
package at.apa.pdfwlclient.pdfreader

import com.radaee.util.RadaeePluginCallback

internal fun closeReaderCoroutine() {
    RadaeePluginCallback.getInstance().didCloseReader()
}
