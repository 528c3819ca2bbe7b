/*
 * Three user properties, each mapping its field to a fixed key and a string value. Boolean fields
 * become "true" or "false".
 */
package userproperty

/**
 * The user properties the app reports.
 */
sealed class UserPropertyValue : UserProperty {

    /**
     * For example, LoggedInPropertyValue(false) gives key userLoggedIn and value "false".
     */
    data class LoggedInPropertyValue(val loggedIn: Boolean) : UserPropertyValue() {
        override val key: String get() = "userLoggedIn"
        override val value: String get() = loggedIn.toString()
    }

    /**
     * The region string passes through unchanged, including an empty one.
     */
    data class RegionPropertyValue(val region: String) : UserPropertyValue() {
        override val key: String get() = "region"
        override val value: String get() = region
    }

    data class FreedaysPropertyValue(val freedaysActive: Boolean) : UserPropertyValue() {
        override val key: String get() = "freedaysActive"
        override val value: String get() = freedaysActive.toString()
    }
}
