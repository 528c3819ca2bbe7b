package app.attributes

/**
 * A typed key-value store. get throws IllegalStateException when the key is absent, while
 * getOrNullJs returns null. Stored values are never null because T is bounded by Any.
 */
interface Attributes {

    /**
     * Returns the value of type [T] for the given [key] or a failure.
     */
    operator fun <T : Any> get(key: AttributeKey<T>): T = getOrNullJs(key) ?: error("No instance for key $key")

    /**
     * Returns the value of type [T] for the given [key] or null.
     */
    fun <T : Any> getOrNullJs(key: AttributeKey<T>): T?

    /**
     * Checks if an attribute with the given [key] exists.
     */
    fun contains(key: AttributeKey<*>): Boolean

    /**
     * Adds a value of type [T] for the given [key] to the extensions.
     */
    fun <T : Any> put2(key: AttributeKey<T>, value: T)

    /**
     * Returns a list of all keys added to the extensions.
     */
    fun keys(): List<AttributeKey<*>>

    /**
     * Returns an existing value of type [T] at the given [key] or puts the result of the [block] function.
     */
    fun <T : Any> getOrPut(key: AttributeKey<T>, block: () -> T): T

    /**
     * Removes the attribute with the given [key].
     */
    fun <T : Any> remove2(key: AttributeKey<T>)
}
