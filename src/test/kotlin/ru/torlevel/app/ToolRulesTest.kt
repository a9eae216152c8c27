/*
 * Unit tests, run without Robolectric, for the pure rules behind the tools: building round-robin
 * and elimination tournaments, recording results, ranking players, match states, the timer's text
 * and decoding stored counters. Each recordResult returns a tournament, and the test keeps it in t
 * to pass to the next call.
 */
package ru.torlevel.app

import kotlin.random.Random
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import unnamed.TournamentEngine
import unnamed.TournamentFormat
import unnamed.TournamentMatch
import unnamed.decodeCounters
import unnamed.formatTimerMillis

/** The rules the tools rest on: the tournament engine, the timer's format, stored counters. */
class ToolRulesTest {
    /**
     * The fixed seed and clock make the draw and timestamps repeatable, and the padded name checks
     * that names are trimmed.
     */
    private fun create(format: TournamentFormat, vararg names: String) =
        TournamentEngine.create(1, " Кубок ", format, names.toList(), Random(7), nowMillis = 1_000)

    @Test
    fun roundRobinMeetsEveryPairOnceWithByesForOddCounts() {
        // Four players give three rounds and six distinct pairs, which is 4·3/2, so every pair
        // meets once.
        val four = create(TournamentFormat.RoundRobin, "A", "B", "C", "D")
        assertEquals(listOf(1, 2, 3), four.roundNumbers)
        assertEquals(6, four.matches.map { setOf(it.homePlayerId, it.awayPlayerId) }.toSet().size)
        // The blank name is dropped, leaving three players: three matches, and in each of the
        // three rounds one player sits out.
        val three = create(TournamentFormat.RoundRobin, "A", " ", "B", "C")
        assertEquals("Кубок", three.name)
        assertEquals(3, three.matches.size)
        assertEquals(listOf(1, 1, 1), three.roundNumbers.map { three.byesInRound(it).size })
        // Only one real name remains once the blank is dropped, and that is rejected.
        assertThrows(IllegalArgumentException::class.java) { create(TournamentFormat.RoundRobin, "A", "  ") }
    }

    @Test
    fun eliminationBracketHasByesAndAThirdPlaceMatch() {
        // Five players in a first round of four matches leave three byes and one real match; the
        // two-player case below has just the final and no third-place match.
        val five = create(TournamentFormat.Elimination, "A", "B", "C", "D", "E")
        val firstRound = five.matchesInRound(1)
        assertEquals(4, firstRound.size)
        assertEquals(3, firstRound.count { it.isBye })
        assertEquals(1, firstRound.count { it.isReady })
        assertEquals(listOf(1, 2, 3), five.roundNumbers)
        assertTrue(five.thirdPlaceMatch != null)
        assertEquals(5, five.totalPlayableCount)
        val two = create(TournamentFormat.Elimination, "A", "B")
        assertEquals(null, two.thirdPlaceMatch)
        assertEquals(1, two.matches.size)
    }

    @Test
    fun eliminationResultsAdvanceWinnersAndCrownTheChampion() {
        var t = create(TournamentFormat.Elimination, "A", "B", "C", "D")
        val semis = t.matchesInRound(1)
        // An elimination draw without advancingPlayerId is rejected; the 2-2 draw below passes
        // because it names who goes on.
        assertThrows(IllegalArgumentException::class.java) { TournamentEngine.recordResult(t, semis[0].id, 1, 1, nowMillis = 2_000) }
        t = TournamentEngine.recordResult(t, semis[0].id, 2, 2, advancingPlayerId = semis[0].awayPlayerId, nowMillis = 2_000)
        t = TournamentEngine.recordResult(t, semis[1].id, 3, 0, nowMillis = 3_000)
        // Rewriting a semifinal is rejected here, yet further down the final's result is replaced,
        // and that changes the champion.
        assertThrows(IllegalArgumentException::class.java) { TournamentEngine.recordResult(t, semis[0].id, 0, 1, nowMillis = 4_000) }
        val final = t.championshipFinal!!
        // Semifinal winners fill the final in bracket order, with the first semifinal's winner at
        // home, and the losers meet for third place.
        assertEquals(listOf(semis[0].awayPlayerId, semis[1].homePlayerId), listOf(final.homePlayerId, final.awayPlayerId))
        assertEquals(setOf(semis[0].homePlayerId, semis[1].awayPlayerId), setOf(t.thirdPlaceMatch!!.homePlayerId, t.thirdPlaceMatch!!.awayPlayerId))
        t = TournamentEngine.recordResult(t, final.id, 0, 5, nowMillis = 5_000)
        assertEquals(semis[1].homePlayerId, t.championId)
        t = TournamentEngine.recordResult(t, t.championshipFinal!!.id, 5, 0, nowMillis = 6_000)
        assertEquals(semis[0].awayPlayerId, t.championId)
    }

    @Test
    fun roundRobinStandingsRankByPointsThenPosition() {
        var t = create(TournamentFormat.RoundRobin, "A", "B", "C")
        val matches = t.matches
        // The 1-1 draw counts a draw for both players, which is why draws sum to 2, and in round
        // robin it leaves winnerId null instead of being rejected.
        t = TournamentEngine.recordResult(t, matches[0].id, 1, 1, nowMillis = 2_000)
        t = TournamentEngine.recordResult(t, matches[1].id, 2, 0, nowMillis = 3_000)
        val standings = TournamentEngine.standings(t)
        assertEquals(standings.map { it.points }, standings.map { it.points }.sortedDescending())
        assertEquals(1, standings.first().place)
        assertEquals(2, standings.sumOf { it.draws })
        assertEquals(null, t.matches[0].winnerId)
    }

    @Test
    fun matchStatesByeAndReady() {
        // A bye is a match with one player, whether or not a winner is set. A match still waiting
        // on two earlier matches is not ready, and neither is one that already has scores.
        assertTrue(TournamentMatch(1, 1, 0, homePlayerId = 1, winnerId = 1).isBye)
        assertTrue(TournamentMatch(2, 2, 0, homePlayerId = 1, homeSourceMatchId = 1).isBye)
        assertFalse(TournamentMatch(3, 2, 0, homeSourceMatchId = 1, awaySourceMatchId = 2).isReady)
        assertTrue(TournamentMatch(4, 1, 0, homePlayerId = 1, awayPlayerId = 2).isReady)
        assertFalse(TournamentMatch(5, 1, 0, homePlayerId = 1, awayPlayerId = 2, homeScore = 1, awayScore = 0).isReady)
    }

    @Test
    fun timerFormatAndStoredCounters() {
        // Time prints as minutes, seconds and milliseconds: 65 432 ms is 1 min 5.432 s. Negatives
        // show as zero, and minutes don't roll into hours, so 3 660 000 ms prints as 61:00.000.
        assertEquals("01:05.432", formatTimerMillis(65_432))
        assertEquals("00:00.000", formatTimerMillis(-5))
        assertEquals("61:00.000", formatTimerMillis(3_660_000))
        // A stored counter without initialValue decodes with 0 there, despite its value of 5, and
        // malformed JSON gives null rather than an exception.
        assertEquals(0, decodeCounters("""[{"id":3,"name":"Жизни","value":5}]""")!!.single().initialValue)
        assertEquals(null, decodeCounters("[{"))
    }
}
