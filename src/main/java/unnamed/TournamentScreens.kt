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

// This file shows part of the class TournamentScreensKt. This part holds the tournaments
// screen, the tournament list screen, and the state helpers that they share.
// Members used here and declared in other parts of the class:
//   private fun tournamentListContent(list: List<Tournament>, onBack: () -> Unit, onCreate: () -> Unit, onOpen: (Int) -> Unit, scope: LazyListScope)
//   @Composable fun TournamentCreateScreen(onBack: () -> Unit, onCreate: (String, TournamentFormat, List<String>) -> Unit)
//   @Composable fun TournamentDetailsScreen(tournament: Tournament, onBack: () -> Unit, onUpdate: (Tournament) -> Unit)
@Composable
fun TournamentsScreen(onBack: () -> Unit, platform: PlatformBridge) {
    // This is read once per composition. A null read becomes an empty list. Each tournament is
    // normalized, and the list is kept newest first.
    var tournaments by remember { mutableStateOf(platform.readTournaments().orEmpty().map { TournamentEngine.normalizeElimination(it) }.sortedByDescending { it.createdAtEpochMillis }) }
    // The next id is one past the highest loaded id, or 1 when there are none. For example, ids 3
    // and 7 give 8. It only grows, so ids are not reused within this screen.
    var nextId by remember { mutableIntStateOf((tournaments.maxOfOrNull { it.id } ?: 0) + 1) }
    var showCreate by remember { mutableStateOf(false) }
    var selectedId by remember { mutableStateOf<Int?>(null) }
    // This is looked up again on each recomposition. An id with no match gives null, which shows
    // the list.
    val selected = tournaments.firstOrNull { it.id == selectedId }

    // The create screen takes precedence over the details screen, which takes precedence over the
    // list.
    if (showCreate) {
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
        // Each update replaces the entry by id, sorts again and saves the whole list.
        TournamentDetailsScreen(
            tournament = selected,
            onBack = { selectedId = null },
            onUpdate = { updated ->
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
        tournamentListContent(tournaments, onBack, onCreate, onOpen, this)
    }
}
