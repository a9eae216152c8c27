/*
 * Turns games and plays into top-game UI rows, optionally limited to a recent window and sorted by
 * play count or recency. Plays are filtered by date, grouped by game, joined to their game, and
 * turned into candidates. Candidates carry the raw latest timestamp so that sorting never relies
 * on the formatted relative date.
 */
package unnamed

import designsystem.domain.TopGameUi
import kotlinx.datetime.TimeZone
import kotlin.time.Clock
import kotlin.time.DurationUnit
import kotlin.time.Instant
import kotlin.time.toDuration

internal fun buildPlayedGameItems(
    games: List<Game>,
    plays: List<Play>,
    now: Instant = Clock.System.now(),
    period: PlayedGamePeriod = PlayedGamePeriod.All,
    sort: PlayedGameSort = PlayedGameSort.Count,
): List<TopGameUi> {
    // All gives no cut-off, so every play is kept.
    val minDate = when (period) {
        PlayedGamePeriod.Days30 -> now - 30.toDuration(DurationUnit.DAYS)
        PlayedGamePeriod.Days365 -> now - 365.toDuration(DurationUnit.DAYS)
        PlayedGamePeriod.All -> null
    }
    val gamesById = games.associateBy { it.id }
    // The cut-off is compared as text against playedAt, so it orders correctly only when both use
    // the same ISO-8601 layout. Plays whose game is missing from games are dropped.
    val candidates = plays
        .filter { minDate == null || it.playedAt >= minDate.toString() }
        .groupBy { it.gameId }
        .mapNotNull { (gameId, gamePlays) ->
            val game = gamesById[gameId] ?: return@mapNotNull null
            // The latest play supplies both the relative date shown to the user and the raw sort
            // key.
            val latestPlay = gamePlays.maxByOrNull { it.playedAt } ?: return@mapNotNull null
            PlayedGameCandidate(
                item = TopGameUi(
                    gameId = gameId,
                    gameName = game.displayName,
                    lastPlayedAt = relativePlayDate(
                        playedAt = latestPlay.playedAt,
                        now = now,
                        timeZone = TimeZone.currentSystemDefault(),
                    ),
                    playCount = gamePlays.size,
                    imageUrl = game.image_url,
                ),
                latestAt = latestPlay.playedAt,
            )
        }

    // The second key breaks ties. Under Count, two games with 5 plays each are ordered by the
    // later latestAt first. Under Recent, equal timestamps put the higher count first.
    return when (sort) {
        PlayedGameSort.Count -> candidates.sortedWith(
            compareByDescending<PlayedGameCandidate> { it.item.playCount }
                .thenByDescending { it.latestAt },
        )
        PlayedGameSort.Recent -> candidates.sortedWith(
            compareByDescending<PlayedGameCandidate> { it.latestAt }
                .thenByDescending { it.item.playCount },
        )
    }.map { it.item }
}
