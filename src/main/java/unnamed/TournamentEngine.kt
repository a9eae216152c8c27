/*
 * Builds and updates tournaments. create cleans the player names and schedules either a
 * round-robin or a single-elimination bracket. recordResult checks a score and stores it; in
 * elimination it also moves the winner into the next match and a semifinal loser into the
 * third-place match. normalizeElimination rebuilds the later rounds from earlier winners and adds
 * a missing third-place match. standings turns completed matches into 3-1-0 points. Bracket
 * matches are linked forward either by homeSourceMatchId/awaySourceMatchId or, when both are
 * missing, by position: position p feeds position p / 2 in the next round. Final-round position 1
 * is the third-place match.
 */
package unnamed

import kotlin.random.Random
import kotlin.time.Clock

object TournamentEngine {
    fun create(
        id: Int,
        name: String,
        format: TournamentFormat,
        playerNames: List<String>,
        random: Random = Random.Default,
        nowMillis: Long = Clock.System.now().toEpochMilliseconds(),
    ): Tournament {
        // Blank names are dropped before the count check, so [" A ", "", "B"] yields exactly two
        // players, "A" and "B".
        val names = playerNames.map(String::trim).filter(String::isNotEmpty)
        require(names.size >= 2) { "Добавьте хотя бы двух игроков" }
        require(name.isNotBlank()) { "Введите название турнира" }
        // Ids start at 1 and positions at 0, both in the order of the cleaned input; position
        // later orders the rotation and breaks ties in standings.
        val players = names.mapIndexed { index, playerName ->
            TournamentPlayer(index + 1, playerName, index)
        }
        val matches = when (format) {
            TournamentFormat.RoundRobin -> roundRobinSchedule(players)
            TournamentFormat.Elimination -> eliminationSchedule(players, random)
        }
        return Tournament(id, name.trim(), format, players, matches, nowMillis)
    }

    /**
     * Uses the circle method. Index 0 stays fixed, and each round pairs index i with lastIndex -
     * i. For A,B,C,D: round 1 is A-D and B-C; the rotation becomes A,D,B,C, giving A-C and D-B;
     * then A,C,D,B gives A-B and C-D. Every pair meets once. Match ids run from 1 across the whole
     * schedule, and positions restart at 0 each round.
     */
    fun roundRobinSchedule(players: List<TournamentPlayer>): List<TournamentMatch> {
        validatePlayers(players)
        val rotation = players.sortedBy { it.position }.toMutableList<TournamentPlayer?>()
        // A null slot acts as a rest: with 3 players there are 4 slots and 3 rounds, and in each
        // round the player paired with null gets no match.
        if (rotation.size % 2 != 0) rotation += null
        val matches = mutableListOf<TournamentMatch>()
        var nextId = 1
        repeat(rotation.size - 1) { roundIndex ->
            var position = 0
            // position increases only when a real match is added, so positions within a round stay
            // consecutive even with a rest slot.
            for (index in 0 until rotation.size / 2) {
                val home = rotation[index]
                val away = rotation[rotation.lastIndex - index]
                if (home != null && away != null) {
                    matches += TournamentMatch(
                        id = nextId++,
                        roundNumber = roundIndex + 1,
                        position = position++,
                        homePlayerId = home.id,
                        awayPlayerId = away.id,
                    )
                }
            }
            // Фиксируем первого участника и вращаем остальных по таблице Бергера.
            rotation.add(1, rotation.removeAt(rotation.lastIndex))
        }
        return matches
    }

