/*
 * Reads a nullable price from JSON written as a number, a numeric string or null, and writes it
 * back as a plain number or null.
 */
package unnamed

import kotlinx.serialization.KSerializer
import kotlinx.serialization.descriptors.PrimitiveKind
import kotlinx.serialization.descriptors.PrimitiveSerialDescriptor
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.json.JsonDecoder
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.jsonPrimitive

internal object FlexiblePriceSerializer : KSerializer<Double?> {
    override val descriptor: SerialDescriptor = PrimitiveSerialDescriptor("FlexiblePrice", PrimitiveKind.DOUBLE)

    override fun deserialize(decoder: Decoder): Double? {
        // Taking the whole element lets one path handle quoted and unquoted values alike.
        val element = (decoder as JsonDecoder).decodeJsonElement()
        if (element is JsonNull) return null
        // An object or array here makes jsonPrimitive throw IllegalArgumentException. A string
        // that does not parse, such as "free", becomes null, and "9.99" gives 9.99.
        return element.jsonPrimitive.content.toDoubleOrNull()
    }

    override fun serialize(encoder: Encoder, value: Double?) {
        if (value == null) encoder.encodeNull() else encoder.encodeDouble(value)
    }
}
