/*
 * Builds the app's main Compose screen: a five-tab shell with a bottom navigation bar, a home
 * dashboard, a filterable and sortable game library, two placeholder tabs and a caller-supplied
 * profile tab. MainAppScreen holds the library's status filter, expansion filter, query, sort and
 * grid/list choice, and derives the displayed list from UiState on each recomposition. It then
 * passes that list and the setters down to LibraryScreen, which only renders them and reports
 * changes back. The home tab's search field writes into the same query state and switches to the
 * library tab. Game.uiModel maps a Game to the GameItemUi used by list tiles and grid cards, and
 * statusLabel supplies the status text for badges and the details dialog.
 */
package unnamed

import androidx.compose.foundation.background
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.rememberScrollState
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Build
import androidx.compose.material.icons.filled.GridView
import androidx.compose.material.icons.filled.Home
import androidx.compose.material.icons.filled.Notifications
import androidx.compose.material.icons.filled.Person
import androidx.compose.material.icons.filled.Sort
import androidx.compose.material.icons.filled.SportsEsports
import androidx.compose.material.icons.filled.ViewList
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.pulltorefresh.PullToRefreshBox
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier

import designsystem.components.AppActionTile
import designsystem.components.AppBottomNavigation
import designsystem.components.AppCard
import designsystem.components.AppChoiceChip
import designsystem.components.AppDialog
import designsystem.components.AppEmptyState
import designsystem.components.AppErrorState
import designsystem.components.AppIconButton
import designsystem.components.AppLoadingState
import designsystem.components.AppNavDestination
import designsystem.components.AppScreenLazyColumn
import designsystem.components.AppSearchField
import designsystem.components.AppTopBar
import designsystem.domain.CollectionSummaryCard
import designsystem.domain.GameCoverUi
import designsystem.domain.GameGridCard
import designsystem.domain.GameItemUi
import designsystem.domain.GameItemTile
import designsystem.foundation.AppPalette
import designsystem.foundation.Insets

/**
 * Filters on is_expansion alone: All accepts every game, BaseOnly keeps games that are not
 * expansions, and ExpansionsOnly keeps expansions. The displayed list and both rows of chip counts
 * in LibraryScreen use this same test, so the counts agree with what a filter shows.
 */
fun Game.matchesExpansionFilter(filter: ExpansionFilter): Boolean = when (filter) {
    ExpansionFilter.All -> true
    ExpansionFilter.BaseOnly -> !is_expansion
    ExpansionFilter.ExpansionsOnly -> is_expansion
}

@Composable
fun MainAppScreen(
    state: UiState,
    onSync: () -> Unit,
    onLogout: () -> Unit,
    profileContent: @Composable () -> Unit
) {
    // Tab indices are 0 home, 1 library, 2 and 3 placeholders, and any other value the profile.
    // They must stay in the same order as the destinations passed to AppBottomNavigation below,
    // because selected and onSelect work with these same indices. The library state lives here
    // rather than in LibraryScreen, so it survives tab switches even though when(tab) removes
    // LibraryScreen from composition.
    var tab by remember { mutableIntStateOf(0) }
    var filter by remember { mutableStateOf(LibraryFilter.All) }
    var expansionFilter by remember { mutableStateOf(ExpansionFilter.All) }
    var query by remember { mutableStateOf("") }
    var sort by remember { mutableStateOf(LibrarySort.Name) }
    var grid by remember { mutableStateOf(false) }

    // Only games with status "collection" are passed in. Each result is reduced to a GameCoverUi
    // holding its display name and image URL for the home summary card.
    val collectionCoverImages = rememberSessionCollectionCovers(
        state.games.filter { it.status == "collection" }
    ).map { game -> GameCoverUi(game.displayName, game.image_url) }
    // Games with a null status never reach the library. The three filters must all pass. A filter
    // whose status is null (LibraryFilter.All in the chip counts) lets every status through, and
    // the query is checked against displayName only.
    val statusGames = state.games.filter { it.status != null }
    val filteredGames = statusGames
        .filter { filter.status == null || it.status == filter.status }
        .filter { it.matchesExpansionFilter(expansionFilter) }
        .filter { matchesLibraryQuery(it.displayName, query) }

    // Sorting uses the plays as well as the filtered games. Filtering and sorting rerun on every
    // recomposition of this screen, because nothing is memoized.
    val displayedGames = sortLibraryGames(filteredGames, state.plays, sort)

    Column(modifier = Modifier.fillMaxSize().background(AppPalette.background)) {
        // weight(1f) gives the tab content all the height left over after the bottom navigation
        // bar is measured.
        Box(modifier = Modifier.weight(1f)) {
            when (tab) {
                // onSearch runs on each value change of the home search field. It copies the text
                // into the library query, resets only the status filter to All (the expansion
                // filter and sort stay as they were) and jumps to the library tab, where the
                // search field continues showing the query.
                0 -> HomeScreen(
                    state             = state,
                    covers            = collectionCoverImages,
                    onGames           = { tab = 1 },
                    onSearch          = { value ->
                        query  = value
                        filter = LibraryFilter.All
                        tab    = 1
                    },
                    onSync = onSync
                )
                // onOpenGame is not passed, so it stays null, and tapping a game opens
                // LibraryScreen's own details dialog.
                1 -> LibraryScreen(
                    games = displayedGames,
                    allGames = state.games,
                    plays = state.plays,
                    loading = state.loading,
                    error = state.error,
                    filter = filter,
                    onFilter = { filter = it },
                    expansionFilter = expansionFilter,
                    onExpansionFilter = { expansionFilter = it },
                    query = query,
                    onQuery = { query = it },
                    sort = sort,
                    onSort = { sort = it },
                    gridMode = grid,
                    onGridMode = { grid = it },
                    onSync = onSync,
                    onFindGames = { }
                )
                // Both placeholder tabs send the user back to home through their single button.
                2 -> FutureScreen("Анонсы издателей") { tab = 0 }
                3 -> FutureScreen("Инструменты игрового стола") { tab = 0 }
                else -> profileContent()
            }
        }
        AppBottomNavigation(
            destinations = listOf(
                AppNavDestination("Главная", Icons.Default.Home),
                AppNavDestination("Игры", Icons.Default.SportsEsports),
                AppNavDestination("Анонсы", Icons.Default.Notifications),
                AppNavDestination("Инструменты", Icons.Default.Build),
                AppNavDestination("Профиль", Icons.Default.Person)
            ),
            selected = tab,
            onSelect = { tab = it }
        )
    }
}

