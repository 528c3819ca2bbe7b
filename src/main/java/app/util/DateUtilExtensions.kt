package app.util

import java.time.LocalDate
import java.time.ZoneId
import java.time.ZonedDateTime
import java.time.format.DateTimeFormatter
import java.util.Date
import java.util.Locale
import timber.log.Timber

/**
 * This method will return the end of day of the given [ZonedDateTime]
 */
fun ZonedDateTime.endOfDay(): ZonedDateTime {
    // This keeps the date and nanoseconds and sets the local time to 23:59:59, also on a day
    // when the clocks change.
    return withHour(23)
        .withMinute(59)
        .withSecond(59)
}

/**
 * This method will return the string representation of the current [ZonedDateTime]
 * with pattern "EEE MMM dd HH:mm:ss 'GMT'XXX yyyy"
 */
fun ZonedDateTime.toHttpDateString(): String {
    // Locale.ENGLISH keeps day and month names English on any device. XXX prints the offset as
    // "+01:00", or "Z" at zero offset.
    return DateTimeFormatter.ofPattern("EEE MMM dd HH:mm:ss 'GMT'XXX yyyy", Locale.ENGLISH).format(this)
}

/**
 * Extension method for usage of ZonedDateTime.isAfter(ZonedDateTime.now())
 */
fun ZonedDateTime.isInFuture() = isAfter(ZonedDateTime.now())

/**
 *  Extension method for [LocalDate] comparison of current date with the [ZonedDateTime] date instance
 *  @return - true if the given [ZonedDateTime] is on the same day as the current [LocalDate]
 */
fun ZonedDateTime.isToday() = toLocalDate() == LocalDate.now()

/** Converts ZonedDateTime instance to a UTC timestamp in milliseconds */
fun ZonedDateTime.toEpochMillis(): Long {
    return toInstant().toEpochMilli()
}

/** Convert this LocalDate to a UTC timestamp in milliseconds for the start of the day*/
fun LocalDate.startOfDayEpochMillis(): Long {
    // The start of day is taken in UTC, not in DateUtil.zone or the device zone.
    return atStartOfDay(ZoneId.of("UTC")).toInstant().toEpochMilli()
}

/**
 * This method converts a 'GMT +0h00' Date into a user zoned [ZonedDateTime] instance
 */
fun Date.toZonedDateTime(): ZonedDateTime {
    // The instant stays the same, and only the zone used to show it changes.
    val zonedDateTime = toInstant().atZone(DateUtil.zone)
    Timber.i("DateUtilExtensions -> (toZonedDateTime) original Date: $this, ZonedDateTime: $zonedDateTime")
    return zonedDateTime
}

@JvmName("toEpochMillisOf")
fun toEpochMillis(dateTime: ZonedDateTime): Long = dateTime.toEpochMillis()

@JvmName("startOfDayEpochMillisOf")
fun startOfDayEpochMillis(date: LocalDate): Long = date.startOfDayEpochMillis()
