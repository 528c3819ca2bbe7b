/*
 * Keeps attributes in a plain HashMap; getOrPut runs block only on a miss and stores its result.
 */
package app.attributes

/**
 * Attributes for use from one thread.
 */
class PlainAttributes : AttributesBase() {
    override val store: MutableMap<AttributeKey<*>, Any> = HashMap()

    @Suppress("UNCHECKED_CAST")
    override fun <T : Any> getOrPut(key: AttributeKey<T>, block: () -> T): T {
        store[key]?.let { return it as T }
        return block().also { store[key] = it }
    }
}