@Composable
private fun HomeScreen(state: UiState, covers: List<GameCoverUi>, onGames: () -> Unit, onSearch: (String) -> Unit, onSync: () -> Unit) {
    val owned = state.games.filter { it.status == "collection" }
    val wishlist = state.games.count { it.status == "wishlist" }
    val preorder = state.games.count { it.status == "preorder" }
    val featured = owned.take(3)
    AppScreenLazyColumn(Modifier.fillMaxSize(), horizontalPadding = Insets.md) {
        item { AppTopBar("Игротека") }
        // Shows the session name when a session exists and its name is not blank. Otherwise it
        // shows the fixed fallback label.
        item { Text(state.session?.name?.takeIf(String::isNotBlank) ?: "Личная коллекция", color = AppPalette.textSecondary, style = MaterialTheme.typography.bodyMedium) }
        item {
            // The value is always the empty string, so this field never holds text. Each change is
            // handed straight to onSearch, which moves the user to the library with that text as
            // the query.
            AppSearchField(
                value = "",
                onValueChange = onSearch,
                hint = "Найти игру в библиотеке"
            )
        }
        // Loading and error states appear only while there are no games at all, so already-loaded
        // games stay visible during a refresh or after a failed sync. The empty state depends only
        // on owned games, so it shows even when wishlist or preorder games exist.
        if (state.loading && state.games.isEmpty()) item { AppLoadingState("Загружаю коллекцию…") }
        else if (state.error != null && state.games.isEmpty()) item { AppErrorState(state.error, onSync) }
        else if (owned.isEmpty()) item { AppEmptyState("В разделе «Владею» пусто", "Коллекция появится после синхронизации.", "Обновить", onSync) }
        else {
            item {
                // Arguments are positional, and the second is always 0. The lambda that calls
                // onSearch("") clears the query, resets the status filter and opens the library.
                // The last two arguments both open the library directly.
                CollectionSummaryCard(
                    owned.size,
                    0,
                    wishlist,
                    preorder,
                    collectionValueLabel(owned),
                    covers,
                    { onSearch("") },
                    onGames,
                    onGames
                )
            }
            item {
                AppActionTile(
                    title = "Вся библиотека",
                    icon = Icons.Default.SportsEsports,
                    onClick = onGames,
                )
            }
            // featured holds the first three owned games in the order of state.games, unsorted.
            // uiModel is called without plays, so these tiles never show a play count.
            items(featured, key = { it.id }) { game -> GameItemTile(game.uiModel(), onClick = onGames) }
        }
    }
}

/**
 * The price prefers my_price and falls back to price, and each is converted with toLong before
 * formatting. The badge appears only for wishlist and preorder games. Plays are shown only for
 * owned base games, and only when a count was supplied. metadata is always empty.
 */
