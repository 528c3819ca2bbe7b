/*
 * Lists the client parameters by wire name and resolves which of them a string-array resource
 * selects. key simply returns paramName.
 */
package app.util

import android.content.Context
import androidx.annotation.ArrayRes

/**
 * List of all client parameter
 */
enum class ClientParameter(val paramName: String) {

    CLIENT_VERSION("clientVersion"),
    DEVICE_ID("udid"),
    ABO_NUMBER("aboNo"),
    DEVICE_TYPE("deviceType"),
    OS_TYPE("os"),
    DEVICE_LOCALE("deviceLocale"),
    FREE_DAYS_EXPIRE_TIME("freedaysExpiredTime"),
    REGION("region"),
    TOKEN_SSO("tokenSSO"),
    LOGGED_IN("loggedIn");

    val key: String
        get() = paramName

    companion object {

        val all = values().toList()

        fun getAllValues(): List<ClientParameter> = all

        fun fromResources(context: Context, @ArrayRes arrayId: Int): List<ClientParameter> = fromArrayResource(context, arrayId)

        /**
         * An empty array gives an empty list, and a first entry of "ALL" gives every value
         * whatever follows. Otherwise each value whose paramName appears is kept, in declaration
         * order, and unknown names are ignored. For example, ["os", "udid", "foo"] gives
         * [DEVICE_ID, OS_TYPE].
         */
        fun fromArrayResource(context: Context, @ArrayRes arrayId: Int): List<ClientParameter> {
            val resources = context.resources.getStringArray(arrayId)
            return when {
                resources.isEmpty() -> emptyList()
                resources.first() == "ALL" -> this.all
                else -> values().filter { parameter -> resources.contains(parameter.paramName) }
            }
        }
    }
}
