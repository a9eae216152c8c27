package unnamed

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import designsystem.components.AppChoiceChip
import designsystem.components.AppIconButton
import designsystem.components.AppScreenLazyColumn
import designsystem.components.AppTopBar
import designsystem.foundation.AppPalette
import designsystem.foundation.Insets

@Composable
fun TournamentDetailsScreen(
    tournament: Tournament,
    onBack: () -> Unit,
    onTournamentChange: (Tournament) -> Unit
) {
    // Keyed on tournament.id, so opening another tournament resets the tab and closes any open
    // dialog. Saving a result replaces the tournament but keeps the same id, so both survive it.
    val tab = remember(tournament.id) { mutableIntStateOf(0) } // 0 table, 1 matches
    val result = remember(tournament.id) { mutableStateOf<Int?>(null) } // tournamentMatchId

    AppScreenLazyColumn(
        modifier = Modifier
            .fillMaxSize()
            .background(AppPalette.background),
        verticalSpacing = Insets.md
    ) {
        item {
            AppTopBar(
                title = tournament.name,
                navigationIcon = {
                    AppIconButton(
                        imageVector = Icons.AutoMirrored.Filled.ArrowBack,
                        contentDescription = "К списку турниров",
                        onClick = onBack
                    )
                }
            )
        }

        item { TournamentSummaryCard(tournament = tournament) }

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

        if (tournament.format == TournamentFormat.Elimination) {
            item {
                TournamentBracketView(
                    tournament = tournament,
                    onMatchClick = { m -> result.value = m.id }
                )
            }
        } else {
            // Every format except Elimination lands here. The chips that change tab are shown only
            // for RoundRobin, so for any other format tab stays 0 and only the table appears.
            if (tab.intValue == 0) {
                item { TournamentStandingsView(tournament = tournament) }
            } else {
                tournament.roundNumbers.forEach { r ->
                    item {
                        Text(
                            tournamentRoundLabel(tournament, r),
                            style = MaterialTheme.typography.titleMedium
                        )
                    }
                    tournament.matchesInRound(r).forEach { m ->
                        item(key = "list-match-${m.id}") {
                            TournamentMatchRow(
                                tournament = tournament,
                                m = m,
                                onClick = { _ -> result.value = m.id }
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

    val selectedId = result.value
    // The dialog is driven by the match id, not a stored match object. The lookup runs against the
    // current tournament, so after a save it shows fresh data. A null id, or an id no longer in
    // matches, keeps the dialog closed.
    val selectedMatch = tournament.matches.firstOrNull { it.id == selectedId }
    if (selectedMatch != null) {
        TournamentResultDialog(
            tournament = tournament,
            match = selectedMatch,
            onDismiss = { result.value = null },
            onSave = { _, aScore, bScore ->
                onTournamentChange(
                    tournament.updateMatch(
                        matchId = selectedMatch.id,
                        scoreA = aScore,
                        scoreB = bScore
                    )
                )
                result.value = null
            }
        )
    }
}