    fun eliminationSchedule(
        players: List<TournamentPlayer>,
        random: Random = Random.Default,
    ): List<TournamentMatch> {
        validatePlayers(players)
        // Smallest power of two that is at least the player count, starting at 2: 5 players give 8
        // slots and 4 first-round matches.
        val firstRoundSlots = generateSequence(2) { it * 2 }.first { it >= players.size }
        val firstRoundMatches = firstRoundSlots / 2
        // Real first-round matches use two players each, and every remaining player gets a bye.
        // For 5 players this is 5 - 4 = 1 real match plus 3 byes, still 4 matches in total.
        val pairedMatches = players.size - firstRoundMatches
        // Sorting by position before shuffling means the draw depends only on positions and the
        // Random given, not on list order.
        val randomizedPlayers = players.sortedBy { it.position }.shuffled(random)
        var nextId = 1
        var playerIndex = 0
        val firstRound = mutableListOf<TournamentMatch>()

        repeat(pairedMatches) {
            firstRound += TournamentMatch(
                id = nextId++,
                roundNumber = 1,
                position = firstRound.size,
                homePlayerId = randomizedPlayers[playerIndex++].id,
                awayPlayerId = randomizedPlayers[playerIndex++].id,
            )
        }
        // A bye match has no away player and its winnerId is set at once, so the player is already
        // known to advance.
        while (playerIndex < randomizedPlayers.size) {
            val byePlayer = randomizedPlayers[playerIndex++]
            firstRound += TournamentMatch(
                id = nextId++,
                roundNumber = 1,
                position = firstRound.size,
                homePlayerId = byePlayer.id,
                winnerId = byePlayer.id,
            )
        }

        // Перемешиваем матчи первого раунда, чтобы свободные проходы оказались в случайных местах сетки.
        val shuffledBracketSlots = firstRound.shuffled(random)
            .mapIndexed { index, match -> match.copy(position = index) }
        // The first round becomes the first entries of the result; each later round is appended
        // after the one it feeds from.
        val matches = shuffledBracketSlots.toMutableList()
        var currentRound = shuffledBracketSlots
        var roundNumber = 2

        // The first round size is a power of two, so chunked(2) always yields full pairs.
        // Positions 2k and 2k+1 feed position k, and any winner already known from a bye is copied
        // straight into its slot. With 5 players the rounds have 4, 2 and 1 matches.
        while (currentRound.size > 1) {
            val nextRound = currentRound.chunked(2).mapIndexed { index, pair ->
                TournamentMatch(
                    id = nextId++,
                    roundNumber = roundNumber,
                    position = index,
                    homePlayerId = pair[0].winnerId,
                    awayPlayerId = pair[1].winnerId,
                    homeSourceMatchId = pair[0].id,
                    awaySourceMatchId = pair[1].id,
                )
            }
            matches += nextRound
            currentRound = nextRound
            roundNumber++
        }

        // A bracket with 4 or more players gets an empty third-place match. It sits in the final
        // round at position 1, beside the final at position 0, has no source links, and takes the
        // next unused id.
        if (players.size >= 4) {
            val finalRound = roundNumber - 1
            matches += TournamentMatch(
                id = nextId,
                roundNumber = finalRound,
                position = 1,
            )
        }
        return matches
    }

    fun normalizeElimination(tournament: Tournament): Tournament {
        // Round-robin tournaments are returned unchanged.
        if (tournament.format != TournamentFormat.Elimination) return tournament
        val fixedMatches = recalculateElimination(tournament.matches).toMutableList()
        val fixedTournament = tournament.copy(matches = fixedMatches)
        // The third-place match is added only when it is absent and there are at least 4 players.
        if (fixedTournament.players.size >= 4 && fixedTournament.thirdPlaceMatch == null) {
            val finalRound = fixedTournament.roundNumbers.last()
            val lastId = fixedMatches.maxOfOrNull { it.id } ?: 0
            val placeholder = TournamentMatch(
                id = lastId + 1,
                roundNumber = finalRound,
                position = 1,
            )
            // Only completed matches in the round before the final supply losers. An even-position
            // semifinal fills the home slot and an odd one fills the away slot, the same rule
            // recordResult uses; an unplayed semifinal leaves its slot null.
            val withTeams = fixedMatches.filter { it.roundNumber == finalRound - 1 && it.isCompleted }
                .fold(placeholder) { match, semifinal ->
                    val loserId = if (semifinal.winnerId == semifinal.homePlayerId) {
                        semifinal.awayPlayerId
                    } else {
                        semifinal.homePlayerId
                    }
                    if (semifinal.position % 2 == 0) {
                        match.copy(homePlayerId = loserId)
                    } else {
                        match.copy(awayPlayerId = loserId)
                    }
                }
            fixedMatches += withTeams
            return tournament.copy(matches = fixedMatches)
        }
        return fixedTournament
    }

