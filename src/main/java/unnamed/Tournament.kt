/*
 * Holds a serializable tournament snapshot and recomputes every derived view from its match list
 * on each access, with no caching. Rounds are the distinct match round numbers in ascending order.
 * The final and the third-place match are found by position in the last round, and standings are
 * delegated to TournamentEngine.
 */
package unnamed

import kotlinx.serialization.Serializable

@Serializable
data class Tournament(
    val id: Int,
    val name: String,
    val format: TournamentFormat,
    val players: List<TournamentPlayer>,
    val matches: List<TournamentMatch>,
    val createdAtEpochMillis: Long = 0,
) {
    val roundNumbers: List<Int>
        get() = matches.map { it.roundNumber }.distinct().sorted()

    /**
     * Matches without an entry time are dropped. Ties on entry time go to the higher match id, so
     * the newer of two results entered at the same instant wins.
     */
    val latestResult: TournamentMatch?
        get() = matches
            .filter { it.resultEnteredAtEpochMillis != null }
            .sortedWith(compareByDescending<TournamentMatch> { it.resultEnteredAtEpochMillis }.thenByDescending { it.id })
            .firstOrNull()

    val playedCount: Int
        get() = matches.count { it.isCompleted }

    /**
     * Counts non-bye matches whether played or not. For example, 7 matches with 1 bye gives 6.
     */
    val totalPlayableCount: Int
        get() = matches.count { !it.isBye }

    // In the last round of an elimination bracket, position 0 is the final
    val championshipFinal: TournamentMatch?
        get() = if (format != TournamentFormat.Elimination || matches.isEmpty()) {
            null
        } else {
            matchesInRound(roundNumbers.last()).firstOrNull { it.position == 0 }
        }

    // In the last round of an elimination bracket, position 1 is the third-place match
    val thirdPlaceMatch: TournamentMatch?
        get() = if (format != TournamentFormat.Elimination || players.size < 4 || matches.isEmpty()) {
            null
        } else {
            matchesInRound(roundNumbers.last()).firstOrNull { it.position == 1 }
        }

    val championId: Int?
        get() = championshipFinal?.takeIf { it.isCompleted }?.winnerId

    val standings: List<TournamentStanding>
        get() = TournamentEngine.standings(this)

    fun playerById(id: Int?): TournamentPlayer? = players.firstOrNull { it.id == id }

    fun playerName(id: Int?): String = playerById(id)?.name ?: "Ожидается"

    fun matchesInRound(roundNumber: Int): List<TournamentMatch> =
        matches.filter { it.roundNumber == roundNumber }.sortedBy { it.position }
        
    fun isThirdPlaceMatch(match: TournamentMatch): Boolean = thirdPlaceMatch?.id == match.id
    
    /**
     * Returns players who are neither home nor away in any match of the round. If the round has no
     * matches, every player is returned.
     */
    fun byesInRound(roundNumber: Int): List<TournamentPlayer> {
        val roundMatches = matchesInRound(roundNumber)
        val playersWithMatch = roundMatches.flatMap { listOf(it.homePlayerId, it.awayPlayerId) }.filterNotNull().toSet()
        return players.filter { it.id !in playersWithMatch }
    }
}
