package unnamed

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Add
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import designsystem.components.AppButton
import designsystem.components.AppCard
import designsystem.components.AppEmptyState
import designsystem.components.AppIconButton
import designsystem.components.AppTopBar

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
            navigationIcon = {
                AppIconButton(Icons.AutoMirrored.Filled.ArrowBack, "Назад", onBack)
            },
        )
    }
    // The empty state carries its own create action, so the separate "new tournament" button is
    // only added when at least one tournament is listed.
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
        // Keying by id keeps each card's state attached to its tournament when the list changes;
        // ids must be unique, because a lazy list throws on duplicate keys.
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

@Composable
private fun TournamentListCard(tournament: Tournament, onClick: () -> Unit) {
    val player = tournament.playerById(tournament.championId)
    // Share of playable matches already played; zero when nothing is playable yet.
    val progress = if (tournament.totalPlayableCount == 0) 0f
        else tournament.playedCount.toFloat() / tournament.totalPlayableCount
    // Progress arrives as a fraction, for example 3 of 4 playable matches gives 0.75.
    AppCard(onClick = onClick) {
        tournamentListCardContent(progress, player, tournament)
    }
}
