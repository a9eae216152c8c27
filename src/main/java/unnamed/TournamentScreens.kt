/*
 * Keeps a device-local list of tournaments and drives their screens. TournamentsScreen reads the
 * list through PlatformBridge, normalizes and sorts it, and then shows one of three screens: the
 * create screen, the details screen or the list. The choice depends on two pieces of remembered
 * state: a create flag and a selected id. New tournaments come from TournamentEngine.create and
 * edited results come from TournamentEngine.recordResult. After either change the whole list is
 * written back with platform.saveTournaments. The create screen and the details screen keep their
 * inputs in MutableState holders and pass those holders into small helpers, so clicks read the
 * values current at that moment.
 */
package unnamed

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import designsystem.components.AppScreenLazyColumn
import designsystem.foundation.AppPalette
import designsystem.foundation.Insets
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Add
import designsystem.components.AppButton
import designsystem.components.AppCard
import designsystem.components.AppEmptyState
import designsystem.components.AppIconButton
import designsystem.components.AppTopBar
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.ui.Alignment
import androidx.compose.ui.text.style.TextOverflow
import designsystem.components.AppBadge
import kotlin.ranges.coerceIn
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.rememberScrollState
import designsystem.components.AppButtonVariant
import designsystem.components.AppChoiceChip
import designsystem.components.AppTextField
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.outlined.EmojiEvents
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.material3.Icon
import androidx.compose.runtime.MutableIntState
import designsystem.components.AppWarmCard
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.foundation.clickable
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.RadioButton
import androidx.compose.material3.TextButton
import designsystem.foundation.Radii

@Composable
fun TournamentsScreen(onBack: () -> Unit, platform: PlatformBridge) {
    // Loaded once, because remember has no key. A null read becomes an empty list. Every loaded
    // tournament passes through TournamentEngine.normalizeElimination and is then sorted newest
    // first by createdAtEpochMillis. Every later update re-sorts the same way, so the list order
    // holds.
    var tournaments by remember { mutableStateOf(platform.readTournaments().orEmpty().map { TournamentEngine.normalizeElimination(it) }.sortedByDescending { it.createdAtEpochMillis }) }
    // Starts one past the largest loaded id. For example, ids 3 and 7 give 8, and an empty list
    // gives 1. It is incremented after each create, so tournaments created in this session get
    // increasing ids.
    var nextId by remember { mutableIntStateOf((tournaments.maxOfOrNull { it.id } ?: 0) + 1) }
    var showCreate by remember { mutableStateOf(false) }
    var selectedId by remember { mutableStateOf<Int?>(null) }
    // Looked up again on every recomposition. If selectedId is null or matches no tournament,
    // selected is null and the list screen is shown.
    val selected = tournaments.firstOrNull { it.id == selectedId }

    // The create screen wins over the details screen, which wins over the list.
    if (showCreate) {
        // On create the new tournament is inserted, the list is re-sorted and saved, nextId is
        // advanced, and the create screen closes. The new tournament then opens in details,
        // because selectedId is set to its id.
        TournamentCreateScreen(
            onBack = { showCreate = false },
            onCreate = { name, format, players ->
                val tournament = TournamentEngine.create(nextId, name, format, players)
                tournaments = (tournaments + tournament).sortedByDescending { it.createdAtEpochMillis }
                platform.saveTournaments(tournaments)
                nextId += 1
                showCreate = false
                selectedId = tournament.id
            }
        )
    } else if (selected != null) {
        // Each change replaces the tournament with the same id, re-sorts the list and saves all of
        // it. The details screen then gets the updated instance through selected on the next
        // recomposition.
        TournamentDetailsScreen(
            tournament = selected,
            onBack = { selectedId = null },
            onTournamentChange = { updated ->
                tournaments = tournaments.map { if (it.id == updated.id) updated else it }.sortedByDescending { it.createdAtEpochMillis }
                platform.saveTournaments(tournaments)
            }
        )
    } else {
        TournamentListScreen(
            tournaments = tournaments,
            onBack = onBack,
            onCreate = { showCreate = true },
            onOpen = { selectedId = it }
        )
    }
}

@Composable
fun TournamentListScreen(tournaments: List<Tournament>, onBack: () -> Unit, onCreate: () -> Unit, onOpen: (Int) -> Unit) {
    AppScreenLazyColumn(Modifier.fillMaxSize().background(AppPalette.background), Insets.md) {
        // Turns the id-based onOpen into the Tournament-based callback that the list body expects.
        tournamentListItems(tournaments, onBack, onCreate, { onOpen(it.id) })
    }
}

