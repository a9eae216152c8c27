/*
 * Lets a nullable Double field accept a JSON number, a quoted numeric string or null. Decoding
 * reads the raw element and parses the primitive's text, while encoding writes a plain number or
 * null.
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

internal object FlexibleDoubleSerializer : KSerializer<Double?> {
    override val descriptor: SerialDescriptor = PrimitiveSerialDescriptor("FlexibleDouble", PrimitiveKind.DOUBLE)

    override fun deserialize(decoder: Decoder): Double? {
        // The cast works only under the JSON format; any other decoder throws ClassCastException.
        val element = (decoder as JsonDecoder).decodeJsonElement()
        if (element is JsonNull) return null
        // "12.5" and 12.5 both give 12.5, while text such as "n/a" yields null rather than an
        // error.
        return element.jsonPrimitive.content.toDoubleOrNull()
    }

    override fun serialize(encoder: Encoder, value: Double?) {
        if (value == null) encoder.encodeNull() else encoder.encodeDouble(value)
    }
}
