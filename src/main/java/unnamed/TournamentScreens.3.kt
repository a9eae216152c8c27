package unnamed

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextOverflow
import designsystem.components.AppBadge
import designsystem.foundation.AppPalette
import designsystem.foundation.Insets
import kotlin.ranges.coerceIn

// Card in the tournament list: title, format line, status badge, progress bar and a summary line.
@Composable
private fun TournamentListCard(
    tournament: Tournament,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // Keyed on tournament, so a new session is created only when the tournament changes, not on
    // every recomposition.
    val sessionUseCases = remember(tournament) { tournamentSessionFactory.create(tournament) }
    // Guards 0/0, which as floats gives NaN; an empty tournament shows an empty bar.
    val progress = if (tournament.totalPlayableCount == 0) {
        0f
    } else {
        tournament.playedCount.toFloat() / tournament.totalPlayableCount.toFloat()
    }
    // The champion is set only in the Completed state; null otherwise, and that null picks the
    // badge and summary text.
    val player = (sessionUseCases.state.value as? TournamentSessionState.Completed)?.champion
    SectionCard(onClick = onClick, modifier = modifier.fillMaxWidth()) {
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
                // Shows played/total until a champion exists, then highlights the finished badge.
                AppBadge(label = if (player == null) "${tournament.playedCount}/${tournament.totalPlayableCount}" else "Завершён", selected = player != null)
            }
            // Clamps the ratio, for example 3 of 12 gives 0.25, and a played count above the total
            // still shows a full bar.
            LinearProgressIndicator(progress = { progress.coerceIn(0f, 1f) }, modifier = Modifier.fillMaxWidth(), color = AppPalette.accent, trackColor = AppPalette.elevated)
            Text(
                if (player == null) {
                    "Сыграно ${tournament.playedCount} из ${tournament.totalPlayableCount}"
                } else {
                    "Победитель: ${player.name}"
                },
                style = MaterialTheme.typography.bodySmall,
            )
        }
    }
}
