/*
 * Decodes the applied count from a push reply; absent means zero.
 */
package unnamed

import kotlinx.serialization.Serializable

@Serializable
data class SyncPushResponse(
    val applied: Int = 0
)
