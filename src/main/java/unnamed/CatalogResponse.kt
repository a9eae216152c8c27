/*
 * Holds a decoded catalog; an absent catalog field decodes to an empty list.
 */
package unnamed

import kotlinx.serialization.Serializable

@Serializable
data class CatalogResponse(
    val catalog: List<CatalogGame> = emptyList(),
)
