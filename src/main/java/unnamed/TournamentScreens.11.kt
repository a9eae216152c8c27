package unnamed

import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.rememberScrollState
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import designsystem.components.AppButton
import designsystem.components.AppButtonVariant
import designsystem.components.AppChoiceChip
import designsystem.components.AppTextField
import designsystem.foundation.Insets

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
            placeholder = "0",
        )
        AppTextField(
            value = awayScoreState.value,
            onValueChange = {
                awayScoreState.value = it.filter(Char::isDigit).take(6)
                winnerState.value = null
            },
            label = "Счёт: ${tournament.playerName(match.awayPlayerId)}",
            placeholder = "0",
        )
        // A chosen winner is only asked for when a knockout match is drawn.
        if (tournament.format == TournamentFormat.Elimination && isDraw) {
            Text("Ничья. Кто проходит дальше?", style = MaterialTheme.typography.titleSmall)
            // Scrolls sideways so long player names stay on one row.
            Row(
                modifier = Modifier.horizontalScroll(rememberScrollState()),
                horizontalArrangement = Arrangement.spacedBy(Insets.xs),
                verticalAlignment = Alignment.Top,
            ) {
                // A null player id gets no chip, so a match with one player shows a single choice.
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

@Composable
private fun ResultSaveButton(
    onSave: (Int, Int, Int?) -> Unit,
    homeScore: Int?,
    awayScore: Int?,
    isDraw: Boolean,
    winnerState: MutableState<Int?>,
    enabled: Boolean,
) {
    // The !! calls rely on the caller passing enabled = false unless both scores parsed. A winner
    // is sent only for a draw, otherwise null.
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
    // The last entry of roundNumbers is taken as the final round.
    val maxRound = tournament.roundNumbers.last()
    if (roundNumber == maxRound) {
        return "Финал"
    }
    // The denominator doubles for each round before the final, e.g. with maxRound 4, round 3 gives
    // "1/2" and round 2 gives "1/4".
    return "1/${1 shl (maxRound - roundNumber)}"
}
