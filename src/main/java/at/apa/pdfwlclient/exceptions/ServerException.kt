/*
 * Abstract checked base exception without a message; only subclasses can be instantiated.
 */
package at.apa.pdfwlclient.exceptions

abstract class ServerException : Exception()
