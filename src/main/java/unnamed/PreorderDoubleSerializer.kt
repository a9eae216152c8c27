/*
 * Reads a nullable Double that may arrive as a JSON number or as a quoted string, and writes it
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

internal object PreorderDoubleSerializer : KSerializer<Double?> {
    override val descriptor: SerialDescriptor =
        PrimitiveSerialDescriptor("PreorderDouble", PrimitiveKind.DOUBLE)

    override fun deserialize(decoder: Decoder): Double? {
        // Only works with the Json format; any other decoder fails this cast with
        // ClassCastException.
        val jsonElement = (decoder as JsonDecoder).decodeJsonElement()
        if (jsonElement is JsonNull) {
            return null
        }

        // The text content is parsed, so both 12.5 and "12.5" decode to 12.5. Non-numeric text
        // throws NumberFormatException, and objects or arrays fail in jsonPrimitive.
        val content = jsonElement.jsonPrimitive.content
        return content.toDouble()
    }

    /**
     * Always writes a numeric value, never a quoted string, even when it was read from a string.
     */
    override fun serialize(encoder: Encoder, value: Double?) {
        if (value == null) {
            encoder.encodeNull()
        } else {
            encoder.encodeDouble(value)
        }
    }
}
