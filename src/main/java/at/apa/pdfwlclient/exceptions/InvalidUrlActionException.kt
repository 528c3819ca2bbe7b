/*
 * Checked exception that carries only a caller-supplied message string.
 */
package at.apa.pdfwlclient.exceptions

class InvalidUrlActionException(message: String) : Exception(message)
