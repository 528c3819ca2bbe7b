/*
 * Declares how serializers are registered: contextual providers per class that receive the
 * type-argument serializers, polymorphic subclasses with their serializer, and fallback lookups
 * for a base class, by value for serializing or by class name for deserializing.
 */
package serialization

import kotlin.reflect.KClass
import kotlinx.serialization.DeserializationStrategy
import kotlinx.serialization.KSerializer
import kotlinx.serialization.SerializationStrategy

interface SerializersModuleBuilder {
    fun <T : Any> registerContextualProvider(kClass: KClass<T>, provider: (typeArgumentsSerializers: List<KSerializer<*>>) -> KSerializer<*>)
    fun <Base : Any, Sub : Base> registerPolymorphicSubclass(baseClass: KClass<Base>, actualClass: KClass<Sub>, actualSerializer: KSerializer<Sub>)
    /**
     * Registers a fixed serializer as a contextual provider that ignores the type-argument
     * serializers it is given.
     */
    fun <T : Any> registerSerializer(kClass: KClass<T>, serializer: KSerializer<T>) {
        registerContextualProvider(kClass) { serializer }
    }
    fun <Base : Any> registerDefaultSerializer(baseClass: KClass<Base>, defaultSerializerProvider: (value: Base) -> SerializationStrategy<Base>? )
    fun <Base : Any> registerDefaultDeserializer(baseClass: KClass<Base>, defaultDeserializerProvider: (className: String?) -> DeserializationStrategy<out Base>?)
}
