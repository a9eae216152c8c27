/*
 * Serializable tournament table row for one player.
 */
package unnamed

import kotlinx.serialization.Serializable

@Serializable
data class TournamentStanding(
    val player: TournamentPlayer,
    val place: Int,
    val played: Int,
    val wins: Int,
    val draws: Int,
    val losses: Int,
) {
    /**
     * Computed, not serialized: 4 wins and 2 draws give 14.
     */
    val points: Int get() = wins * 3 + draws
}
