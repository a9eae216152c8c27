/*
 * Unit tests for the pure rules behind the library: the sync snapshot, prices, sorting, search,
 * filters, cover actions, statistics, date labels and lenient JSON decoding. Most tests call a
 * top-level function with hand-built Game, Play or SyncChange values and compare the exact result.
 * The snapshot test is the exception: it goes to the in-process server over HTTP, first getting a
 * token, then pushing changes with ApiClient and reading the snapshot back. Robolectric is used so
 * that the app's API root is set up inside the sandbox.
 */
package ru.torlevel.app

import kotlin.time.Instant
import kotlinx.coroutines.runBlocking
import kotlinx.datetime.TimeZone
import kotlinx.serialization.json.Json
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import unnamed.ApiClient
import unnamed.CatalogGame
import unnamed.CoverAction
import unnamed.ExpansionFilter
import unnamed.Game
import unnamed.LibraryFilter
import unnamed.LibrarySort
import unnamed.Play
import unnamed.SyncChange
import unnamed.collectionValue
import unnamed.collectionValueLabel
import unnamed.coverActions
import unnamed.decodeLibrarySnapshot
import unnamed.formatLocalPlayDate
import unnamed.formatRoubles
import unnamed.matchesExpansionFilter
import unnamed.matchesLibraryQuery
import unnamed.relativePlayDate
import unnamed.rememberActivity
import unnamed.requiredGameIds
import unnamed.sortLibraryGames
import unnamed.winPercentage

/** The rules the library jobs rest on (under Robolectric, whose sandbox holds the app's API_ROOT). */
@RunWith(RobolectricTestRunner::class)
class LibraryRulesTest {
    @Before
    fun startServer() {
        // Reading StandIn.server makes its initialisation run before each test.
        StandIn.server
    }

    /**
     * Builds a 30-minute play with an optional result.
     */
    private fun play(id: String, gameId: Int, at: String, won: Boolean? = null) = Play(id, gameId, at, 30, won)

    @Test
    fun snapshotKeepsListedStatusesAndCompletePlaysAndFetchesTheirGames() = runBlocking {
        val server = StandIn.server
        // The test posts to /auth an id_token made of a header, a base64url payload and an empty
        // signature, then pulls the token out of the JSON reply with a regex.
        val token = server.root.let {
            val c = java.net.URL("$it/auth").openConnection() as java.net.HttpURLConnection
            c.requestMethod = "POST"; c.doOutput = true; c.setRequestProperty("Content-Type", "application/json")
            val payload = java.util.Base64.getUrlEncoder().withoutPadding().encodeToString("""{"sub":"rules"}""".toByteArray())
            c.outputStream.use { o -> o.write("""{"provider":"google","id_token":"h.$payload."}""".toByteArray()) }
            Regex("\"token\":\"([^\"]+)\"").find(c.inputStream.readBytes().decodeToString())!!.groupValues[1]
        }
        // The list mixes kept and dropped changes. Game 105 has the status "guest", which is not a
        // listed status, and play "b" has no played_at. Play "c" refers to game 9999.
        val changes = listOf(
            SyncChange("user_games", game_id = 102, status = "collection", my_price = 100, updated_at = "2026-01-01"),
            SyncChange("user_games", game_id = 105, status = "guest", updated_at = "2026-01-01"),
            SyncChange("plays", id = "a", game_id = 104, played_at = "2026-02-01", updated_at = "2026-01-01"),
            SyncChange("plays", id = "b", game_id = 104, updated_at = "2026-01-01"),
            SyncChange("plays", id = "c", game_id = 9999, played_at = "2026-02-01", updated_at = "2026-01-01"),
        )
        ApiClient().syncPush(token, changes)
        val snapshot = ApiClient().librarySnapshot(token)
        // Game 105 is dropped. Game 104 is fetched with no status only because play "a" needs it.
        // No game entry comes back for id 9999.
        assertEquals(listOf(102 to "collection", 104 to null), snapshot.games.map { it.id to it.status })
        assertEquals(100, snapshot.games.first().my_price)
        // Play "c" is kept even though no game came back for it, while play "b" is dropped for
        // lacking a date.
        assertEquals(listOf("a", "c"), snapshot.plays.map { it.id }.sorted())
    }

