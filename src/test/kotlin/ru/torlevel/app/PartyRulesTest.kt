/*
 * Unit tests for the rules behind parties and the play log: the elapsed-time label, the bounds on
 * recorded duration, finishing a party into UI state, grouping played games by period and sort,
 * and turning a catalog game into a library game. The finishing test runs finishParty against a
 * real PlatformBridge built from a Robolectric activity and a mutable UiState holder, then reads
 * the holder. The other tests compare pure function results with fixed instants.
 */
package ru.torlevel.app

import androidx.activity.ComponentActivity
import androidx.compose.runtime.mutableStateOf
import kotlin.time.Instant
import kotlinx.coroutines.MainScope
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import unnamed.ActiveParty
import unnamed.ApiClient
import unnamed.CatalogGame
import unnamed.Game
import unnamed.PlatformBridge
import unnamed.Play
import unnamed.PlayedGamePeriod
import unnamed.PlayedGameSort
import unnamed.UiState
import unnamed.buildPlayedGameItems
import unnamed.elapsedPartyLabel
import unnamed.finishParty
import unnamed.finishedPartyDurationMinutes
import unnamed.toLibraryGame

/** The rules parties and plays rest on. */
@RunWith(RobolectricTestRunner::class)
class PartyRulesTest {
    @Test
    fun elapsedLabelAndDurationBounds() {
        val start = "2026-12-16T10:00:00Z"
        // A clock reading before the start is shown as 00:00, not as a negative time.
        assertEquals("00:00", elapsedPartyLabel(start, Instant.parse("2026-12-16T09:00:00Z")))
        assertEquals("05:07", elapsedPartyLabel(start, Instant.parse("2026-12-16T10:05:07Z")))
        // Under an hour the label is mm:ss, and from one hour on it gains an hours field.
        assertEquals("2:00:09", elapsedPartyLabel(start, Instant.parse("2026-12-16T12:00:09Z")))
        // The finish is before the start, yet the duration is never less than one minute.
        assertEquals(1, finishedPartyDurationMinutes(start, "2026-12-16T09:00:00Z"))
        // 61 seconds rounds up to 2 minutes.
        assertEquals(2, finishedPartyDurationMinutes(start, "2026-12-16T10:01:01Z"))
        // Three days is capped at 1440 minutes, which is one day.
        assertEquals(1_440, finishedPartyDurationMinutes(start, "2026-12-19T10:00:00Z"))
    }

    @Test
    fun finishingAStaleOrRepeatedPartyRecordsNothing() {
        val bridge = PlatformBridge(Robolectric.buildActivity(ComponentActivity::class.java).setup().get())
        val party = ActiveParty(7, "2026-12-16T10:00:00Z")
        val holder = mutableStateOf(UiState(guest = true, activeParty = party))
        val game = Game(7, name_ru = "Игра")
        fun finish(p: ActiveParty) = finishParty(bridge, MainScope(), holder, ApiClient(), game, p, "2026-12-16T10:30:00Z", true)
        // This party has a different start from the active one, so finishing it is ignored and the
        // active party stays.
        finish(ActiveParty(7, "2026-12-16T09:00:00Z"))
        assertEquals(party, holder.value.activeParty)
        finish(party)
        // The second finish of the same party must not add another play.
        finish(party)
        assertNull(holder.value.activeParty)
        assertEquals(listOf(30), holder.value.plays.map { it.durationMinutes })
        // The finished game is added to the library.
        assertEquals(listOf(7), holder.value.games.map { it.id })
    }

    @Test
    fun playedGamesByPeriodAndSort() {
        val now = Instant.parse("2026-12-16T12:00:00Z")
        val games = listOf(Game(1, name_ru = "Один"), Game(2, name_ru = "Два"))
        val plays = listOf(
            Play("a", 1, "2026-12-10T10:00:00Z", 10, true),
            Play("b", 2, "2026-12-15T10:00:00Z", 10, true),
            Play("c", 1, "2026-03-01T10:00:00Z", 10, true),
            Play("d", 1, "2024-01-01T10:00:00Z", 10, true),
            Play("e", 3, "2026-12-15T10:00:00Z", 10, true),
        )
        fun ids(period: PlayedGamePeriod, sort: PlayedGameSort) = buildPlayedGameItems(games, plays, now, period, sort).map { it.gameId to it.playCount }
        // Game 3 has no Game entry, so its play is left out.
        assertEquals(listOf(1 to 3, 2 to 1), ids(PlayedGamePeriod.All, PlayedGameSort.Count))
        // The oldest play falls outside 365 days, but the March play is inside.
        assertEquals(listOf(1 to 2, 2 to 1), ids(PlayedGamePeriod.Days365, PlayedGameSort.Count))
        // Game 2's play was one day ago and game 1's was six days ago, so game 2 comes first by
        // recency.
        assertEquals(listOf(2 to 1, 1 to 1), ids(PlayedGamePeriod.Days30, PlayedGameSort.Recent))
        // Both games have one play in the period, so the order of the tie is not checked.
        assertEquals(listOf(1 to 1, 2 to 1), ids(PlayedGamePeriod.Days30, PlayedGameSort.Count).sortedBy { it.first })
    }

    @Test
    fun catalogGameBecomesALibraryGame() {
        val game = CatalogGame(5, name_en = null, name_ru = "Пять", bgg_weight = 2.5, url = "u").toLibraryGame("wishlist")
        // A null name_en becomes an empty string, and the given status is set on the game.
        assertEquals(Game(5, name_en = "", name_ru = "Пять", status = "wishlist", bgg_weight = 2.5, url = "u"), game)
    }
}
