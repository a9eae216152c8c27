/*
 * Serializable record of one change to a synced entity; only entity is required.
 */
package unnamed

import kotlinx.serialization.Serializable

/**
 * Fields absent from input decode to their defaults: null, or false for deleted.
 */
@Serializable
data class SyncChange(
    val entity: String,
    val id: String? = null,
    val game_id: Int? = null,
    val status: String? = null,
    val my_price: Int? = null,
    val played_at: String? = null,
    val duration_minutes: Int? = null,
    val won: Boolean? = null,
    val updated_at: String? = null,
    val deleted: Boolean = false
)
