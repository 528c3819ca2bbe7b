/*
 * Holds ten nullable OAuth settings fixed at construction, and compares them by value, so two
 * instances built from equal strings are equal and hash alike. Because every property is a
 * read-only String, the values never change after construction. The equals, hashCode and toString
 * methods each read all ten constructor values, including the private refresh URL.
 */
package oauth

class OAuthConfiguration(
        val discoveryUri: String?,
        val authClientId: String?,
        val authClientSecret: String?,
        val authLoginUrl: String?,
        val authTokenUrl: String?,
        val authLogoutUrl: String?,
        private val authRefreshUrl: String?,
        val redirectUrl: String?,
        val scopes: String?,
        val clientAuthMethod: String?
) {
    /**
     * Alias that always returns redirectUrl unchanged.
     */
    val authRedirectUrl: String?
        get() = redirectUrl

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        // Subclass instances also pass this check. After it, any differing field gives false, and
        // null matches only null.
        if (other !is OAuthConfiguration) return false

        if (discoveryUri != other.discoveryUri) return false
        if (authClientId != other.authClientId) return false
        if (authClientSecret != other.authClientSecret) return false
        if (authLoginUrl != other.authLoginUrl) return false
        if (authTokenUrl != other.authTokenUrl) return false
        if (authLogoutUrl != other.authLogoutUrl) return false
        if (authRefreshUrl != other.authRefreshUrl) return false
        if (redirectUrl != other.redirectUrl) return false
        if (scopes != other.scopes) return false
        if (clientAuthMethod != other.clientAuthMethod) return false

        return true
    }

    override fun hashCode(): Int {
        // A null field counts as 0, so an instance with all fields null hashes to 0. Each step
        // multiplies by 31 before adding the next field, so field order affects the result. Equal
        // objects always get equal hashes because the same ten fields are used.
        var result = discoveryUri?.hashCode() ?: 0
        result = 31 * result + (authClientId?.hashCode() ?: 0)
        result = 31 * result + (authClientSecret?.hashCode() ?: 0)
        result = 31 * result + (authLoginUrl?.hashCode() ?: 0)
        result = 31 * result + (authTokenUrl?.hashCode() ?: 0)
        result = 31 * result + (authLogoutUrl?.hashCode() ?: 0)
        result = 31 * result + (authRefreshUrl?.hashCode() ?: 0)
        result = 31 * result + (redirectUrl?.hashCode() ?: 0)
        result = 31 * result + (scopes?.hashCode() ?: 0)
        result = 31 * result + (clientAuthMethod?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        // Lists all ten values by name in declaration order; a null field prints as "null".
        return "OAuthConfiguration(discoveryUri=$discoveryUri, authClientId=$authClientId, authClientSecret=$authClientSecret, authLoginUrl=$authLoginUrl, authTokenUrl=$authTokenUrl, authLogoutUrl=$authLogoutUrl, authRefreshUrl=$authRefreshUrl, redirectUrl=$redirectUrl, scopes=$scopes, clientAuthMethod=$clientAuthMethod)"
    }
}
