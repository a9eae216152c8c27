/*
 * Builds the home activity screen from a UiState as a fixed header above a scrolling list of
 * collection summary, actions, play statistics, recent plays and top games. Only games whose
 * status is "collection" count as the collection, while the wishlist and preorder counts come from
 * every game. Taps on games arrive as ids and are looked up again in state.games before onGame is
 * called; every other callback is passed straight through.
 */
package unnamed

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import designsystem.components.AppErrorState
import designsystem.components.AppLoadingState
import designsystem.components.AppScreenLazyColumn
import designsystem.domain.CollectionSummaryCard
import designsystem.domain.HomeActions
import designsystem.domain.HomeHeader
import designsystem.domain.PlaysSummaryCard
import designsystem.domain.RecentPlaysSection
import designsystem.domain.TopGamesSection
import designsystem.domain.GameCoverUi
import designsystem.foundation.Insets

@Composable
private fun HomeActivityScreen(
    state: UiState,
    covers: List<GameCoverUi>,
    onCatalog: () -> Unit,
    onTop: () -> Unit,
    onRecord: () -> Unit,
    onAll: () -> Unit,
    onFilter: (LibraryFilter) -> Unit,
    onGame: (Game) -> Unit,
    onSync: () -> Unit,
) {
    // The collection drives the owned and expansion counts, the value label and whether the plays
    // card appears at all.
    val collection = state.games.filter { it.status == "collection" }
    // Only the sparkline, recent and top fields of this result are read below.
    val activity = rememberActivity(state.games, state.plays)
    Column(modifier = Modifier.fillMaxSize()) {
        HomeHeader(
            onHome = onCatalog,
            onTopGames = onTop,
        )
        AppScreenLazyColumn(
            modifier = Modifier.weight(1f),
            horizontal = Insets.Lg,
        ) {
            item {
                // The collection is split by is_expansion, so 5 collection games with 2 expansions
                // show 3 owned and 2 expansions.
                CollectionSummaryCard(
                    owned = collection.count { !it.is_expansion },
                    expansions = collection.count { it.is_expansion },
                    wishlist = state.games.count { it.status == "wishlist" },
                    preorder = state.games.count { it.status == "preorder" },
                    totalValueLabel = collectionValueLabel(collection),
                    games = covers,
                    onOpenCatalog = onCatalog,
                    onOpenWishlist = { onFilter(LibraryFilter.Wishlist) },
                    onOpenPreorders = { onFilter(LibraryFilter.Preorder) },
                )
            }
            item {
                HomeActions(onRecord, onCatalog)
            }
            // With no collection games the plays card is hidden, even when plays exist.
            if (collection.isNotEmpty()) {
                item {
                    PlaysSummaryCard(
                        state.plays.size,
                        winPercentage(state.plays),
                        activity.sparkline,
                    )
                }
            }
            item {
                // An id that matches no game in state.games is ignored, because firstOrNull
                // returns null and let is skipped.
                RecentPlaysSection(
                    plays = activity.recent,
                    resolveCover = null,
                    onOpenGame = { id -> state.games.firstOrNull { it.id == id }?.let(onGame) },
                )
            }
            if (activity.top.isNotEmpty()) {
                item {
                    TopGamesSection(
                        entries = activity.top,
                        onOpenGame = { id -> state.games.firstOrNull { it.id == id }?.let(onGame) },
                        onAll,
                    )
                }
            }
            // Loading and error rows appear only while there are no games, so games already loaded
            // stay on screen; if loading and error are both set, both rows show.
            if (state.games.isEmpty() && state.loading) {
                item {
                    AppLoadingState()
                }
            }
            if (state.games.isEmpty() && state.error != null) {
                item {
                    AppErrorState(state.error, onSync)
                }
            }
        }
    }
}