    fun recordResult(
        tournament: Tournament,
        matchId: Int,
        homeScore: Int,
        awayScore: Int,
        advancingPlayerId: Int? = null,
        nowMillis: Long = Clock.System.now().toEpochMilliseconds(),
    ): Tournament {
        require(homeScore >= 0 && awayScore >= 0) { "Счёт не может быть отрицательным" }
        val mutableMatches = tournament.matches.toMutableList()
        val matchIndex = mutableMatches.indexOfFirst { it.id == matchId }
        require(matchIndex >= 0) { "Матч не найден" }
        val match = mutableMatches[matchIndex]
        // The match must have both players set.
        require(!match.isBye && match.homePlayerId != null && match.awayPlayerId != null) {
            "Участники матча ещё не определены"
        }
        val latestResult = tournament.latestResult
        // A completed match may be edited only while it is the tournament's latestResult, so
        // results are corrected in reverse order of entry.
        require(!match.isCompleted || latestResult?.id == match.id) {
            "Можно изменить только последний введённый результат"
        }
        // In elimination, an unplayed match that already has a winner, such as a bye or an
        // automatic advance, cannot take a score.
        require(
            match.isCompleted ||
            tournament.format != TournamentFormat.Elimination ||
            match.winnerId == null,
        ) {
            "Этот матч уже определён свободным проходом"
        }
        // The higher score wins. A round-robin draw has no winner. An elimination draw needs
        // advancingPlayerId to be one of the two players: 2-2 with the away id advances the away
        // player, and any other value throws.
        val winnerId = when {
            homeScore > awayScore -> match.homePlayerId
            awayScore > homeScore -> match.awayPlayerId
            tournament.format == TournamentFormat.RoundRobin -> null
            advancingPlayerId == match.homePlayerId || advancingPlayerId == match.awayPlayerId ->
                advancingPlayerId
            else -> throw IllegalArgumentException(
                "При ничьей выберите, кто проходит дальше",
            )
        }
        // When elimination scores differ, a supplied advancingPlayerId must match the player with
        // the higher score.
        require(
            tournament.format != TournamentFormat.Elimination ||
            homeScore == awayScore ||
            advancingPlayerId == null ||
            advancingPlayerId == winnerId,
        ) {
            "Прошедший не совпадает с большим счётом"
        }
        // An edit keeps its first entry time. A new entry uses now, but never a time at or before
        // the latest result: latest 1000 and now 990 gives 1001. Entry times therefore strictly
        // increase.
        val enteredAt = when {
            match.isCompleted -> match.resultEnteredAtEpochMillis ?: nowMillis
            latestResult == null -> nowMillis
            nowMillis > latestResult.resultEnteredAtEpochMillis!! -> nowMillis
            else -> latestResult.resultEnteredAtEpochMillis + 1
        }

        mutableMatches[matchIndex] = match.copy(
            homeScore = homeScore,
            awayScore = awayScore,
            winnerId = if (tournament.format == TournamentFormat.Elimination) winnerId else null,
            resultEnteredAtEpochMillis = enteredAt,
            resultUpdatedAtEpochMillis = nowMillis,
        )

        if (tournament.format == TournamentFormat.Elimination) {
            // The next match is found by its home source link, then its away source link, and only
            // then by round + 1 and position / 2, for brackets without links.
            val nextMatchIndex = mutableMatches.indexOfFirst { it.homeSourceMatchId == match.id }
                .takeIf { it >= 0 }
                ?: mutableMatches.indexOfFirst { it.awaySourceMatchId == match.id }.takeIf { it >= 0 }
                ?: mutableMatches.indexOfFirst {
                    it.roundNumber == match.roundNumber + 1 &&
                    it.position == match.position / 2
                }
            // The home slot is used when a match names this one as its home source. With no away
            // link either, an even position goes home and an odd one goes away.
            val fillsHomeSlot = mutableMatches.any { it.homeSourceMatchId == match.id } ||
                (mutableMatches.none { it.awaySourceMatchId == match.id } && match.position % 2 == 0)
            if (nextMatchIndex >= 0) {
                val nextMatch = mutableMatches[nextMatchIndex]
                // If the next match is already completed, the call fails unless that match's
                // winner is this same player.
                if (nextMatch.isCompleted) {
                    require(nextMatch.winnerId == winnerId) {
                        "Следующий матч уже сыгран, замена участника невозможна"
                    }
                }
                if (nextMatch.winnerId != winnerId) {
                    val updated = if (fillsHomeSlot) {
                        nextMatch.copy(homePlayerId = winnerId)
                    } else {
                        nextMatch.copy(awayPlayerId = winnerId)
                    }
                    // A next match with exactly one source link has no second opponent, so its
                    // winnerId is set to the player present.
                    mutableMatches[nextMatchIndex] =
                        if ((updated.homeSourceMatchId == null) !=
                            (updated.awaySourceMatchId == null)
                        ) {
                            updated.copy(winnerId = updated.homePlayerId ?: updated.awayPlayerId)
                        } else {
                            updated
                        }
                }
            }

            // A match in the round before the final is a semifinal in brackets of 4 or more
            // players, and its loser goes to the third-place match.
            if (tournament.players.size >= 4 &&
                match.roundNumber + 1 == tournament.roundNumbers.last()
            ) {
                val finalRound = tournament.roundNumbers.last()
                val finalIndex = mutableMatches.indexOfFirst {
                    it.roundNumber == finalRound &&
                    it.position == 1
                }
                if (finalIndex >= 0) {
                    val finalMatch = mutableMatches[finalIndex]
                    // The loser is the side that is not winnerId, so after a drawn score this
                    // follows advancingPlayerId.
                    val loserId = if (winnerId == match.homePlayerId) {
                        match.awayPlayerId!!
                    } else {
                        match.homePlayerId!!
                    }
                    mutableMatches[finalIndex] = if (match.position % 2 == 0) {
                        finalMatch.copy(homePlayerId = loserId)
                    } else {
                        finalMatch.copy(awayPlayerId = loserId)
                    }
                }
            }
        }
        return tournament.copy(matches = mutableMatches)
    }

