/*
 * Returns ConcurrentAttributes when concurrent is true, otherwise PlainAttributes.
 */
package app.attributes

fun Attributes(concurrent: Boolean): Attributes = if (concurrent) ConcurrentAttributes() else PlainAttributes()
