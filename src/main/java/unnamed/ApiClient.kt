package unnamed

const val API_ROOT = "https://api-host.example/api/v1/public"

fun requiredGameIds(userGames: List<SyncChange>, plays: List<Play>): List<Int> {
    val ids = mutableListOf<Int>()
    userGames.forEach { change -> change.game_id?.let(ids::add) }
    plays.forEach { ids.add(it.gameId) }
    // Null game_id values are skipped and the first occurrence order is kept; for example, games
    // [3, null, 5] and plays [5, 7] give [3, 5, 7].
    return ids.distinct()
}