    @Test
    fun requiredGameIdsKeepsFirstOccurrenceOrderAndSkipsMissingIds() {
        val games = listOf(SyncChange("user_games", game_id = 3), SyncChange("user_games"), SyncChange("user_games", game_id = 5))
        // A change without game_id is skipped. Ids keep the order they first appear in: 3 and 5
        // come from the games, then 7 from the plays, and the repeated 5 is not added again.
        assertEquals(listOf(3, 5, 7), requiredGameIds(games, listOf(play("x", 5, "d"), play("y", 7, "d"))))
    }

    @Test
    fun collectionValueCountsOwnedGamesWithPersonalPriceFirst() {
        val games = listOf(
            Game(1, status = "collection", my_price = 1000, price = 5000.0),
            Game(2, status = "collection", price = 1999.9),
            Game(3, status = "wishlist", price = 700.0),
            Game(4, status = "collection"),
        )
        // Only owned games count, and a personal price wins over the listed price. The sum is 1000
        // plus 1999.9, and the total comes out as 2999, with the fraction dropped. An owned game
        // with no price adds nothing.
        assertEquals(2999L, collectionValue(games))
        assertEquals("2 999 ₽", collectionValueLabel(games))
        // No owned game gives no label at all, rather than "0 ₽".
        assertNull(collectionValueLabel(listOf(Game(5, status = "wishlist", price = 10.0))))
        // Thousands are grouped with spaces and the minus sign is kept.
        assertEquals("-1 234 567 ₽", formatRoubles(-1_234_567))
    }

    @Test
    fun sortAndQueryFollowNamesYearsAndPlays() {
        val games = listOf(
            Game(1, name_ru = "Ёлка", year_published = 2010),
            Game(2, name_ru = "арка"),
            Game(3, name_ru = "Бор", year_published = 2020),
        )
        val plays = listOf(play("p", 3, "2026-01-01"), play("q", 3, "2026-02-01"), play("r", 1, "2026-03-01"))
        // The name sort ignores case and places "Ёлка" after "Бор".
        assertEquals(listOf(2, 3, 1), sortLibraryGames(games, plays, LibrarySort.Name).map { it.id })
        // The year sort puts the newest first, and a game without a year goes last.
        assertEquals(listOf(3, 1, 2), sortLibraryGames(games, plays, LibrarySort.Year).map { it.id })
        // Game 3 has two plays, game 1 has one and game 2 has none.
        assertEquals(listOf(3, 1, 2), sortLibraryGames(games, plays, LibrarySort.Plays).map { it.id })
        // The recent sort goes by each game's latest play: game 1 comes first, then game 3, and
        // game 2, with no plays, comes last.
        assertEquals(listOf(1, 3, 2), sortLibraryGames(games, plays, LibrarySort.Recent).map { it.id })
        // The query is trimmed and matched without regard to case, with Е matching Ё.
        assertEquals(true, matchesLibraryQuery("Ёлка", " ЕЛ "))
        assertEquals(false, matchesLibraryQuery("Бор", "бок"))
    }

    @Test
    fun statusAndExpansionFilters() {
        val expansion = Game(1, is_expansion = true, status = "wishlist")
        // An expansion matches the first and third expansion filters but not the second.
        assertEquals(listOf(true, false, true), ExpansionFilter.entries.map { expansion.matchesExpansionFilter(it) })
        // The first library filter has no status, so it lets every game through.
        assertEquals(listOf(null, "collection", "wishlist", "preorder"), LibraryFilter.entries.map { it.status })
    }

    @Test
    fun coverActionsMoveStatusesForwardAndOfferPriceOnlyForListedGames() {
        // The boolean flag and the status together decide the actions. With no status, the three
        // "move to" actions are offered.
        assertEquals(listOf(CoverAction.Owned, CoverAction.Preorder, CoverAction.Wishlist), coverActions(null, false))
        // A listed game also gets Delete and EditPrice, and the actions only move forward, so a
        // wishlist game does not get Wishlist again.
        assertEquals(listOf(CoverAction.Owned, CoverAction.Preorder, CoverAction.Delete, CoverAction.EditPrice), coverActions("wishlist", true))
        assertEquals(listOf(CoverAction.Owned, CoverAction.Delete, CoverAction.EditPrice), coverActions("preorder", true))
        assertEquals(listOf(CoverAction.Delete, CoverAction.EditPrice), coverActions("collection", true))
        // "guest" is not a listed status, so with the flag set it gets the same actions as a game
        // with no status.
        assertEquals(listOf(CoverAction.Owned, CoverAction.Preorder, CoverAction.Wishlist), coverActions("guest", true))
        // With the flag unset, the status does not narrow the move actions, but an owned game
        // still gets EditPrice.
        assertEquals(listOf(CoverAction.Owned, CoverAction.Preorder, CoverAction.Wishlist, CoverAction.EditPrice), coverActions("collection", false))
    }

