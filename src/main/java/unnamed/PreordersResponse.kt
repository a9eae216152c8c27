/*
 * Preorder catalog payload; a missing catalog field decodes as an empty list.
 */
package unnamed

import kotlinx.serialization.Serializable

@Serializable
internal data class PreordersResponse(
    val catalog: List<PublisherPreorder> = emptyList(),
)
