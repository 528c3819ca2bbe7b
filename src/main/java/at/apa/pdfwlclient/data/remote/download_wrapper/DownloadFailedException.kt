/*
 * Exception for a failed download that keeps both a message and its cause.
 */
package at.apa.pdfwlclient.data.remote.download_wrapper

class DownloadFailedException(message: String, cause: Throwable) : Exception(message, cause)
