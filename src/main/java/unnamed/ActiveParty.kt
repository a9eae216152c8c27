/*
 * Pairs a game id with a start time kept as a string.
 */
package unnamed

data class ActiveParty(
    val gameId: Int,
    val startedAt: String,
)
