package app.attributes

import java.util.concurrent.ConcurrentHashMap

/**
 * Attributes that may be used from several threads. getOrPut may run [block] more than once when
 * called concurrently for the same key, but all callers get the value stored first.
 */
class ConcurrentAttributes : AttributesBase() {
    override val store: MutableMap<AttributeKey<*>, Any> = ConcurrentHashMap()

    @Suppress("UNCHECKED_CAST")
    override fun <T : Any> getOrPut(key: AttributeKey<T>, block: () -> T): T {
        store[key]?.let { return it as T }
        val result = block()
        return ((store as ConcurrentHashMap).putIfAbsent(key, result) ?: result) as T
    }
}
