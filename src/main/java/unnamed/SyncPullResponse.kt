/*
 * Decodes pulled sync changes and server time, defaulting missing fields to empty.
 */
package unnamed

import kotlinx.serialization.Serializable

@Serializable
data class SyncPullResponse(
    val changes: List<SyncChange> = emptyList(),
    val server_time: String = ""
)
