/*
 * Copies every entry of another Attributes into this one, replacing values under equal keys.
 */
package app.attributes

fun Attributes.copyAll(other: Attributes) =
    other.keys().forEach { key ->
        @Suppress("UNCHECKED_CAST")
        put2(key as AttributeKey<Any>, other[key])
    }