    fun standings(tournament: Tournament): List<TournamentStanding> {
        val rows = tournament.players.associate { it.id to MutableStanding(it) }
        // Only completed matches whose two players are in the roster and whose two scores are set
        // are counted. Elimination draws count as draws even though one player advanced.
        tournament.matches.filter { it.isCompleted }.forEach { match ->
            val home = rows[match.homePlayerId] ?: return@forEach
            val away = rows[match.awayPlayerId] ?: return@forEach
            val homeScore = match.homeScore ?: return@forEach
            val awayScore = match.awayScore ?: return@forEach
            home.played++
            away.played++
            when {
                homeScore > awayScore -> {
                    home.wins++
                    away.losses++
                }
                awayScore > homeScore -> {
                    away.wins++
                    home.losses++
                }
                else -> {
                    home.draws++
                    away.draws++
                }
            }
        }
        // Points descending, then entry position; position only orders rows, it does not split a
        // shared place.
        val sorted = rows.values.sortedWith(
            compareByDescending<MutableStanding> { it.points }
                .thenBy { it.player.position },
        )
        var currentRank = 0
        var previousPoints: Int? = null
        // Equal points share a place and the next place is skipped: points 9, 6, 6, 3 give places
        // 1, 2, 2, 4.
        return sorted.mapIndexed { index, row ->
            if (previousPoints == null || row.points != previousPoints) {
                previousPoints = row.points
                currentRank = index + 1
            }
            TournamentStanding(
                player = row.player,
                place = currentRank,
                played = row.played,
                wins = row.wins,
                draws = row.draws,
                losses = row.losses,
            )
        }
    }

