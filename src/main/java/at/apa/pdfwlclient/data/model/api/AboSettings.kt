/*
 * Sign-in settings decoded from JSON and kept as a Room row; the JSON key appAuthEnabled fills
 * isAppAuthEnabled, and the Room key keeps its default of 0 after decoding unless code sets it.
 */
package at.apa.pdfwlclient.data.model.api

import androidx.room.Entity
import androidx.room.Ignore
import androidx.room.PrimaryKey
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.Transient

/**
 * Sign-in settings of the app (part of ApplicationSettings). The Room key is Transient, so JSON
 * never fills it.
 */
@Serializable
@Entity
data class AboSettings(
    @PrimaryKey @Transient var aboSettingsId: Long = 0,
    @SerialName("appAuthEnabled")
    var isAppAuthEnabled: Boolean? = null,
    var oidcConfigUrl: String? = null,
    var authClientId: String? = null,
    var authClientSecret: String? = null,
    var authLoginUrl: String? = null,
    var authUrl: String? = null,
    var authLogoutUrl: String? = null,
    var authRefreshUrl: String? = null,
    var redirectUrl: String? = null,
    var scopes: String? = null,
    var clientAuthMethod: String? = null
) {
    /**
     * Returns the flag under its own JVM name, because a plain isAppAuthEnabled() would clash with
     * the property's getter; null when the JSON gave no value.
     */
    @Ignore
    @JvmName("isAppAuthEnabledCall")
    fun isAppAuthEnabled(): Boolean? = isAppAuthEnabled
}