// Lazy list body of the tournament list screen: top bar, then either the empty state
// or one card per tournament followed by a "new tournament" button.
private fun LazyListScope.tournamentListItems(
    list: List<Tournament>,
    onBack: () -> Unit,
    onCreate: () -> Unit,
    onOpen: (Tournament) -> Unit,
) {
    item {
        AppTopBar(
            "Турнирная таблица",
            navigation = {
                AppIconButton(Icons.AutoMirrored.Filled.ArrowBack, "Назад", onBack)
            },
        )
    }
    // The empty state has its own create action, so the separate "new tournament" button below
    // appears only when there is at least one card.
    if (list.isEmpty()) {
        item {
            AppEmptyState(
                "Здесь будут ваши турниры",
                "Соберите игроков за столом: круговая таблица или сетка на вылет сохранится на этом устройстве.",
                "Создать турнир",
                onCreate,
            )
        }
    } else {
        // Keying by id keeps each card's identity, and the session remembered inside it, when
        // re-sorting moves the card.
        items(list, key = { it.id }) { tournament ->
            TournamentListCard(tournament, { onOpen(tournament) })
        }
        item {
            AppButton(
                "Новый турнир",
                onCreate,
                Modifier.fillMaxWidth(),
                icon = Icons.Default.Add,
            )
        }
    }
}

// Card in the tournament list: title, format line, status badge, progress bar and a summary line.
@Composable
internal fun TournamentListCard(
    tournament: Tournament,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // Rebuilt whenever the tournament value changes. The session's state is computed once from
    // championId at creation.
    val session = remember(tournament) { tournamentSessionFactory.create(tournament) }
    // Guards against a zero total. For example, 3 played of 6 playable gives 0.5.
    val progress = if (tournament.totalPlayableCount == 0) {
        0f
    } else {
        tournament.playedCount.toFloat() / tournament.totalPlayableCount.toFloat()
    }
    // Non-null only when the session reports Completed, which happens only when championId
    // resolves to a player.
    val champion = (session.state.value as? TournamentSessionState.Completed)?.champion
    AppCard(modifier.fillMaxWidth(), onClick) {
        Column(
            modifier = Modifier.fillMaxWidth(),
            verticalArrangement = Arrangement.spacedBy(Insets.xs),
        ) {
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(Insets.sm),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Column(
                    modifier = Modifier.weight(1f),
                    verticalArrangement = Arrangement.Top,
                ) {
            Text(tournament.name, style = MaterialTheme.typography.titleMedium, overflow = TextOverflow.Ellipsis, maxLines = 2)
            Text("${tournament.format.label} · ${tournament.players.size} игроков", style = MaterialTheme.typography.bodySmall)
                }
                // Shows a count such as "3/6" while there is no champion, and the accented
                // finished label once there is one.
                AppBadge(text = if (champion == null) "${tournament.playedCount}/${tournament.totalPlayableCount}" else "Завершён", accent = champion != null)
            }
            // Clamped to 0..1 so that a played count above the total cannot push the bar past
            // full.
            LinearProgressIndicator(progress = { progress.coerceIn(0f, 1f) }, modifier = Modifier.fillMaxWidth(), color = AppPalette.accent, trackColor = AppPalette.elevated)
            Text(
                if (champion == null) {
                    "Сыграно ${tournament.playedCount} из ${tournament.totalPlayableCount}"
                } else {
                    "Победитель: ${champion.name}"
                },
                style = MaterialTheme.typography.bodySmall,
            )
        }
    }
}

