/*
 * Shares a serializers module with no registrations as the default.
 */
package serialization

import kotlinx.serialization.modules.EmptySerializersModule
import kotlinx.serialization.modules.SerializersModule

public val defaultModule: SerializersModule =
    EmptySerializersModule()
