/*
 * Converts dates and times between the string formats the app reads and shows, on top of java.time
 * formatters that are built lazily and reused. Parse helpers that fail fall back to the current
 * date instead of throwing, and format helpers that fail return an empty string, so callers get a
 * value without handling errors themselves. A few methods also read stored preferences and
 * database settings to work out limits: the oldest searchable date, the end of a free-days period,
 * and whether startup calls are due again. Dates parsed to the start of a day use one fixed zone,
 * while timestamps are moved into the device zone.
 */
package app.util

import android.content.Context
import app.config.DatabaseHelper
import app.config.PreferencesHelper
import at.apa.pdfwlclient.data.model.api.ApplicationSettings
import at.apa.pdfwlclient.whitelabel.R
import java.time.DateTimeException
import java.time.Instant
import java.time.LocalDate
import java.time.ZoneId
import java.time.ZoneOffset
import java.time.ZonedDateTime
import java.time.format.DateTimeFormatter
import java.time.format.DateTimeFormatterBuilder
import java.time.format.DateTimeParseException
import java.util.Date
import kotlin.math.abs
import timber.log.Timber

class DateUtil(
    private val context: Context,
    private val preferencesHelper: PreferencesHelper,
    private val databaseHelper: DatabaseHelper
) {

    companion object {
        /**
         * Used by parseStartOfDay, so parsed calendar dates become midnight in this zone, not
         * midnight in the device zone.
         */
        val zone: ZoneId = ZoneId.of("Europe/Vienna")
    }

    val isoFormatter: DateTimeFormatter by lazy { DateTimeFormatter.ofPattern("yyyy-MM-dd") }
    private val timeStampFormatter by lazy { DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSSXXX") }
    /**
     * ofPattern without a locale uses the default locale, so the weekday text in EE and EEEE
     * patterns follows the device language, and parsing only succeeds when the input uses that
     * same language.
     */
    private val defaultMpsDateFormatter by lazy { DateTimeFormatter.ofPattern("EE, dd.MM.yyyy") }
    private val mpsDateWithoutWeekDayFormatter by lazy { DateTimeFormatter.ofPattern("dd.MM.yyyy") }
    private val freeDaysFormatter by lazy { DateTimeFormatter.ofPattern("EE, dd.MM.yyyy HH:mm") }
    private val newsTickerFormatter by lazy { DateTimeFormatter.ofPattern("dd.MM.yyyy, HH:mm") }
    private val timeFormatter by lazy { DateTimeFormatter.ofPattern("HH:mm") }
    private val feedbackMailFormatter by lazy { DateTimeFormatter.ofPattern("dd.MM.yyyy HH:mm:ss ZZZZ") }
    private val xmlDateFormatter by lazy { DateTimeFormatter.ofPattern("yyyyMMdd") }
    private val articleReaderFormatter by lazy { DateTimeFormatter.ofPattern("yyyyMMdd") }
    private val accessibilityFormatter by lazy { DateTimeFormatter.ofPattern("EEEE, dd. MMMM yyyy") }

    /**
     * The result is passed to formatDuration, so days are dropped. It is used only to build log
     * text.
     */
    private fun formatDurationBetween(dateNewer: Long, dateOlder: Long): String {
        val duration = dateNewer - dateOlder
        return formatDuration(duration)
    }

    /**
     * Never throws on bad input: a DateTimeParseException is logged and replaced by today's date.
     */
    private fun parseLocalDate(dateString: String, formatter: DateTimeFormatter): LocalDate {
        return try {
            LocalDate.parse(dateString, formatter)
        } catch (e: DateTimeParseException) {
            Timber.w("Error by parsing LocalDate for date: $dateString, error: ${e.message}")
            LocalDate.now()
        }
    }

    /**
     * On failure this returns the current moment in the device zone, not a start of day, so
     * callers cannot tell a failed parse from today.
     */
    private fun parseStartOfDay(dateString: String, formatter: DateTimeFormatter): ZonedDateTime {
        return try {
            LocalDate.parse(dateString, formatter).atStartOfDay(zone)
        } catch (e: DateTimeParseException) {
            Timber.w("Error by parsing LocalDate for date: $dateString, error: ${e.message}")
            ZonedDateTime.now()
        }
    }

    /**
     * Returns an empty string when the formatter asks for a field the value lacks, for example a
     * time field on a LocalDate.
     */
    private fun formatLocalDate(date: LocalDate, formatter: DateTimeFormatter): String {
        return try {
            formatter.format(date)
        } catch (e: DateTimeException) {
            Timber.v("Error by formatting date:$date with formatter:$formatter \nerror: ${e.message}")
            ""
        }
    }

    private fun formatZonedDate(date: ZonedDateTime, formatter: DateTimeFormatter): String {
        return try {
            formatter.format(date)
        } catch (e: DateTimeException) {
            Timber.v("Error by formatting date:$date with formatter:$formatter \nerror: ${e.message}")
            ""
        }
    }

    /**
     * Splits milliseconds into wrapped fields: 3,725,000 ms gives 01:02:05, and 90,000,000 ms (25
     * h) gives 01:00:00 because hours wrap at 24.
     */
    private fun formatDuration(time: Long): String {
        val seconds = time / 1000 % 60
        val minutes = time / (60 * 1000) % 60
        val hours = time / (60 * 60 * 1000) % 24
        return String.format("%02d:%02d:%02d", hours, minutes, seconds)
    }

    /**
     * Returns the later of the two dates that lie in the future. Nulls and past dates are ignored,
     * and the result is null if neither date qualifies. For example, if zdt1 is past and zdt2 is
     * future, the result is zdt2.
     */
    fun getLatestFutureDate(zdt1: ZonedDateTime?, zdt2: ZonedDateTime?): ZonedDateTime? {
        Timber.v("DateUtil -> getLatestFutureDateOfTwo: $zdt1, $zdt2")
        return when {
            zdt1 != null && isInFuture(zdt1) && zdt2 != null && isInFuture(zdt2) -> if (zdt1.isAfter(
                    zdt2
                )
            ) zdt1 else zdt2
            zdt1 != null && isInFuture(zdt1) && zdt2 != null && !isInFuture(zdt2) -> zdt1
            zdt1 != null && !isInFuture(zdt1) && zdt2 != null && isInFuture(zdt2) -> zdt2
            zdt1 != null && isInFuture(zdt1) && zdt2 == null -> zdt1
            zdt1 == null && zdt2 != null && isInFuture(zdt2) -> zdt2
            else -> null
        }
    }

    fun formatMpsDate(date: LocalDate): String {
        return formatLocalDate(date, defaultMpsDateFormatter)
    }

    fun parseMpsDate(date: String): LocalDate {
        return parseStartOfDay(date, defaultMpsDateFormatter).toLocalDate()
    }

    fun formatMpsDateWithoutWeekDay(date: LocalDate): String {
        return formatLocalDate(date, mpsDateWithoutWeekDayFormatter)
    }

    private fun isInFuture(date: ZonedDateTime) = date.isInFuture()

    private fun isToday(date: ZonedDateTime) = date.isToday()

    /**
     * Expects RFC 1123 text such as "Tue, 3 Jun 2008 11:05:30 GMT". A date on the current day
     * shows only its time inside the localized newsticker_today string. Other dates show the date
     * and time. Empty or unparsable input gives null.
     */
    fun formatNewsTickerDate(dateString: String): String? = if (dateString.isNotEmpty()) {
        try {
            val dateTime = ZonedDateTime.parse(dateString, DateTimeFormatter.RFC_1123_DATE_TIME)
            if (isToday(dateTime)) {
                context.getString(R.string.newsticker_today, timeFormatter.format(dateTime))
            } else {
                newsTickerFormatter.format(dateTime)
            }
        } catch (e: DateTimeParseException) {
            Timber.d("getNewsTickerDate -> parsing exception: $e")
            null
        }
    } else {
        null
    }

    /**
     * The result is the later of two dates: the date power search became available, and today
     * minus availablePeriod days. For example, with a period of 30 and an earlier availability
     * date, the result is today minus 30. A period of zero or less, or exactly 999999, uses the
     * availability date alone. Missing settings give today.
     */
    fun getOldestPossibleSearchDate(): LocalDate {
        val settings: ApplicationSettings? = databaseHelper.getApplicationSettings()
        val powerSearchAvailableSince = settings?.powerSearchAvailableSince
            ?: LocalDate.now()

        val daysAvailable = settings?.availablePeriod ?: 0
        val oldestPossibleDate = if (daysAvailable <= 0 || daysAvailable == 999999) {
            powerSearchAvailableSince
        } else {
            val daysAvailableDate = LocalDate.now().minusDays(daysAvailable.toLong())
            if (powerSearchAvailableSince.isBefore(daysAvailableDate)) {
                daysAvailableDate
            } else {
                powerSearchAvailableSince
            }
        }
        Timber.v("DateUtil -> getOldestPossibleSearchDate: $oldestPossibleDate")
        return oldestPossibleDate
    }

    fun formatTimeStamp(date: ZonedDateTime): String {
        return formatZonedDate(date, timeStampFormatter)
    }

    fun formatZonedDate(date: ZonedDateTime): String = formatTimeStamp(date)

    /**
     * First tries offsets written like +01:00 or Z, then the +0100 form. If the second parse
     * fails, its exception reaches the caller. Both results are converted to the same instant in
     * the device zone.
     */
    fun parseTimeStamp(date: String): ZonedDateTime = try {
        ZonedDateTime.parse(date, timeStampFormatter).withZoneSameInstant(ZoneId.systemDefault())
    } catch (e: DateTimeParseException) {
        ZonedDateTime.parse(date, DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSSZ"))
            .withZoneSameInstant(ZoneId.systemDefault())
    }

    /**
     * The device zone step does not change the instant, so the result is the UTC calendar date of
     * that instant. For example, 00:30 on a UTC+2 device falls on the previous day.
     */
    fun getUtcLocalDateFromMillis(dateInMillis: Long): LocalDate {
        val localDate = ZonedDateTime.ofInstant(Instant.ofEpochMilli(dateInMillis), ZoneId.systemDefault())
            .withZoneSameInstant(ZoneOffset.UTC).toLocalDate()
        Timber.v("Search -> Filter -> getUTCLocalDateFromMillis localDate=$localDate")
        return localDate
    }

    fun parseXmlDate(xmlDate: String): LocalDate {
        return parseStartOfDay(xmlDate, xmlDateFormatter).toLocalDate()
    }

    /**
     * A null date counts as not in the future.
     */
    fun isFuture(date: Date?) = date?.after(Date()) ?: false

    fun isPast(date: Date) = date.before(Date())

    /**
     * abs makes timestamps more than 86,400,000 ms in the future count as old too.
     */
    fun isOlderThanOneDay(date: Long) = abs(Date().time - date) > 1000 * 60 * 60 * 24

    fun isOlderThanMinutes(date: Long, minutes: Int) = abs(Date().time - date) > minutes * 60 * 1000

    /**
     * The input must end in an offset in one of the two forms. Without one, ZonedDateTime.parse
     * throws, and no fallback applies here. The returned date is the date as written, not
     * converted to another zone.
     */
    fun parseIssueDateFromXml(date: String): LocalDate {
        // the offset may be written with or without a colon
        val formatter = DateTimeFormatterBuilder()
            .append(DateTimeFormatter.ISO_LOCAL_DATE_TIME)
            .optionalStart()
            .appendOffset("+HH:MM", "+00:00")
            .optionalEnd()
            .optionalStart()
            .appendOffset("+HHMM", "+0000")
            .optionalEnd()
            .toFormatter()
        val localDate =
            ZonedDateTime.parse(date, formatter).toLocalDate()
        Timber.v("DateUtil -> parseIssueDateFromXml localDate: $localDate, date from xml: $date")
        return localDate
    }

    /**
     * True when the stored last start lies more than 240 minutes away from now, in either
     * direction. The formatted difference is used only in the log.
     */
    fun shouldAppTriggerInitCallsAgain(): Boolean {
        val lastStartApp = preferencesHelper.getLastStartApp()
        val currentDate = Date()
        val windowInMinutes = 4 * 60 // 4 hours
        val timeDiff =
            formatDurationBetween(currentDate.time, lastStartApp)
        val result = isOlderThanMinutes(lastStartApp, windowInMinutes)
        Timber.i(
            "shouldAppTriggerInitCallsAgain=$result" +
                    " -> Last app-start was $timeDiff ago" +
                    "-> Interval for calls is set to $windowInMinutes"
        )
        return result
    }

    /**
     * An unparsable ISO string gives the current date rendered in the weekday format.
     */
    fun convertIso8601ToMpsDate(dateIos8601: String): String {
        val date = parseStartOfDay(dateIos8601, isoFormatter)
        return formatZonedDate(date, defaultMpsDateFormatter)
    }

    fun convertIso8601ToMpsDateWithoutWeekDay(dateIos8601: String) =
        formatMpsDateWithoutWeekDay(parseLocalDate(dateIos8601, isoFormatter))

    /**
     * Reverses the conversion above, from weekday-format text to yyyy-MM-dd. Bad input gives
     * today's ISO date.
     */
    fun formatMpsDefaultDateToDisplay(mpsDefaultDate: String): String {
        val date = parseStartOfDay(mpsDefaultDate, defaultMpsDateFormatter)
        return formatZonedDate(date, isoFormatter)
    }

    /**
     * Treats the stored ISO day as ending at 23:59:59 in the fixed zone. A missing or empty
     * preference gives null.
     */
    fun getFreeDaysLimitDate(): ZonedDateTime? = preferencesHelper.getAboUserFreeDays()
        ?.takeIf { it.isNotEmpty() }
        ?.let { parseIsoDate(it) }
        ?.plusHours(23)
        ?.plusMinutes(59)
        ?.plusSeconds(59)

    fun formatAccessibilityDate(date: LocalDate): String {
        return formatLocalDate(date, accessibilityFormatter)
    }

    fun formatArticleReaderDate(date: LocalDate): String {
        return formatLocalDate(date, articleReaderFormatter)
    }

    fun formatIsoDate(date: LocalDate): String {
        return formatLocalDate(date, isoFormatter)
    }

    fun format(date: LocalDate): String = formatIsoDate(date)

    fun parseIsoDate(date: String): ZonedDateTime {
        return parseStartOfDay(date, isoFormatter)
    }

    /**
     * 3725 gives "01:02:05", and 125 gives "02:05". Hours appear only from 3600 seconds upward and
     * wrap at 24.
     */
    fun formatSeconds(seconds: Long): String {
        val secs = seconds % 60
        val minutes = (seconds / 60) % 60
        val hours = (seconds / 3600) % 24
        return when {
            seconds >= 3600 -> String.format("%02d:%02d:%02d", hours, minutes, secs)
            else -> String.format("%02d:%02d", minutes, secs)
        }
    }

    fun formatFeedbackMailDate(date: ZonedDateTime): String {
        return formatZonedDate(date, feedbackMailFormatter)
    }

    /**
     * Takes whichever of the given date and the stored limit lies later in the future, then clears
     * minutes and seconds so the text shows the whole hour. For example, a limit of 23:59:59
     * displays as 23:00. If neither date is in the future, the result is null.
     */
    fun formatFreeDays(freeDays: Date?): String? {
        val dateTime = getLatestFutureDate(freeDays?.toZonedDateTime(), getFreeDaysLimitDate())
        return dateTime
            ?.minusMinutes(dateTime.minute.toLong())
            ?.minusSeconds(dateTime.second.toLong())
            ?.let { formatZonedDate(it, freeDaysFormatter) }
    }

    fun formatDate(date: LocalDate): String = formatMpsDate(date)
}