@Composable
fun TournamentCreateScreen(onBack: () -> Unit, onCreate: (String, TournamentFormat, List<String>) -> Unit) {
    // Each input keeps its MutableState holder as well as a delegated var. The holders are passed
    // to teamEntry and createTournamentButton, which read or write them directly.
    val nameState = remember { mutableStateOf("") }
    var name by nameState
    val formatState = remember { mutableStateOf(TournamentFormat.RoundRobin) }
    var format by formatState
    // Starts with two empty player slots, which is the minimum needed to enable creation.
    val teamsState = remember { mutableStateOf(listOf("", "")) }
    var teams by teamsState
    // Counts only non-blank entries. The list handed to onCreate is the raw one, with blank slots
    // included.
    val filled = teams.count { it.isNotBlank() }
    // A tournament needs a name and at least two non-blank players.
    val canCreate = name.isNotBlank() && filled >= 2
    AppScreenLazyColumn(Modifier.fillMaxSize().background(AppPalette.background), Insets.md) {
        item { AppTopBar(title = "Новый турнир", navigation = { AppIconButton(Icons.AutoMirrored.Filled.ArrowBack, "Назад", onBack) }) }
        // The tournament name is cut to 80 characters as it is typed.
        item { AppTextField(name, { name = it.take(80) }, "Название турнира", hint = "Например, Вечерний кубок") }
        item {
            Column(verticalArrangement = Arrangement.spacedBy(Insets.xs)) {
                Text("Формат", style = MaterialTheme.typography.titleMedium)
                // Scrolls horizontally so that a chip for every TournamentFormat entry fits on one
                // line.
                Row(Modifier.horizontalScroll(rememberScrollState()), horizontalArrangement = Arrangement.spacedBy(Insets.xs)) {
                    TournamentFormat.entries.forEach { f ->
                        AppChoiceChip(f.label, selected = format == f, onClick = { format = f })
                    }
                }
                // Every format other than RoundRobin gets the knockout description.
                Text(
                    if (format == TournamentFormat.RoundRobin) "Каждый игрок встретится с каждым. Победа — 3 очка, ничья — 1."
                    else "Победитель проходит дальше. При ничьей нужно выбрать проходящего.",
                    style = MaterialTheme.typography.bodySmall,
                )
            }
        }
        item { Text("Игроки / команды (минимум 2)", style = MaterialTheme.typography.titleMedium) }
        // Rows are indexed without keys. Each row writes back into teamsState at its own index.
        itemsIndexed(teams) { index, team -> teamEntry(index, team, teamsState) }
        // Appends a blank slot. Slots can only be added here, never removed.
        item { AppButton("Добавить игрока", { teams = teams + "" }, modifier = Modifier.fillMaxWidth(), variant = AppButtonVariant.Outlined, icon = Icons.Default.Add) }
        // The state holders are passed instead of their values, so the click reads the name,
        // format and players at click time.
        item { createTournamentButton(onCreate, canCreate, nameState, formatState, teamsState) }
    }
}

private fun selectedTitle(state: MutableState<String>): String {
    return state.value
}

private fun selectedFormat(state: MutableState<TournamentFormat>): TournamentFormat {
    return state.value
}

internal fun selectedTeams(state: MutableState<List<String>>): List<String> {
    return state.value
}

/**
 * Writes the picked format into the holder, the same effect as a format chip's onClick.
 */
private fun onFormatPicked(format: TournamentFormat, state: MutableState<TournamentFormat>) {
    state.value = format
}

@Composable
private fun LazyItemScope.createTournamentButton(
    onCreate: (String, TournamentFormat, List<String>) -> Unit,
    enabled: Boolean,
    title: MutableState<String>,
    format: MutableState<TournamentFormat>,
    teams: MutableState<List<String>>
) {
    // Click handler is only rebuilt when the callback changes
    val onClick = remember(onCreate) { { createTournament(onCreate, title, format, teams) } }
    // The arguments are positional in AppButton's parameter order. The Primary variant and the
    // trophy icon are fixed, and enabled comes from canCreate.
    AppButton(
        "Создать турнир",
        onClick,
        Modifier.fillMaxWidth(),
        AppButtonVariant.Primary,
        Icons.Outlined.EmojiEvents,
        enabled,
        false,
        null,
        false
    )
}

private fun createTournament(
    onCreate: (String, TournamentFormat, List<String>) -> Unit,
    title: MutableState<String>,
    format: MutableState<TournamentFormat>,
    teams: MutableState<List<String>>
) {
    // Reads all three holders at the moment of the click. This keeps the remembered click handler
    // current even though it is not rebuilt when the inputs change.
    onCreate(selectedTitle(title), selectedFormat(format), selectedTeams(teams))
}

