package unnamed

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.EmojiEvents
import androidx.compose.material3.Icon
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import designsystem.components.AppBadge
import designsystem.components.AppWarmCard
import designsystem.foundation.AppPalette
import designsystem.foundation.Insets

private fun selectedIndex(state: MutableIntState) = state.intValue

private fun selectedMatchId(state: MutableState<Int?>) = state.value

@Composable
private fun LazyItemScope.tournamentBracketItem(tournament: Tournament, state: MutableState<Int?>) {
    // Remembered per state so the bracket gets the same callback across recompositions; tapping a
    // match stores its id as the selection.
    val onMatchClick: (TournamentMatch) -> Unit = remember(state) { { match -> setSelectedMatchId(state, match.id) } }
    TournamentBracketView(tournament, onMatchClick)
}

@Composable
private fun LazyItemScope.tournamentMatchItem(tournament: Tournament, match: TournamentMatch, state: MutableState<Int?>) {
    // Same keyed remember as the bracket item, so the card's callback stays stable while the state
    // object is unchanged.
    val onOpenMatch: (TournamentMatch) -> Unit = remember(state) { { currentMatch -> setSelectedMatchId(state, currentMatch.id) } }
    TournamentMatchCard(tournament, match, onOpenMatch)
}

// Records the match result, passes the updated tournament on and closes the result dialog.
private fun recordAndClear(
    onRecord: (Tournament) -> Unit,
    current: Tournament,
    match: TournamentMatch,
    selectedMatchId: MutableState<Int?>,
    aGoals: Int,
    bGoals: Int,
    winnerSlot: Int?
) {
    // The result is recorded before the selection is cleared, so if recordResult throws, the match
    // stays selected.
    onRecord(TournamentEngine.recordResult(current, match.id, aGoals, bGoals, winnerSlot))
    setSelectedMatchId(selectedMatchId, null)
}

@Composable
private fun TournamentSummaryCard(tournament: Tournament) {
    val champion = tournament.playerById(tournament.championId)
    // A tournament with no playable matches would divide by zero, so progress is 0 in that case;
    // otherwise 3 played of 12 gives 0.25.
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
            // The winner row is shown only when the champion id resolves to a player.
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
            // Clamped to 0..1 so a played count above the total cannot overfill the bar. The
            // lambda is rebuilt only when progress changes.
            val animatedProgress: () -> Float = remember(progress) { { progress.coerceIn(0f, 1f) } }
            LinearProgressIndicator(
                progress = animatedProgress,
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
