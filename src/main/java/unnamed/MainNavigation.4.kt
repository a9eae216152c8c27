/*
 * Turns game and play lists into home-screen activity data, converts between game models, maps tab
 * and route pairs to screen paths, and draws a placeholder screen. rememberActivity groups plays
 * by game to build both the single latest-played entry and the top-ten list. It also counts plays
 * over the last twelve months, which shiftMonth derives from the current UTC month.
 */
package unnamed

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import designsystem.components.AppCard
import designsystem.components.AppTopBar
import designsystem.domain.RecentPlayUi
import designsystem.domain.TopGameUi
import designsystem.foundation.Insets

/**
 * Shows the title in the top bar and the subtitle inside one card, both aligned to the top start.
 */
@Composable
private fun MigrationPlaceholder(title: String, subtitle: String) {
    Column(
        modifier = Modifier.fillMaxSize().padding(Insets.md),
        horizontalAlignment = Alignment.Start,
        verticalArrangement = Arrangement.Top,
    ) {
        AppTopBar(title)
        AppCard {
            Text(subtitle, style = MaterialTheme.typography.bodyMedium)
        }
    }
}

fun rememberActivity(games: List<Game>, plays: List<Play>): HomeActivity {
    val gameById = games.associateBy { it.id }
    // A play counts toward a month only when its playedAt starts with the same seven-character
    // year-month prefix.
    val currentMonth = kotlin.time.Clock.System.now().toString().take(7) // "yyyy-MM" UTC
    // Runs oldest to newest: offset -11 comes first and the current month comes last.
    val activeMonths = (-11..0).map { shiftMonth(currentMonth, it) }
    val playCountByMonth = plays.groupingBy { it.playedAt.take(7) }.eachCount()

    // Plays whose gameId is missing from games are dropped. Sorting runs on the raw playedAt
    // strings before relativePlayDate rewrites them, and only the single latest game is kept.
    val last = plays
        .groupBy { it.gameId }
        .mapNotNull { (gameId, rows) ->
            val game = gameById[gameId] ?: return@mapNotNull null
            val latest = rows.maxByOrNull { it.playedAt } ?: return@mapNotNull null
            RecentPlayUi(
                gameId,
                game.displayName,
                latest.playedAt,
                rows.size,
                game.image_url,
            )
        }
        .sortedByDescending { it.lastPlayedAt }
        .take(1)
        .map { it.copy(lastPlayedAt = relativePlayDate(it.lastPlayedAt)) }

    // sortedByDescending is stable, so games with equal play counts keep their first-appearance
    // order from groupBy.
    val top = plays
        .groupBy { it.gameId }
        .mapNotNull { (gameId, rows) ->
            val game = gameById[gameId] ?: return@mapNotNull null
            val latest = rows.maxByOrNull { it.playedAt } ?: return@mapNotNull null
            TopGameUi(
                gameId,
                game.displayName,
                latest.playedAt,
                rows.size,
                game.image_url,
            )
        }
        .sortedByDescending { it.playCount }
        .take(10)
        .map { it.copy(lastPlayedAt = relativePlayDate(it.lastPlayedAt)) }

    // Yields twelve counts in activeMonths order, with zero for months that have no plays.
    return HomeActivity(
        activeMonths.map { playCountByMonth[it] ?: 0 },
        last,
        top,
    )
}

private fun shiftMonth(yearMonth: String, delta: Int): String {
    val year = yearMonth.substringBefore('-').toInt()
    val month = yearMonth.substringAfter('-').toInt()
    // Flattens year and month into one month index so that a delta can cross year boundaries. For
    // example, month 1 with delta -1 becomes year*12-1; floorDiv then gives year-1 and mod gives
    // 11, which is month 12.
    val index = year * 12 + (month - 1) + delta
    val shiftedYear = index.floorDiv(12)
    val shiftedMonth = index.mod(12) + 1
    return "$shiftedYear-${shiftedMonth.toString().padStart(2, '0')}"
}

/**
 * A blank name_en becomes null in the catalog form.
 */
private fun Game.toCatalogGame(): CatalogGame = CatalogGame(
    id = id,
    name_en = name_en.ifBlank { null },
    name_ru = name_ru,
    year_published = year_published,
    image_url = image_url,
    bgg_rating = bgg_rating,
    bgg_rank = bgg_rank,
    is_expansion = is_expansion,
    description = description,
    players = players,
    play_time = play_time,
    age = age,
    bgg_weight = bgg_weight,
    price = price,
    base_game_id = base_game_id,
    release_date = release_date,
    url = url,
)

/**
 * A null name_en becomes an empty string, and the eighth positional argument is always null.
 */
private fun PublisherPreorder.toGame(): Game = Game(
    id,
    name_en.orEmpty(),
    name_ru,
    year_published,
    bgg_rating,
    bgg_rank,
    image_url,
    null,
    price = price,
    description = description,
    players = players,
    play_time = play_time,
    age = age,
    is_expansion = is_expansion,
    release_date = release_date,
    url = url,
)

/**
 * A non-null route takes precedence over tab. Unknown routes and tabs outside 0 to 4 give null,
 * and all three game-detail routes map to "/game".
 */
fun screenNameFor(tab: Int, route: String?): String? = when (route) {
    null -> when (tab) {
        0 -> "/home"
        1 -> "/games"
        2 -> "/announcements"
        3 -> "/tools"
        4 -> "/profile"
        else -> null
    }
    "top" -> "/top"
    "plays" -> "/plays"
    "catalog" -> "/catalog"
    "import" -> "/import"
    "timer" -> "/tools/timer"
    "dice" -> "/tools/dice"
    "finger" -> "/tools/finger"
    "counters" -> "/tools/counters"
    "tournaments" -> "/tools/tournaments"
    "catalogGame", "publisherGame", "libraryGame" -> "/game"
    else -> null
}
