/*
 * Converts java.util.Date to and from text with millisecond precision and an ISO-8601 offset such
 * as Z or +01:00. Both directions use the same pattern, so serialized values parse back.
 */
package app.util

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlinx.serialization.InternalSerializationApi
import kotlinx.serialization.KSerializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.descriptors.buildClassSerialDescriptor
import timber.log.Timber

object DateSerializer : KSerializer<Date> {
    @OptIn(InternalSerializationApi::class)
    override val descriptor: SerialDescriptor = buildClassSerialDescriptor("java.util.Date")

    override fun serialize(encoder: Encoder, value: Date) {
        encoder.encodeString(SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSXXX", Locale.getDefault()).format(value))
    }

    override fun deserialize(decoder: Decoder): Date {
        val dateAsString = decoder.decodeString()
        // A new SimpleDateFormat is made on each call, so no instance of this non-thread-safe
        // formatter is shared. parse throws ParseException when the text does not match the
        // pattern.
        val formatter = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSXXX", Locale.getDefault())

        Timber.d("KotlinDateSerializer -> deserialize Date: $dateAsString")

        return formatter.parse(dateAsString)
    }
}