    @Test
    fun winPercentageIgnoresPlaysWithoutResult() {
        assertEquals(0, winPercentage(listOf(play("a", 1, "d"))))
        // Plays without a result are left out. Two wins out of three results is 66.7%, which is
        // reported as 67.
        assertEquals(67, winPercentage(listOf(play("a", 1, "d", true), play("b", 1, "d", true), play("c", 1, "d", false), play("d", 1, "d"))))
    }

    @Test
    fun activityCountsTwelveMonthsAndRanksTopGames() {
        val now = kotlin.time.Clock.System.now()
        val thisMonth = now.toString()
        // This play is 400 days old, outside the twelve-month window.
        val lastYear = Instant.fromEpochSeconds(now.epochSeconds - 400L * 86_400).toString()
        val games = listOf(Game(1, name_ru = "Один"), Game(2, name_ru = "Два"))
        val activity = rememberActivity(games, listOf(play("a", 1, thisMonth), play("b", 2, thisMonth), play("c", 2, lastYear), play("d", 9, thisMonth)))
        assertEquals(12, activity.sparkline.size)
        // The current month counts three plays, including play "d", whose game 9 is not in the
        // list.
        assertEquals(3, activity.sparkline.last())
        assertEquals(3, activity.sparkline.sum())
        // Game 2 ranks first because its old play still counts for the top list.
        assertEquals(listOf(2, 1), activity.top.map { it.gameId })
        assertEquals(listOf(1), activity.recent.map { it.gameId })
    }

    @Test
    fun relativeAndLocalPlayDates() {
        val now = Instant.parse("2026-12-16T12:00:00Z")
        val utc = TimeZone.UTC
        // The reference time is noon UTC. A play 11 hours earlier is the same day, so it reads
        // "today", while one 13 hours earlier crosses midnight and reads "yesterday".
        assertEquals("сегодня", relativePlayDate("2026-12-16T01:00:00Z", now, utc))
        assertEquals("вчера", relativePlayDate("2026-12-15T23:00:00Z", now, utc))
        assertEquals("5 дней назад", relativePlayDate("2026-12-11T10:00:00Z", now, utc))
        // 13 days back counts as one whole week.
        assertEquals("1 неделя назад", relativePlayDate("2026-12-03T10:00:00Z", now, utc))
        assertEquals("2 месяца назад", relativePlayDate("2026-10-01T10:00:00Z", now, utc))
        assertEquals("1 год назад", relativePlayDate("2025-11-01T10:00:00Z", now, utc))
        // A timestamp with a space and no zone is read as UTC. Moscow is UTC+3, so 12:30 becomes
        // 15:30.
        assertEquals("16.12.2026, 15:30", formatLocalPlayDate("2026-12-16 12:30:00", TimeZone.of("Europe/Moscow")))
        // Input that cannot be parsed is returned unchanged.
        assertEquals("not a date", formatLocalPlayDate("not a date", utc))
    }

    @Test
    fun flexibleNumbersAndBadCachedSnapshots() {
        val json = Json { ignoreUnknownKeys = true }
        // A number sent as a numeric string is decoded, while a non-numeric string becomes null
        // instead of failing the whole game.
        assertEquals(4.5, json.decodeFromString<Game>("""{"id":1,"bgg_rating":"4.5","price":"free"}""").bgg_rating)
        assertNull(json.decodeFromString<Game>("""{"id":1,"price":"free"}""").price)
        assertNull(json.decodeFromString<CatalogGame>("""{"id":1,"bgg_weight":"heavy"}""").bgg_weight)
        assertEquals(2.5, json.decodeFromString<CatalogGame>("""{"id":1,"price":2.5}""").price)
        assertNull(decodeLibrarySnapshot(null))
        assertNull(decodeLibrarySnapshot("  "))
        // A missing, blank or truncated cache decodes to null rather than throwing.
        assertNull(decodeLibrarySnapshot("{\"games\":"))
    }
}
