package unnamed

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.RadioButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import designsystem.foundation.AppPalette
import designsystem.foundation.Insets
import designsystem.foundation.Radii

@Composable
private fun TournamentParticipantRow(name: String, score: Int?, winner: Boolean) {
    Row(
        Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.spacedBy(Insets.xs),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The placeholder name "Ожидается" is dimmed, unless the row is the winner, whose accent
        // colour takes priority.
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
        // A missing score is shown as a dash.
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
    // Keyed on match.id so that opening the dialog for another match reloads its saved scores
    // instead of keeping the last input.
    var home by remember(match.id) { mutableStateOf(match.homeScore?.toString().orEmpty()) }
    var away by remember(match.id) { mutableStateOf(match.awayScore?.toString().orEmpty()) }
    var winner by remember(match.id) { mutableStateOf(match.winnerId) }
    // An empty or blank field gives null here, which keeps saving disabled until both scores are
    // entered.
    val homeValue = home.toIntOrNull()
    val awayValue = away.toIntOrNull()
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
                        label = { Text(match.homePlayerName.ifBlank { "Дома" }) },
                        singleLine = true,
                        shape = RoundedCornerShape(Radii.md),
                    )
                    Text("—")
                    OutlinedTextField(
                        value = away,
                        onValueChange = { away = it.filter(Char::isDigit).take(3); if (home == away) winner = null },
                        modifier = Modifier.weight(1f),
                        label = { Text(match.awayPlayerName.ifBlank { "В гостях" }) },
                        singleLine = true,
                        shape = RoundedCornerShape(Radii.md),
                    )
                }
                // A winner is picked by hand only for a draw outside round robin; otherwise save
                // passes a null winner.
                if (draw && tournament.format != TournamentFormat.RoundRobin) {
                    Text("Победитель:")
                    Column {
                        listOf(match.homePlayerId to match.homePlayerName, match.awayPlayerId to match.awayPlayerName).forEach { (id, name) ->
                            Row(
                                Modifier.fillMaxWidth().clickable { winner = id },
                                verticalAlignment = Alignment.CenterVertically,
                            ) {
                                // The radio button and the whole row both select this player, so
                                // tapping the name also works.
                                RadioButton(selected = winner == id, onClick = { winner = id })
                                Text(name)
                            }
                        }
                    }
                } else if (!draw && home.toIntOrNull() != null && away.toIntOrNull() != null) {
                    // Reached only when the scores differ, so strict greater-than is enough: 3 and
                    // 1 gives the home player, 1 and 3 the away player.
                    val autoWinner = if (home.toInt() > away.toInt()) match.homePlayerId else match.awayPlayerId
                    Text(
                        "Автоматически: победитель ${if (autoWinner == match.homePlayerId) match.homePlayerName else match.awayPlayerName}.",
                        style = MaterialTheme.typography.bodySmall,
                    )
                }
            }
        },
        shape = RoundedCornerShape(Radii.xl),
        containerColor = AppPalette.elevated,
    )
}
