/*
 * Serializable wrapper holding optional AboCredentials, which decode to null when the key is
 * absent.
 */
package at.apa.pdfwlclient.data.model.api

import kotlinx.serialization.Serializable

@Serializable
data class IssueDetailsRequestWrapper(
    val aboCredentials: AboCredentials? = null,
)