@Composable
fun TournamentDetailsScreen(
    tournament: Tournament,
    onBack: () -> Unit,
    onTournamentChange: (Tournament) -> Unit
) {
    // Keyed on the tournament id, so opening another tournament resets to the table tab. Only the
    // round-robin branch reads it.
    val tab = remember(tournament.id) { mutableIntStateOf(0) } // 0 table, 1 matches
    // The id of the match whose result dialog is open, or null when the dialog is closed. Keyed on
    // the tournament id so that no dialog carries over to another tournament.
    val resultMatchId = remember(tournament.id) { mutableStateOf<Int?>(null) }

    AppScreenLazyColumn(
        modifier = Modifier
            .fillMaxSize()
            .background(AppPalette.background),
    ) {
        item {
            AppTopBar(
                title = tournament.name,
                navigation = {
                    AppIconButton(
                        icon = Icons.AutoMirrored.Filled.ArrowBack,
                        contentDescription = "К списку турниров",
                        onClick = onBack
                    )
                }
            )
        }

        item { TournamentSummaryCard(tournament = tournament) }

        // The table and matches tabs exist only for round robin, because an elimination tournament
        // shows its bracket instead.
        if (tournament.format == TournamentFormat.RoundRobin) {
            item {
                Row(horizontalArrangement = Arrangement.spacedBy(Insets.xs), verticalAlignment = Alignment.Top) {
                    AppChoiceChip(
                        text = "Таблица",
                        selected = tab.intValue == 0,
                        onClick = { tab.intValue = 0 }
                    )
                    AppChoiceChip(
                        text = "Матчи",
                        selected = tab.intValue == 1,
                        onClick = { tab.intValue = 1 }
                    )
                }
            }
        }

        // Elimination shows only the bracket. Every other format takes the round-robin path, where
        // tab picks standings or the per-round match list.
        if (tournament.format == TournamentFormat.Elimination) {
            item {
                TournamentBracketView(
                    tournament = tournament,
                    onMatchClick = { m -> resultMatchId.value = m.id }
                )
            }
        } else {
            if (tab.intValue == 0) {
                item { TournamentStandingsView(tournament = tournament) }
            } else {
                // Each round contributes a header, its match cards with keys of the form
                // list-match-id, and one line per player sitting out that round.
                tournament.roundNumbers.forEach { r ->
                    item {
                        Text(
                            tournamentRoundLabel(tournament, r),
                            style = MaterialTheme.typography.titleMedium
                        )
                    }
                    tournament.matchesInRound(r).forEach { m ->
                        item(key = "list-match-${m.id}") {
                            TournamentMatchCard(
                                tournament = tournament,
                                match = m,
                                onEnterResult = { _ -> resultMatchId.value = m.id }
                            )
                        }
                    }
                    tournament.byesInRound(r).forEach { p ->
                        item {
                            Text(
                                "Свободен в туре: ${p.name}",
                                style = MaterialTheme.typography.bodySmall
                            )
                        }
                    }
                }
            }
        }
    }

    val selectedId = resultMatchId.value
    // Found again by id in the current tournament, so after an update the dialog shows fresh data.
    // If no match has that id, nothing is shown.
    val selectedMatch = tournament.matches.firstOrNull { it.id == selectedId }
    if (selectedMatch != null) {
        TournamentResultDialog(
            tournament = tournament,
            match = selectedMatch,
            onDismiss = { resultMatchId.value = null },
            onSave = { homeScore, awayScore, winner ->
                recordAndClear(onTournamentChange, tournament, selectedMatch, resultMatchId, homeScore ?: 0, awayScore ?: 0, winner)
            }
        )
    }
}

private fun selectedIndex(state: MutableIntState) = state.intValue

private fun selectedMatchId(state: MutableState<Int?>) = state.value

@Composable
private fun LazyItemScope.tournamentBracketItem(tournament: Tournament, state: MutableState<Int?>) {
    // Remembered per state holder. A click stores the match id, which opens the result dialog the
    // same way the inline handlers do.
    val onMatchClick: (TournamentMatch) -> Unit = remember(state) { { match -> setSelectedMatchId(state, match.id) } }
    TournamentBracketView(tournament, onMatchClick)
}

@Composable
private fun LazyItemScope.tournamentMatchItem(tournament: Tournament, match: TournamentMatch, state: MutableState<Int?>) {
    // Same as the bracket item: opening a card stores that match's id as the selected one.
    val onOpenMatch: (TournamentMatch) -> Unit = remember(state) { { currentMatch -> setSelectedMatchId(state, currentMatch.id) } }
    TournamentMatchCard(tournament, match, onOpenMatch)
}

// Records the match result, passes the updated tournament on and closes the result dialog.
private fun recordAndClear(
    onRecord: (Tournament) -> Unit,
    current: Tournament,
    match: TournamentMatch,
    selectedMatchId: MutableState<Int?>,
    homeScore: Int,
    awayScore: Int,
    advancingPlayerId: Int?
) {
    // The updated tournament is passed on before the dialog state is cleared. recordResult
    // receives the match id, both scores and the chosen advancing player, which may be null.
    onRecord(TournamentEngine.recordResult(current, match.id, homeScore, awayScore, advancingPlayerId))
    setSelectedMatchId(selectedMatchId, null)
}

