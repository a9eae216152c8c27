/*
 * Shows a scrollable list of played games that the user can filter by period and reorder with two
 * rows of chips. The chosen period and sort live in local state, and each change rebuilds the list
 * from state.games and state.plays through buildPlayedGameItems. If the result is empty, the
 * screen shows a prompt wired to onPlay. Otherwise it shows one tile per game, maps each TopGameUi
 * to a GameItemUi and reports taps with that game's gameId through onGame. listState defaults to a
 * remembered state, but a caller can pass its own.
 */
package unnamed

import androidx.compose.foundation.background
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.rememberScrollState
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import designsystem.components.AppChoiceChip
import designsystem.components.AppEmptyState
import designsystem.components.AppIconButton
import designsystem.components.AppScreenLazyColumn
import designsystem.components.AppTopBar
import designsystem.domain.GameItemTile
import designsystem.domain.GameItemUi
import designsystem.domain.TopGameUi
import designsystem.foundation.AppPalette
import designsystem.foundation.Insets

@Composable
fun PlayedGamesScreen(
    state: UiState,
    onBack: () -> Unit,
    onPlay: () -> Unit,
    onGame: (Int) -> Unit,
    listState: LazyListState = rememberLazyListState(),
) {
    // The selections exist only in this composition, so they start again at All and Count each
    // time the screen enters composition.
    var selectedPeriod by remember { mutableStateOf(PlayedGamePeriod.All) }
    var selectedSort by remember { mutableStateOf(PlayedGameSort.Count) }
    // The list is rebuilt on every recomposition rather than remembered, so a change to state or
    // to either selection shows at once.
    val list = buildPlayedGameItems(
        games = state.games,
        plays = state.plays,
        period = selectedPeriod,
        sort = selectedSort,
    )

    AppScreenLazyColumn(
        modifier = Modifier
            .fillMaxSize()
            .background(AppPalette.background),
        horizontalPadding = Insets.md,
        listState = listState,
    ) {
        item {
            AppTopBar(
                title = "Все партии",
                navigation = {
                    AppIconButton(
                        icon = Icons.AutoMirrored.Filled.ArrowBack,
                        contentDescription = "Назад",
                        onClick = onBack,
                    )
                },
            )
        }

        item {
            Text("Период", style = MaterialTheme.typography.titleMedium)
            Row(
                modifier = Modifier.horizontalScroll(rememberScrollState()),
                horizontalArrangement = Arrangement.spacedBy(Insets.xs),
            ) {
                // One chip is drawn for each enum entry, in declaration order; tapping a chip
                // writes its period into state, which triggers recomposition and a new filtered
                // list.
                PlayedGamePeriod.entries.forEach { period ->
                    AppChoiceChip(
                        text = period.label,
                        selected = selectedPeriod == period,
                        onClick = { selectedPeriod = period },
                    )
                }
            }
        }

        item {
            Text("Порядок", style = MaterialTheme.typography.titleMedium)
            Row(
                modifier = Modifier.horizontalScroll(rememberScrollState()),
                horizontalArrangement = Arrangement.spacedBy(Insets.xs),
            ) {
                // The sort chips work the same way: the tapped value replaces selectedSort and the
                // list is rebuilt in the new order.
                PlayedGameSort.entries.forEach { sort ->
                    AppChoiceChip(
                        text = sort.label,
                        selected = selectedSort == sort,
                        onClick = { selectedSort = sort },
                    )
                }
            }
        }

        // When the chosen period and sort produce no items, a single empty-state item is shown in
        // place of the tiles.
        if (list.isEmpty()) {
            item {
                AppEmptyState(
                    title = "Партий нет",
                    message = "Запишите первую партию из каталога.",
                    actionLabel = "Играть",
                    onAction = onPlay,
                )
            }
        } else {
            // Keys are gameId, so each gameId must appear at most once in the list, or LazyColumn
            // fails on duplicate keys; stable keys keep each row tied to its game when the sort
            // order changes.
            items(list.size, key = { list[it].gameId }) { index ->
                val topGame = list[index]
                val item = topGame.toGameItemUi()
                GameItemTile(game = item, onClick = { onGame(topGame.gameId) })
            }
        }
    }
}

/**
 * lastPlayedAt is passed to the tile as its metadata and playCount as its plays.
 */
private fun TopGameUi.toGameItemUi(): GameItemUi = GameItemUi(
    name = gameName,
    imageUrl = imageUrl,
    metadata = lastPlayedAt,
    plays = playCount,
)
