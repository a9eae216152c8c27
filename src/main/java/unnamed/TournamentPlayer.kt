/*
 * Serializable value holding a player's id, name and position.
 */
package unnamed

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Serial name overrides the default unnamed.TournamentPlayer.
 */
@Serializable
@SerialName("TournamentPlayer")
data class TournamentPlayer(val id: Int, val name: String, val position: Int) {}