@Composable
private fun TournamentSummaryCard(tournament: Tournament) {
    // A null result from playerById hides the winner row below.
    val champion = tournament.playerById(tournament.championId)
    // Same zero guard as the list card. For example, 5 of 10 gives 0.5.
    val progress = if (tournament.totalPlayableCount == 0) 0f else tournament.playedCount.toFloat() / tournament.totalPlayableCount
    AppWarmCard {
        Column(
            modifier = Modifier.fillMaxWidth(),
            verticalArrangement = Arrangement.spacedBy(Insets.xs)
        ) {
            Row(
                modifier = Modifier.fillMaxWidth(),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.spacedBy(Insets.sm)
            ) {
                Text(
                    text = tournament.format.label + " · " + tournament.players.size + " игроков",
                    modifier = Modifier.weight(1f),
                    style = MaterialTheme.typography.bodySmall
                )
                AppBadge(text = "${tournament.playedCount}/${tournament.totalPlayableCount}")
            }
            if (champion != null) {
                Row(
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.spacedBy(Insets.xs)
                ) {
                    Icon(Icons.Outlined.EmojiEvents, contentDescription = null, tint = AppPalette.accent)
                    Text(
                        text = "Победитель: ${champion.name}",
                        color = AppPalette.accent,
                        style = MaterialTheme.typography.titleMedium
                    )
                }
            }
            // The lambda is rebuilt only when progress changes, and it clamps like the list card
            // does.
            val clampedProgress: () -> Float = remember(progress) { { progress.coerceIn(0f, 1f) } }
            LinearProgressIndicator(
                progress = clampedProgress,
                modifier = Modifier.fillMaxWidth(),
                color = AppPalette.accent,
                trackColor = AppPalette.elevated
            )
            Text(
                text = "Сыграно ${tournament.playedCount} из ${tournament.totalPlayableCount}",
                style = MaterialTheme.typography.bodySmall
            )
        }
    }
}

/** One standings table row: name followed by the stat columns; header rows use label styling. */
@Composable
private fun StandingRow(
    name: String,
    played: String,
    wins: String,
    draws: String,
    losses: String,
    points: String,
    header: Boolean = false,
) {
    // Header rows use the smaller label style, and data rows use body text.
    val style = if (header) MaterialTheme.typography.labelMedium else MaterialTheme.typography.bodyMedium
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(vertical = Insets.xs),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The name takes all the width the fixed 32 dp stat columns leave. It stays on one line
        // and is ellipsized, so the columns line up across rows.
        Text(
            text = name,
            modifier = Modifier
                .weight(1f)
                .padding(end = Insets.xs),
            style = style,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis,
        )
        // The cells are played, wins, draws and losses in that order. Points are drawn separately
        // so they can be bold and accented.
        listOf(played, wins, draws, losses).forEach { cell ->
            Text(text = cell, modifier = Modifier.width(32.dp), style = style, textAlign = TextAlign.Center)
        }
        Text(
            text = points,
            modifier = Modifier.width(32.dp),
            style = style,
            textAlign = TextAlign.Center,
            fontWeight = if (header) FontWeight.Medium else FontWeight.Bold,
            color = if (header) AppPalette.textSecondary else AppPalette.accent,
        )
    }
}

/** Standings table followed by a note on the scoring rules. */
@Composable
fun TournamentStandingsView(tournament: Tournament) {
    Column(verticalArrangement = Arrangement.spacedBy(Insets.sm)) {
        Column(modifier = Modifier.fillMaxWidth()) {
            // The header cells follow the same column order as the data rows: played, wins, draws,
            // losses, points.
            StandingRow("Игрок", "И", "В", "Н", "П", "О", header = true)
            // Rows appear in the order tournament.standings returns them.
            tournament.standings.forEach { s ->
                StandingRow(s.player.name, "${s.played}", "${s.wins}", "${s.draws}", "${s.losses}", "${s.points}")
            }
        }
        Text(
            text = "Победа — 3 очка, ничья — 1, поражение — 0. При равенстве очков место общее.",
            style = MaterialTheme.typography.bodySmall,
        )
    }
}

private fun tournamentBracketViewSources(
    tournament: Tournament,
    match: TournamentMatch,
): List<TournamentMatch> {
    // Without explicit source ids, the feeders are the previous-round matches at positions 2p and 2p + 1.
    if (match.homeSourceMatchId == null && match.awaySourceMatchId == null) {
        // For example, a match at position 1 in round 3 takes its feeders from positions 2 and 3
        // of round 2. Position 0 takes its feeders from positions 0 and 1.
        return tournament.matches.filter { other ->
            other.roundNumber == match.roundNumber - 1 && (other.position == match.position shl 1 || other.position == (match.position shl 1) + 1)
        }
    }
    // Home source comes first, then away. An id that is missing, or that matches no match, is
    // dropped, so the result holds zero to two matches.
    return listOfNotNull(match.homeSourceMatchId, match.awaySourceMatchId).mapNotNull { sourceId ->
        tournament.matches.firstOrNull { it.id == sourceId }
    }
}

