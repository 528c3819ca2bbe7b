/*
 * Unchecked exception carrying a message, with an empty companion object.
 */
package at.apa.pdfwlclient.exceptions

class IssueNeedsEmulationException(message: String) : RuntimeException(message) {

    companion object
}
