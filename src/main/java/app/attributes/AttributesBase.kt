/*
 * Implements every Attributes operation except getOrPut on a map that subclasses supply, so the
 * subclass decides how the map behaves.
 */
package app.attributes

abstract class AttributesBase : Attributes {
    protected abstract val store: MutableMap<AttributeKey<*>, Any>
    /**
     * Keys with the same name but different T share one slot, so this cast can fail later where
     * the caller uses the value.
     */
    @Suppress("UNCHECKED_CAST")
    final override fun <T : Any> getOrNullJs(key: AttributeKey<T>) = store[key] as T?
    final override fun contains(key: AttributeKey<*>) = store.containsKey(key)
    final override fun <T : Any> put2(key: AttributeKey<T>, value: T) { store[key] = value }
    final override fun keys(): List<AttributeKey<*>> = store.keys.toList()
    final override fun <T : Any> remove2(key: AttributeKey<T>) { store.remove(key) }
}