@Composable
fun TournamentMatchCard(
    tournament: Tournament,
    match: TournamentMatch,
    onEnterResult: (TournamentMatch) -> Unit,
    modifier: Modifier = Modifier,
) {
    // A card opens the dialog when its match is ready. A completed match opens it only if it is
    // the tournament's latestResult, so only the most recent result can be changed.
    val isClickable = match.isReady || (match.isCompleted && tournament.latestResult?.id == match.id)
    AppCard(
        modifier = modifier,
        onClick = if (isClickable) remember(onEnterResult, match) { { onEnterResult(match) } } else null,
    ) {
        // Round robin draws one line: home score, names around a dash, away score. Other formats
        // stack two participant rows that can highlight the winner.
        if (tournament.format == TournamentFormat.RoundRobin) {
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // An unset score is drawn as a dash in a fixed 24 dp slot, which keeps the names
                // aligned.
                Text(
                    text = match.homeScore?.toString() ?: "—",
                    style = MaterialTheme.typography.titleMedium,
                    textAlign = TextAlign.Center,
                    modifier = Modifier.width(24.dp),
                )
                Text(
                    text = participantName(match, tournament, match.homePlayerId),
                    style = MaterialTheme.typography.bodyMedium,
                    textAlign = TextAlign.End,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 1,
                    modifier = Modifier.weight(1f),
                )
                Text(
                    text = " — ",
                    style = MaterialTheme.typography.bodyMedium,
                )
                Text(
                    text = participantName(match, tournament, match.awayPlayerId),
                    style = MaterialTheme.typography.bodyMedium,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 1,
                    modifier = Modifier.weight(1f),
                )
                Text(
                    text = match.awayScore?.toString() ?: "—",
                    style = MaterialTheme.typography.titleMedium,
                    textAlign = TextAlign.Center,
                    modifier = Modifier.width(24.dp),
                )
            }
        } else {
            Column(
                modifier = Modifier.fillMaxWidth(),
                verticalArrangement = Arrangement.spacedBy(Insets.xxs),
                horizontalAlignment = Alignment.Start,
            ) {
                TournamentParticipantRow(
                    participantName(match, tournament, match.homePlayerId),
                    match.homeScore,
                    match.isCompleted && match.winnerId == match.homePlayerId,
                )
                TournamentParticipantRow(
                    participantName(match, tournament, match.awayPlayerId),
                    match.awayScore,
                    match.isCompleted && match.winnerId == match.awayPlayerId,
                )
            }
        }
    }
}

private fun participantName(
    match: TournamentMatch,
    tournament: Tournament,
    playerId: Int?,
): String {
    // The no-opponent text is used only when the match is a bye and that side has no player id.
    // Every other side goes through playerName.
    return if (match.isBye && playerId == null) "Нет соперника" else tournament.playerName(playerId)
}

@Composable
private fun TournamentParticipantRow(name: String, score: Int?, winner: Boolean) {
    Row(
        Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.spacedBy(Insets.xs),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The winner is accented and bold. A name that equals the literal "Ожидается" is greyed,
        // and any other name uses the primary text color.
        Text(
            name,
            modifier = Modifier.weight(1f),
            color = if (winner) AppPalette.accent else when (name) {
                "Ожидается" -> AppPalette.textSecondary
                else -> AppPalette.textPrimary
            },
            fontWeight = if (winner) FontWeight.Bold else FontWeight.Normal,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis,
            style = MaterialTheme.typography.bodyMedium,
        )
        Text(
            score?.toString() ?: "—",
            color = if (winner) AppPalette.accent else AppPalette.textPrimary,
            style = MaterialTheme.typography.titleMedium,
        )
    }
}

