package app.data.converters

import androidx.room.TypeConverter
import java.time.LocalDate
import java.util.Date

/**
 * Stores Date as epoch milliseconds and LocalDate as its ISO text (yyyy-MM-dd); null stays null.
 */
class DateConverter {
    @TypeConverter
    fun fromTimestamp(value: Long?): Date? = value?.let { Date(it) }

    @TypeConverter
    fun dateToTimestamp(date: Date?): Long? = date?.time

    @TypeConverter
    fun fromIsoDate(value: String?): LocalDate? = value?.let { LocalDate.parse(it) }

    @TypeConverter
    fun localDateToIsoDate(date: LocalDate?): String? = date?.toString()
}
