/*
 * Filters and orders the game library. Names are compared through a lowercase key that folds ё
 * into е. Sorting first derives each game's play count and latest play time from the play list,
 * then picks a comparator by LibrarySort.
 */
package unnamed

fun libraryNameKey(value: String): String =
    value.lowercase().replace('ё', 'е')

fun matchesLibraryQuery(name: String, query: String): Boolean {
    // A blank or whitespace-only query trims to empty, and every name contains the empty string,
    // so it matches all games.
    val needle = libraryNameKey(query.trim())
    return libraryNameKey(name).contains(needle)
}

fun sortLibraryGames(games: List<Game>, plays: List<Play>, sort: LibrarySort): List<Game> {
    val playCounts = plays.groupingBy { it.gameId }.eachCount()
    val lastPlayed = plays.groupBy { it.gameId }
        .mapValues { (_, gamePlays) -> gamePlays.map { it.playedAt }.maxOrNull().orEmpty() }
    return when (sort) {
        LibrarySort.Name -> games.sortedWith(compareBy { libraryNameKey(it.displayName) })
        LibrarySort.Year -> games.sortedWith(compareByDescending { it.year_published ?: 0 })
        // Unplayed games get -1, which sorts below any real count of one or more; sortedWith is
        // stable, so ties keep their input order.
        LibrarySort.Plays -> games.sortedWith(compareByDescending { playCounts[it.id] ?: -1 })
        // Games that were played come first, most recent first, then by name
        LibrarySort.Recent -> games.sortedWith(
            compareByDescending<Game> { !lastPlayed[it.id].isNullOrEmpty() }
                .thenByDescending { lastPlayed[it.id].orEmpty() }
                .thenBy { libraryNameKey(it.displayName) }
        )
    }
}
