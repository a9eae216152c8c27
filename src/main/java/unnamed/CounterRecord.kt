/*
 * Serializable counter state; a missing initialValue decodes as zero.
 */
package unnamed

import kotlinx.serialization.Serializable

@Serializable
data class CounterRecord(
    val id: Int,
    val name: String,
    val value: Int,
    val initialValue: Int = 0,
)