@Composable
private fun TournamentResultDialog(
    tournament: Tournament,
    match: TournamentMatch,
    onDismiss: () -> Unit,
    onSave: (Int?, Int?, Int?) -> Unit,
) {
    // The score fields and the winner are keyed on match.id, so opening a different match seeds
    // them again from that match's saved scores and winner.
    var home by remember(match.id) { mutableStateOf(match.homeScore?.toString().orEmpty()) }
    var away by remember(match.id) { mutableStateOf(match.awayScore?.toString().orEmpty()) }
    var winner by remember(match.id) { mutableStateOf(match.winnerId) }
    // Blank or non-numeric text parses to null, which keeps Save disabled.
    val homeValue = home.toIntOrNull()
    val awayValue = away.toIntOrNull()
    // A draw needs both scores to parse and be equal. For example, 2 and 2 is a draw, while 2 and
    // blank is not.
    val draw = homeValue != null && awayValue != null && homeValue == awayValue
    // Outside round robin a draw can only be saved once one of the two players is picked as winner.
    val validWinner = homeValue != null && awayValue != null &&
        (tournament.format == TournamentFormat.RoundRobin || !draw || winner == match.homePlayerId || winner == match.awayPlayerId)

    AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = {
            Button(
                onClick = { onSave(homeValue, awayValue, if (draw) winner else null) },
                enabled = validWinner,
            ) { Text("Сохранить") }
        },
        dismissButton = { TextButton(onClick = onDismiss) { Text("Отмена") } },
        title = { Text(if (match.isCompleted) "Изменить результат" else "Результат матча") },
        text = {
            Column(verticalArrangement = Arrangement.spacedBy(Insets.sm)) {
                Row(horizontalArrangement = Arrangement.spacedBy(Insets.sm), verticalAlignment = Alignment.CenterVertically) {
                    OutlinedTextField(
                        value = home,
                        onValueChange = { home = it.filter(Char::isDigit).take(3); if (home == away) winner = null },
                        modifier = Modifier.weight(1f),
                        label = { Text(tournament.playerName(match.homePlayerId).ifBlank { "Дома" }) },
                        singleLine = true,
                        shape = RoundedCornerShape(Radii.md),
                    )
                    Text("—")
                    OutlinedTextField(
                        value = away,
                        onValueChange = { away = it.filter(Char::isDigit).take(3); if (home == away) winner = null },
                        modifier = Modifier.weight(1f),
                        label = { Text(tournament.playerName(match.awayPlayerId).ifBlank { "В гостях" }) },
                        singleLine = true,
                        shape = RoundedCornerShape(Radii.md),
                    )
                }
                // The radio choice appears only for a draw outside round robin, which is the same
                // case validWinner checks.
                if (draw && tournament.format != TournamentFormat.RoundRobin) {
                    Text("Победитель:")
                    Column {
                        listOf(match.homePlayerId to tournament.playerName(match.homePlayerId), match.awayPlayerId to tournament.playerName(match.awayPlayerId)).forEach { (id, name) ->
                            Row(
                                Modifier.fillMaxWidth().clickable { winner = id },
                                verticalAlignment = Alignment.CenterVertically,
                            ) {
                                RadioButton(selected = winner == id, onClick = { winner = id })
                                Text(name)
                            }
                        }
                    }
                } else if (!draw && home.toIntOrNull() != null && away.toIntOrNull() != null) {
                    // Both texts parsed above, so toInt is safe here. For example, 2–1 names the
                    // home player and 1–2 names the away player.
                    val autoWinner = if (home.toInt() > away.toInt()) match.homePlayerId else match.awayPlayerId
                    Text(
                        "Автоматически: победитель ${if (autoWinner == match.homePlayerId) tournament.playerName(match.homePlayerId) else tournament.playerName(match.awayPlayerId)}.",
                        style = MaterialTheme.typography.bodySmall,
                    )
                }
            }
        },
        shape = RoundedCornerShape(Radii.xl),
        containerColor = AppPalette.elevated,
    )
}

/**
 * Result form built from AppTextField. Each edit keeps up to six digits and clears the chosen
 * winner. The advancing-player chips appear only for an Elimination draw, and side ids that are
 * null are skipped.
 */
@Composable
private fun ResultDialogContent(
    match: TournamentMatch,
    tournament: Tournament,
    isDraw: Boolean,
    homeScoreState: MutableState<String>,
    awayScoreState: MutableState<String>,
    winnerState: MutableState<Int?>,
) {
    Column(verticalArrangement = Arrangement.spacedBy(Insets.sm)) {
        AppTextField(
            value = homeScoreState.value,
            onValueChange = {
                // Digits only, at most 6 of them; a new score clears the chosen winner.
                homeScoreState.value = it.filter(Char::isDigit).take(6)
                winnerState.value = null
            },
            label = "Счёт: ${tournament.playerName(match.homePlayerId)}",
            hint = "0",
        )
        AppTextField(
            value = awayScoreState.value,
            onValueChange = {
                awayScoreState.value = it.filter(Char::isDigit).take(6)
                winnerState.value = null
            },
            label = "Счёт: ${tournament.playerName(match.awayPlayerId)}",
            hint = "0",
        )
        if (tournament.format == TournamentFormat.Elimination && isDraw) {
            Text("Ничья. Кто проходит дальше?", style = MaterialTheme.typography.titleSmall)
            Row(
                modifier = Modifier.horizontalScroll(rememberScrollState()),
                horizontalArrangement = Arrangement.spacedBy(Insets.xs),
                verticalAlignment = Alignment.Top,
            ) {
                listOfNotNull(match.homePlayerId, match.awayPlayerId).forEach { playerId ->
                    AppChoiceChip(
                        text = tournament.playerName(playerId),
                        selected = winnerState.value == playerId,
                        onClick = { winnerState.value = playerId },
                    )
                }
            }
        }
    }
}

