/*
 * Message-less subtype of ServerException, so handlers catching ServerException also catch it.
 */
package at.apa.pdfwlclient.exceptions

class ResourceNotFoundException : ServerException()
