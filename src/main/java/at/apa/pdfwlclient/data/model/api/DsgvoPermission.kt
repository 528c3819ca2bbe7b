/*
 * Pairs a permission name with its granted flag for kotlinx JSON serialization.
 */
package at.apa.pdfwlclient.data.model.api

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * The JSON key "granted" maps to isGranted, which decodes as false when the key is missing.
 */
@Serializable
data class DsgvoPermission(
    val permission: String,
    @SerialName("granted") val isGranted: Boolean = false,
)