/**
 * The click asserts that both scores are non-null, so callers must pass enabled as false unless
 * both have parsed.
 */
@Composable
private fun ResultSaveButton(
    onSave: (Int, Int, Int?) -> Unit,
    homeScore: Int?,
    awayScore: Int?,
    isDraw: Boolean,
    winnerState: MutableState<Int?>,
    enabled: Boolean,
) {
    AppButton(
        text = "Сохранить",
        onClick = {
            onSave(
                homeScore!!,
                awayScore!!,
                if (isDraw) winnerState.value else null,
            )
        },
        enabled = enabled,
    )
}

@Composable
private fun ResultCancelButton(onCancel: () -> Unit) {
    // A text-variant button that only forwards the cancel callback.
    AppButton(
        text = "Отмена",
        onClick = onCancel,
        variant = AppButtonVariant.Text,
    )
}

// Knockout rounds are named by their share of the bracket; the last round is the final.
private fun tournamentRoundLabel(tournament: Tournament, roundNumber: Int): String {
    if (tournament.format == TournamentFormat.RoundRobin) {
        return "Тур $roundNumber"
    }
    // roundNumbers must be non-empty here, because last() throws on an empty list. The final round
    // is its largest element.
    val maxRound = tournament.roundNumbers.last()
    if (roundNumber == maxRound) {
        return "Финал"
    }
    // With four rounds, round 3 gives 1/2, round 2 gives 1/4 and round 1 gives 1/8.
    return "1/${1 shl (maxRound - roundNumber)}"
}

private fun setSelectedMatchId(state: MutableState<Int?>, matchId: Int?) {
    state.value = matchId
}

@Composable
private fun LazyItemScope.teamEntry(index: Int, team: String, teams: MutableState<List<String>>) {
    AppTextField(
        team,
        { value -> teams.value = teams.value.mapIndexed { i, old -> if (i == index) value.take(80) else old } },
        "Игрок ${index + 1}",
    )
}

/** A tournament's state for its list card: still going, or completed with its champion. */
sealed interface TournamentSessionState {
    data object InProgress : TournamentSessionState
    data class Completed(val champion: TournamentPlayer) : TournamentSessionState
}

/**
 * Wraps a State so that the list card reads session.state.value.
 */
private class TournamentSession(val state: State<TournamentSessionState>)

private val tournamentSessionFactory = object {
    /**
     * Completed when championId resolves to a player through playerById, and InProgress otherwise.
     * The state is not updated afterwards, so a changed tournament needs a new session.
     */
    fun create(tournament: Tournament) = TournamentSession(
        mutableStateOf(
            tournament.playerById(tournament.championId)?.let { TournamentSessionState.Completed(it) }
                ?: TournamentSessionState.InProgress,
        ),
    )
}

/** Elimination bracket: one column per round, each match a card that opens its result. */
@Composable
fun TournamentBracketView(tournament: Tournament, onMatchClick: (TournamentMatch) -> Unit) {
    // Scrolls horizontally, with each round a fixed 220 dp column in roundNumbers order.
    Row(Modifier.horizontalScroll(rememberScrollState()), horizontalArrangement = Arrangement.spacedBy(Insets.sm)) {
        tournament.roundNumbers.forEach { round ->
            Column(Modifier.width(220.dp), verticalArrangement = Arrangement.spacedBy(Insets.xs)) {
                Text(tournamentRoundLabel(tournament, round), style = MaterialTheme.typography.titleSmall)
                // Matches appear in matchesInRound order. onMatchClick goes straight to the card,
                // so it fires only for cards that TournamentMatchCard makes clickable.
                tournament.matchesInRound(round).forEach { TournamentMatchCard(tournament, it, onMatchClick) }
            }
        }
    }
}
