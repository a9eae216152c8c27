/*
 * JSON shape holding a list of expansions; a missing field decodes to an empty list.
 */
package unnamed

import kotlinx.serialization.Serializable

@Serializable
internal data class ExpansionsResponse(
    val expansions: List<CatalogGame> = emptyList()
)
