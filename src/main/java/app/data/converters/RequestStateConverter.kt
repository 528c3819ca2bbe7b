/*
 * Room type converters that store a RequestState as its value string and read it back by constant
 * name through valueOf, which throws on unknown names.
 */
package app.data.converters

import androidx.room.TypeConverter
import requests.RequestStates.RequestState

class RequestStateConverter {
    @TypeConverter
    fun fromRequestState(requestState: RequestState): String {
        return requestState.value
    }

    @TypeConverter
    fun toRequestState(value: String): RequestState {
        return RequestState.valueOf(value)
    }
}
