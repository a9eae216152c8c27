package unnamed

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import designsystem.foundation.AppPalette
import designsystem.foundation.Insets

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
    val style = if (header) MaterialTheme.typography.labelMedium else MaterialTheme.typography.bodyMedium
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(vertical = Insets.xs),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // weight(1f) gives the name whatever width the five 32.dp columns leave. One line with an
        // ellipsis keeps long names from wrapping or pushing the stats out of line.
        Text(
            text = name,
            modifier = Modifier
                .weight(1f)
                .padding(end = Insets.xs),
            style = style,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis,
        )
        // Every stat cell, points included, is a fixed 32.dp wide, so header and data rows line up
        // column by column. Changing one width misaligns the table.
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
            // Header labels follow the same parameter order as data rows: played, wins, draws,
            // losses, points.
            StandingRow("Игрок", "И", "В", "Н", "П", "О", header = true)
            tournament.standings.forEach { s ->
                StandingRow(s.player.name, "${s.played}", "${s.wins}", "${s.draws}", "${s.losses}", "${s.points}")
            }
        }
        // Static text, not derived from the tournament's data.
        Text(
            text = "Победа — 3 очка, ничья — 1, поражение — 0. При равенстве очков место общее.",
            style = MaterialTheme.typography.bodySmall,
        )
    }
}
