/*
 * Holds one bracket match as serializable data and derives its state from which players, scores
 * and source matches are set.
 */
package unnamed

import kotlinx.serialization.Serializable

@Serializable
data class TournamentMatch(
    val id: Int,
    val roundNumber: Int,
    val position: Int,
    val homePlayerId: Int? = null,
    val awayPlayerId: Int? = null,
    val homeScore: Int? = null,
    val awayScore: Int? = null,
    val winnerId: Int? = null,
    val homeSourceMatchId: Int? = null,
    val awaySourceMatchId: Int? = null,
    val resultEnteredAtEpochMillis: Long? = null,
    val resultUpdatedAtEpochMillis: Long? = null
) {

    /**
     * Both scores must be set; a winnerId alone does not mark the match completed.
     */
    val isCompleted: Boolean
        get() = homeScore != null && awayScore != null

    val isBye: Boolean
        get() {
            // Scoring overrides the bye checks, so a scored match is never a bye.
            if (isCompleted) return false
            // Only one side is fed by a source match
            if (homeSourceMatchId == null != (awaySourceMatchId == null) &&
                (homeSourceMatchId != null || awaySourceMatchId != null)
            ) return true
            // A winner is set while only one player is present
            if (winnerId != null &&
                (homePlayerId == null != (awayPlayerId == null))
            ) return true

            return false
        }

    /**
     * A bye can still have both players set, so it is excluded here.
     */
    val isReady: Boolean
        get() = homePlayerId != null && awayPlayerId != null && !isCompleted && !isBye

}
