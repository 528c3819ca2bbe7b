/*
 * The two media kinds; declaration order sets their ordinal values.
 */
package app.media

enum class MediaType2 {
    Podcast,
    TTS,
}
