/*
 * Reads a LocalDate from text that holds a date with an optional time and zone suffix, and keeps
 * only the date part. The formatter is built once in the object and reused by every deserialize
 * call.
 */
package app.util

import java.time.LocalDate
import java.time.LocalDateTime
import java.time.ZoneId
import java.time.format.DateTimeFormatterBuilder
import java.time.temporal.ChronoField
import kotlinx.serialization.InternalSerializationApi
import kotlinx.serialization.KSerializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.descriptors.buildClassSerialDescriptor
import timber.log.Timber

object LocalDateSerializer : KSerializer<LocalDate> {
    /**
     * Bracketed sections are optional, so a bare date also parses. The parseDefaulting calls
     * supply midnight, so LocalDateTime.parse still has an hour, minute and second when the text
     * has no time.
     */
    private val formatter = DateTimeFormatterBuilder()
        // Allow either "yyyy-MM-dd", or "yyyy-MM-dd'T'HH:mm:ss.SSSz"
        // Will ignore any time portion of the string
        .appendPattern("yyyy-MM-dd[['T'][HH][:mm][:ss][.SSS][z]]")
        .parseDefaulting(ChronoField.HOUR_OF_DAY, 0)
        .parseDefaulting(ChronoField.MINUTE_OF_HOUR, 0)
        .parseDefaulting(ChronoField.SECOND_OF_MINUTE, 0)
        .toFormatter()

    @OptIn(InternalSerializationApi::class)
    override val descriptor: SerialDescriptor = buildClassSerialDescriptor("java.time.LocalDate")
    override fun serialize(encoder: Encoder, value: LocalDate) {
        encoder.beginStructure(descriptor).endStructure(descriptor)
    }

    override fun deserialize(decoder: Decoder): LocalDate {
        val string = decoder.decodeString()
        val zoneId = ZoneId.of("Europe/Vienna")

        // Parsed zone text is not applied. atZone attaches the fixed zone to the wall-clock time,
        // so toLocalDate returns the date as written in the text.
        val localDate = LocalDateTime.parse(string, formatter)
            .atZone(zoneId)
            .toLocalDate()

        Timber.d("KotlinLocalDateDeserializer from string: $string to toLocalDate: $localDate")

        return localDate
    }
}
