package app.util

import kotlin.math.log2
import kotlin.math.pow
import kotlin.math.round

/**
 * This method will return the file size (in bytes) as a string representation with a binary unit prefix
 */
fun Long.formatAsFileSize(): String {
    // every 10 powers of two make one unit step (B, KB, MB, ...)
    val level = log2(coerceAtLeast(1L).toDouble()).toInt() / 10
    // Example: 1536 gives log2 ≈ 10.58, so level 1 and "1.5 KB". Plain bytes show no decimals.
    val precision = when (level) {
        0 -> 0
        1 -> 1
        else -> 2
    }
    // Since a Long is below 2^63, level is at most 6 ("E"), which is within this array.
    val units = arrayOf("", "K", "M", "G", "T", "P", "E", "Z", "Y")

    return String.format("%.${precision}f ${units[level]}B", this / 2.0.pow(level * 10.0))
}

/**
 * This method will round the given float to the defined nbr of decimals
 */
fun Float.roundToDecimals(decimals: Int): Float {
    var dotAt = 1.0f
    // A decimals value of zero or less leaves the factor at 1, which rounds to a whole number.
    // With 2, 1.2345f becomes 1.23f.
    repeat(decimals) { dotAt *= 10 }
    return (round(this * dotAt) / dotAt)
}

/**
 * This method will format the Int as a page key
 * Example: Int = 25 -> "p025", null -> "p000"
 */
fun Int?.formatPageKey() = if ((this ?: 0) > 0) "p" + this?.toString()?.padStart(3, '0') else "p000"

/**
 * This method will return the page position as a string, e.g. 3 -> "3"
 */
fun Int.toPositionString(): String = toString()

@JvmName("formatPageKeyOf")
fun formatPageKey(pageNumber: Int?) = pageNumber.formatPageKey()

fun formatFileSize(size: Long): String = size.formatAsFileSize()

@JvmName("formatFileSizeOf")
fun Long.formatFileSize(): String = formatAsFileSize()