internal fun Game.uiModel(plays: Int? = null) = GameItemUi(
    name = displayName,
    metadata = "",
    badge = statusLabel(status).takeIf { status == "wishlist" || status == "preorder" },
    plays = plays?.takeIf { status == "collection" && !is_expansion },
    price = my_price?.let { formatRoubles(it.toLong()) } ?: price?.let { formatRoubles(it.toLong()) },
    imageUrl = image_url,
    yearPublished = year_published,
    bggRating = bgg_rating,
    bggRank = bgg_rank,
    isExpansion = is_expansion
)

/**
 * Any status other than wishlist or preorder, including "collection" and null, gets the collection
 * label.
 */
private fun statusLabel(status: String?) = when (status) {
    "wishlist" -> "Вишлист"
    "preorder" -> "Предзаказ"
    else -> "В коллекции"
}

@Composable
fun LibraryScreen(
    games: List<Game>,
    allGames: List<Game>,
    plays: List<Play>,
    loading: Boolean,
    error: String?,
    filter: LibraryFilter,
    onFilter: (LibraryFilter) -> Unit,
    expansionFilter: ExpansionFilter,
    onExpansionFilter: (ExpansionFilter) -> Unit,
    query: String,
    onQuery: (String) -> Unit,
    sort: LibrarySort,
    onSort: (LibrarySort) -> Unit,
    gridMode: Boolean,
    onGridMode: (Boolean) -> Unit,
    onSync: () -> Unit,
    onFindGames: () -> Unit,
    onOpenGame: ((Game) -> Unit)? = null,
    listState: LazyListState = rememberLazyListState()
) {
    // dialogGame and sortMenuOpen are remembered in this composable, so leaving the library tab
    // closes the dialog and the sort menu.
    var dialogGame by remember { mutableStateOf<Game?>(null) }
    var sortMenuOpen by remember { mutableStateOf(false) }
    // Maps each gameId to its number of plays. A game with no plays has no key, so its lookup
    // returns null and uiModel hides the count.
    val playCountByGameId = plays.groupingBy { it.gameId }.eachCount()
    // Built from the unfiltered allGames, not from the displayed games. The chip counts and the
    // loading and error checks therefore ignore the query and current filters, and a query that
    // matches nothing produces the empty state instead of a loading or error state.
    val statusGames = allGames.filter { it.status != null }
    // The refresh indicator follows the loading flag, and a pull calls onSync.
    PullToRefreshBox(
        isRefreshing = loading,
        onRefresh = onSync,
        modifier = Modifier.fillMaxSize()
    ) {
        AppScreenLazyColumn(Modifier.fillMaxSize(), horizontalPadding = Insets.md, listState = listState) {
            item {
                Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(Insets.xs), verticalAlignment = Alignment.CenterVertically) {
                    AppSearchField(query, onQuery, modifier = Modifier.weight(1f), hint = "Поиск по списку")
                    // Toggles an inline sort menu rendered as a card item below the search row.
                    // The accessibility description includes the current sort label.
                    AppIconButton(
                        icon = Icons.Default.Sort,
                        contentDescription = "Сортировка: ${sort.label.lowercase()}",
                        onClick = { sortMenuOpen = !sortMenuOpen }
                    )
                    AppIconButton(
                        icon = if (gridMode) Icons.Default.ViewList else Icons.Default.GridView,
                        contentDescription = if (gridMode) "Показать список" else "Показать плитку",
                        onClick = { onGridMode(!gridMode) }
                    )
                }
            }
            if (sortMenuOpen) {
                item {
                    AppCard {
                        Column(verticalArrangement = Arrangement.spacedBy(Insets.xs)) {
                            // Picking an option closes the menu before reporting the choice
                            // upward.
                            LibrarySort.entries.forEach { option ->
                                AppChoiceChip(
                                    text = option.label,
                                    selected = option == sort,
                                    onClick = {
                                        sortMenuOpen = false
                                        onSort(option)
                                    },
                                    modifier = Modifier.fillMaxWidth()
                                )
                            }
                        }
                    }
                }
            }
            item {
                Row(horizontalArrangement = Arrangement.spacedBy(Insets.xs), verticalAlignment = Alignment.Top, modifier = Modifier.horizontalScroll(rememberScrollState())) {
                    LibraryFilter.entries.forEach {
                        // Each status chip counts games that match that chip's status and the
                        // current expansion filter, ignoring the query. For example, with BaseOnly
                        // selected, the wishlist chip counts only wishlist games that are not
                        // expansions.
                        val count = statusGames.count { game ->
                            game.matchesExpansionFilter(expansionFilter) && (it.status == null || game.status == it.status)
                        }
                        AppChoiceChip("${it.label} $count", filter == it, { onFilter(it) })
                    }
                }
            }
            item {
                Row(horizontalArrangement = Arrangement.spacedBy(Insets.xs), verticalAlignment = Alignment.Top, modifier = Modifier.horizontalScroll(rememberScrollState())) {
                    ExpansionFilter.entries.forEach {
                        // The counts cross the other way: each expansion chip counts within the
                        // current status filter. The All chip shows only its label, without a
                        // count.
                        val count = statusGames.count { game -> game.matchesExpansionFilter(it) && (filter.status == null || game.status == filter.status) }
                        val label = if (it == ExpansionFilter.All) it.label else "${it.label} $count"
                        AppChoiceChip(label, expansionFilter == it, { onExpansionFilter(it) })
                    }
                }
            }
            if (loading && statusGames.isEmpty()) item { AppLoadingState("Загружаю игры…") }
            else if (error != null && statusGames.isEmpty()) item { AppErrorState(error, onSync) }
            else if (games.isEmpty()) {
                item {
                    // A non-blank query takes priority and gives the "not found" title. Otherwise
                    // the title depends on the expansion filter first, and on the status filter
                    // only when the expansion filter is All. The action clears the query when
                    // there is one and calls onFindGames otherwise.
                    val emptyTitle = if (query.isNotBlank()) "Ничего не найдено" else when (expansionFilter) {
                        ExpansionFilter.All -> when (filter) {
                            LibraryFilter.All -> "Списки пусты. Добавь первую игру!"
                            LibraryFilter.Collection -> "Пока пусто. Добавь первую игру!"
                            LibraryFilter.Wishlist -> "Вишлист пуст. Добавь желаемую игру!"
                            LibraryFilter.Preorder -> "Предзаказов нет"
                        }
                        ExpansionFilter.BaseOnly -> "Базовых игр в списках нет"
                        ExpansionFilter.ExpansionsOnly -> "Дополнений в списках нет"
                    }
                    AppEmptyState(
                        title = emptyTitle,
                        message = if (query.isNotBlank()) {
                            "Попробуйте изменить запрос или очистить поиск."
                        } else {
                            "Найдите игру в общем каталоге и добавьте её в нужный раздел."
                        },
                        actionLabel = if (query.isNotBlank()) "Очистить поиск" else "Найти игру",
                        onAction = { if (query.isNotBlank()) onQuery("") else onFindGames() }
                    )
                }
            } else if (gridMode) {
                // Pairs games into rows. For example, five games give rows of 2, 2 and 1. Each row
                // is keyed by its ids joined with "-", such as "12-40", so a row's key changes
                // whenever sorting or filtering regroups its pair.
                val rows = games.chunked(2)
                items(rows, key = { row -> row.joinToString("-") { it.id.toString() } }) { row ->
                    Row(horizontalArrangement = Arrangement.spacedBy(Insets.xs)) {
                        // A tap goes to onOpenGame when the caller supplied one, and opens the
                        // local details dialog otherwise.
                        row.forEach { game ->
                            GameGridCard(
                                game.uiModel(playCountByGameId[game.id]),
                                onClick = { if (onOpenGame != null) onOpenGame(game) else { dialogGame = game } },
                                modifier = Modifier.weight(1f)
                            )
                        }
                    }
                }
            } else {
                // Keyed by id, so each tile keeps its identity when sorting or filtering reorders
                // the list.
                items(games, key = { it.id }) { game ->
                    GameItemTile(
                        game.uiModel(playCountByGameId[game.id]),
                        onClick = { if (onOpenGame != null) onOpenGame(game) else { dialogGame = game } }
                    )
                }
            }
        }
    }
    // Drawn outside the refresh box while dialogGame is set. The year line is left out when
    // year_published is null, and the status line always appears. Both confirm and dismiss clear
    // dialogGame to close the dialog.
    dialogGame?.let { game ->
        val details = listOfNotNull(
            game.year_published?.let { "Год: ${it}" },
            "Статус: ${statusLabel(game.status)}"
        ).joinToString("\n")
        AppDialog(
            title = game.displayName,
            message = details,
            confirmText = "Закрыть",
            onConfirm = { dialogGame = null },
            onDismiss = { dialogGame = null }
        )
    }
}

/**
 * A placeholder tab showing a title and an empty state whose only action calls onHome.
 */
@Composable private fun FutureScreen(title: String, onHome: () -> Unit) = Column(
    modifier = Modifier.fillMaxSize().padding(Insets.md)
) {
    AppTopBar(title)
    AppEmptyState("Следующий этап миграции", "Этот раздел будет перенесён без отдельной реализации для платформ.", "На главную", onHome)
}