    /**
     * Checks the count and unique ids only; positions are not checked.
     */
    private fun validatePlayers(players: List<TournamentPlayer>) {
        require(players.size >= 2) { "Добавьте хотя бы двух игроков" }
        require(players.map { it.id }.distinct().size == players.size) {
            "Идентификаторы игроков должны быть уникальны"
        }
    }

    private fun recalculateElimination(source: List<TournamentMatch>): List<TournamentMatch> {
        val matches = source.toMutableList()
        // An empty list returns empty. A single round leaves 2..1 empty, so nothing changes.
        val rounds = matches.maxOfOrNull { it.roundNumber } ?: return emptyList()
        // Rounds run in increasing order, so each round reads winners that were already
        // recalculated.
        for (round in 2..rounds) {
            val roundPositions = matches.filter { it.roundNumber == round }.map { it.position }.sorted()
            for (position in roundPositions) {
                // Skips the third-place match, which has no sources and is filled separately.
                if (position == 1 && round == rounds) continue
                val matchIndex = matches.indexOfFirst { it.roundNumber == round && it.position == position }
                if (matchIndex < 0) continue
                val current = matches[matchIndex]
                val hasExplicitSource = current.homeSourceMatchId != null || current.awaySourceMatchId != null
                // Players come from the winners of the source matches. Without links they come
                // from positions 2p and 2p+1 of the previous round, and a match with one link
                // keeps the other side null.
                val homeId = when {
                    current.homeSourceMatchId != null ->
                        matches.firstOrNull { it.id == current.homeSourceMatchId }?.winnerId
                    !hasExplicitSource ->
                        matches.firstOrNull {
                            it.roundNumber == round - 1 && it.position == position * 2
                        }?.winnerId
                    else -> null
                }
                val awayId = when {
                    current.awaySourceMatchId != null ->
                        matches.firstOrNull { it.id == current.awaySourceMatchId }?.winnerId
                    !hasExplicitSource ->
                        matches.firstOrNull {
                            it.roundNumber == round - 1 &&
                                it.position == position * 2 + 1
                        }?.winnerId
                    else -> null
                }
                // A stored result is kept only when both derived players equal the current ones
                // and the match does not have exactly one link; otherwise scores, winner and
                // timestamps are cleared.
                val teamsMatch = current.homePlayerId == homeId && current.awayPlayerId == awayId
                val missingSingleSource =
                    hasExplicitSource &&
                        (current.homeSourceMatchId == null) != (current.awaySourceMatchId == null)
                val preserveResult = teamsMatch && !missingSingleSource
                matches[matchIndex] = current.copy(
                    homePlayerId = homeId,
                    awayPlayerId = awayId,
                    homeScore = current.homeScore.takeIf { preserveResult },
                    awayScore = current.awayScore.takeIf { preserveResult },
                    winnerId = when {
                        // A match with one link advances its only player automatically, matching
                        // what recordResult does.
                        missingSingleSource -> homeId ?: awayId
                        teamsMatch -> current.winnerId
                        else -> null
                    },
                    resultEnteredAtEpochMillis =
                        current.resultEnteredAtEpochMillis.takeIf { preserveResult },
                    resultUpdatedAtEpochMillis =
                        current.resultUpdatedAtEpochMillis.takeIf { preserveResult },
                )
            }
        }
        return matches
    }

    /**
     * Counters live in the body, so they are outside the data-class equality; standings increments
     * them for each counted match.
     */
    private data class MutableStanding(val player: TournamentPlayer) {
        var played = 0
        var wins = 0
        var draws = 0
        var losses = 0
        /**
         * A win is worth 3 points and a draw 1: 2 wins and 1 draw give 7.
         */
        val points: Int get() = wins * 3 + draws
    }
}
