/*
 * Typed key for an attribute map; two keys are equal when they are the same class and have the
 * same name, whatever T is.
 */
package app.attributes

class AttributeKey<T : Any>(private val name: String) {
    init { if (name.isEmpty()) error("Name can't be blank") }
    override fun equals(other: Any?): Boolean { if (this === other) return true; if (other == null || this::class != other::class) return false; other as AttributeKey<*>; if (name != other.name) return false; return true }
    override fun hashCode() = name.hashCode()
    override fun toString() = "AttributeKey: $name"
}
