package unnamed

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.width
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import designsystem.components.AppCard
import designsystem.foundation.Insets

/**
 * Returns the matches that feed this match in the previous round. Explicit source ids win over
 * position pairing, and ids with no matching match are dropped.
 */
private fun tournamentBracketViewSources(
    tournament: Tournament,
    match: TournamentMatch,
): List<TournamentMatch> {
    // Without explicit source ids, the feeders are the previous-round matches at positions 2p and 2p + 1.
    if (match.homeSourceMatchId == null && match.awaySourceMatchId == null) {
        // Round 2 position 3 pulls from round 1 positions 6 and 7, because shl 1 doubles the
        // position.
        return tournament.matches.filter { other ->
            other.roundNumber == match.roundNumber - 1 && (other.position == match.position shl 1 || other.position == (match.position shl 1) + 1)
        }
    }
    // Home source comes before away. If only one id is set, the result has one entry and the
    // position rule is not used.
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
    // A completed match stays tappable only while it is the tournament's latest result. With no
    // latest result, only ready matches are tappable.
    val isClickable = match.isReady || (match.isCompleted && tournament.latestResult?.id == match.id)
    AppCard(
        modifier = modifier,
        onClick = if (isClickable) remember(onEnterResult, match) { { onEnterResult(match) } } else null,
    ) {
        // Round robin shows one compact line. Other formats stack both participants and mark the
        // winner.
        if (tournament.format == TournamentFormat.RoundRobin) {
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // Fixed 24dp score cells keep the names aligned from card to card. A dash stands
                // in until a score exists.
                Text(
                    text = match.homeScore?.toString() ?: "—",
                    style = MaterialTheme.typography.titleMedium,
                    textAlign = TextAlign.Center,
                    modifier = Modifier.width(24.dp),
                )
                // Both names split the remaining width equally. The home name is end-aligned
                // toward the separator.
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
    // An empty slot in a bye match gets a placeholder label instead of a player lookup.
    return if (match.isBye && playerId == null) "Нет соперника" else tournament.playerName(playerId)
}
