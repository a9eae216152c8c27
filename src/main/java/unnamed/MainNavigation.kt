/*
 * Builds the app's main shell: a content area above a five-item bottom navigation bar. What the
 * content area shows is chosen first by a nullable string route, and only when the route is null
 * by the selected tab index. All navigation state lives here in remembered Compose state: the tab,
 * the route, the game picked for a details screen, and the library filter, query and sort. Child
 * screens therefore only get callbacks that rewrite this state. The caller's UiState is only read,
 * and every library change goes out through the on… callbacks, after which most handlers clear the
 * route to return to the tab view.
 */
package unnamed

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Build
import androidx.compose.material.icons.filled.Home
import androidx.compose.material.icons.filled.Notifications
import androidx.compose.material.icons.filled.Person
import androidx.compose.material.icons.filled.SportsEsports
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import designsystem.components.AppNavDestination
import designsystem.components.AppBottomNavigation
import designsystem.domain.GameCoverUi
import designsystem.foundation.AppPalette
import kotlinx.coroutines.launch
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import designsystem.components.AppButton
import designsystem.components.AppIconButton
import designsystem.components.AppScreenLazyColumn
import designsystem.components.AppTextField
import designsystem.components.AppTopBar
import designsystem.foundation.Insets
import designsystem.components.AppErrorState
import designsystem.components.AppLoadingState
import designsystem.domain.CollectionSummaryCard
import designsystem.domain.HomeActions
import designsystem.domain.HomeHeader
import designsystem.domain.PlaysSummaryCard
import designsystem.domain.RecentPlaysSection
import designsystem.domain.TopGamesSection
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import designsystem.components.AppCard
import designsystem.domain.RecentPlayUi
import designsystem.domain.TopGameUi

/**
 * Takes the whole UiState plus one callback per user action. Most callbacks are passed straight
 * through. The details-screen callbacks are wrapped so they carry the resolved Game, and several
 * wrappers also reset the route afterwards.
 */
@Composable
fun MainNavigation(
    state: UiState,
    platform: PlatformBridge,
    onSync: () -> Unit,
    onStartParty: (Game) -> Unit,
    onFinishParty: (Game, ActiveParty, String, Boolean) -> Unit,
    onDeletePlay: (String) -> Unit,
    onDeleteGame: (Game) -> Unit,
    onSetGameStatus: (Game, String) -> Unit,
    onSetGamePrice: (Game, Int?) -> Unit,
    onDeleteAccount: () -> Unit,
    onExport: () -> Unit,
    onImport: (LibrarySnapshot) -> Unit,
    onOpenUrl: (String) -> Unit,
    onLogout: () -> Unit,
    onLogin: () -> Unit,
) {
    // Indexes the bottom bar items 0 to 4. Any value above 3 falls to the else branch and shows
    // the profile screen, while the update check below fires only for exactly 4.
    var selectedTab by remember { mutableIntStateOf(0) }
    // Null means tab content is shown. A string selects a full-screen destination that hides the
    // tab. A string that matches no branch of the when below leaves the content box empty.
    val page = remember { mutableStateOf<String?>(null) }
    var route by page
    // The library filter, query and sort are kept here rather than inside LibraryScreen, so they
    // survive switching away from tab 1 and back. Only the query is cleared when the Games tab is
    // chosen.
    var libraryFilter by remember { mutableStateOf(LibraryFilter.All) }
    var expansionFilter by remember { mutableStateOf(ExpansionFilter.All) }
    var query by remember { mutableStateOf("") }
    var sort by remember { mutableStateOf(LibrarySort.Name) }
    var gridMode by remember { mutableStateOf(false) }
    // Each of these three must be set before the route is set to the matching value. If it is
    // still null, that branch's let renders nothing.
    val catalogGameState = remember { mutableStateOf<CatalogGame?>(null) }
    var catalogGame by catalogGameState
    val libraryGameState = remember { mutableStateOf<Game?>(null) }
    var libraryGame by libraryGameState
    var publisherPreorder by remember { mutableStateOf<PublisherPreorder?>(null) }
    // Records whether catalog details were opened from "catalog" or "top", so Back from
    // "catalogGame" returns to the list the user came from.
    val catalogReturn = remember { mutableStateOf<String?>("catalog") }
    var lastCatalogRoute by catalogReturn
    // List states are hoisted so scroll positions survive leaving a screen and coming back.
    // Catalog and top each get their own CatalogContentState so their scroll positions never mix.
    val mainListState = rememberLazyListState()
    val catalogContentState = remember { CatalogContentState() }
    val topContentState = remember { CatalogContentState() }

    // The bridge's event callback folds each event into updateState through reduceAppUpdateState.
    // Because it writes through the delegated property, it always reduces from the current value.
    // The bridge is remembered without keys, so it keeps the platform from the first composition.
    var updateState by remember { mutableStateOf(AppUpdateState()) }
    val updateBridge = remember {
        AppUpdateBridge(platform) { event ->
            updateState = reduceAppUpdateState(updateState, event)
        }
    }
    // Releases the bridge when MainNavigation leaves composition.
    DisposableEffect(updateBridge) { onDispose { updateBridge.dispose() } }
    // Looks for an app update whenever the profile tab is shown.
    LaunchedEffect(selectedTab, route) {
        if (selectedTab == 4 && route == null) updateBridge.check()
    }
    val playsListState = rememberLazyListState()
    val publishersListState = rememberLazyListState()

    // Keeps only games whose status is exactly "collection", passes them through
    // rememberSessionCollectionCovers, and maps each result to a name plus image_url for the home
    // screen.
    val collectionCovers = rememberSessionCollectionCovers(state.games.filter { it.status == "collection" })
        .map { GameCoverUi(it.displayName, it.image_url) }
    // Maps game id to status for games whose status is not null, so catalog lists can mark owned
    // games. If ids repeat, toMap keeps the last entry.
    val gameStatuses = state.games.mapNotNull { game -> game.status?.let { game.id to it } }.toMap()
    // Opens another game picked on a details screen: the library copy when there is one, else its
    // catalog card. The lambda is remembered per state, so it always searches the current game list.
    val openRelatedGame: (Game) -> Unit = remember(state) {
        { game -> openGame(state, page, libraryGameState, catalogGameState, catalogReturn, game) }
    }
    // Derives a screen name from tab and route. A null result logs nothing.
    val activeScreen = screenNameFor(selectedTab, route)
    val analyticsScope = rememberCoroutineScope()
    // Runs once each time the screen name changes. The log call is launched in a scope owned by
    // MainNavigation, so a quick second change does not cancel an earlier log, which a call inside
    // the effect's own coroutine would suffer.
    LaunchedEffect(activeScreen) {
        activeScreen?.let { screen ->
            analyticsScope.launch { reportScreen(screen, state) }
        }
    }

    // Games with a null status are never listed. A filter whose status is null keeps every status,
    // and a non-null one keeps only equal statuses. Expansion and query filters follow, and the
    // sort may use plays. For example, three games with statuses collection, wishlist and null
    // under a collection filter yield one game. The list is recomputed on every recomposition.
    val filtered = state.games
        .filter { it.status != null }
        .filter { libraryFilter.status == null || it.status == libraryFilter.status }
        .filter { it.matchesExpansionFilter(expansionFilter) }
        .filter { matchesLibraryQuery(it.displayName, query) }
        .let { sortLibraryGames(it, state.plays, sort) }

    // The weighted box takes all height left after the bottom bar has been measured.
    Column(Modifier.fillMaxSize().background(AppPalette.background)) {
        Box(modifier = Modifier.weight(1f), contentAlignment = Alignment.TopStart) {
            when (route) {
                "catalog" -> CatalogScreen(onBack = { route = null }, onGame = { catalog ->
                    catalogGame = catalog
                    lastCatalogRoute = "catalog"
                    route = "catalogGame"
                }, statusByGameId = gameStatuses, contentState = catalogContentState)
                "top" -> TopBggScreen(
                    onBack = { route = null },
                    onGame = { catalog ->
                        catalogGame = catalog
                        lastCatalogRoute = "top"
                        route = "catalogGame"
                    },
                    statusByGameId = gameStatuses,
                    contentState = topContentState,
                )
                "catalogGame" -> catalogGame?.let { catalog ->
                    val linkedGame = state.games.firstOrNull { it.id == catalog.id }
                    // When the catalog id matches a library game, the library version is used so
                    // owned data shows. Otherwise the catalog entry is converted, and hasGame
                    // tells the screen which case applies.
                    val game = linkedGame ?: catalog.toLibraryGame()
                    val plays = state.plays.filter { it.gameId == catalog.id }
                    val hasGame = linkedGame != null
                    val party = state.activeParty
                    // Back returns to the remembered catalog list, while status change and delete
                    // fall back to the tab view. The price change here only forwards the callback.
                    GameDetailsScreen(
                        game = game,
                        plays = plays,
                        isLocalGame = hasGame,
                        activeParty = party,
                        onBack = { route = lastCatalogRoute },
                        onStart = { onStartParty(game) },
                        onFinish = { party, finishedAt, won ->
                            onFinishParty(game, party, finishedAt, won)
                        },
                        onDeletePlay = onDeletePlay,
                        onStatus = { value ->
                            onSetGameStatus(game, value)
                            route = null
                        },
                        onPrice = { rub -> onSetGamePrice(game, rub) },
                        onDeleteGame = {
                            onDeleteGame(game)
                            route = null
                        },
                        onOpenUrl = onOpenUrl,
                        libraryGames = state.games,
                        onOpenGame = openRelatedGame,
                    )
                }
                "dice" -> DiceScreen(onBack = { route = null })
                "timer" -> TimerScreen(onBack = { route = null })
                "counters" -> CountersScreen(onBack = { route = null }, platform = platform)
                "tournaments" -> TournamentsScreen(onBack = { route = null }, platform = platform)
                "finger" -> FingerPickerScreen(onBack = { route = null })
                "import" -> ImportLibraryScreen(
                    onBack = { route = null },
                    onImport = {
                        onImport(it)
                        route = null
                    },
                )
                "plays" -> PlayedGamesScreen(
                    state = state,
                    onBack = { route = null },
                    onPlay = { route = "catalog" },
                    onGame = { id ->
                        state.games.firstOrNull { it.id == id }?.let {
                            // Selecting a play whose game id is not in the library does nothing.
                            libraryGame = it
                            route = "libraryGame"
                        }
                    },
                    listState = playsListState,
                )
                "libraryGame" -> libraryGame?.let { game ->
                    val plays = state.plays.filter { it.gameId == game.id }
                    // libraryGame is a stored copy that is never re-read from state.games, so
                    // every later change to it must be written here.
                    val party = state.activeParty
                    // After a price change the local copy is replaced with the new price so the
                    // open screen shows it at once. Status change and delete close the screen
                    // instead.
                    GameDetailsScreen(
                        game = game,
                        plays = plays,
                        isLocalGame = true,
                        activeParty = party,
                        onBack = { route = null },
                        onStart = { onStartParty(game) },
                        onFinish = { party, finishedAt, won ->
                            onFinishParty(game, party, finishedAt, won)
                        },
                        onDeletePlay = onDeletePlay,
                        onStatus = { value ->
                            onSetGameStatus(game, value)
                            route = null
                        },
                        onPrice = { rub ->
                            onSetGamePrice(game, rub)
                            libraryGame = game.copy(my_price = rub)
                        },
                        onDeleteGame = {
                            onDeleteGame(game)
                            route = null
                        },
                        onOpenUrl = onOpenUrl,
                        libraryGames = state.games,
                        onOpenGame = openRelatedGame,
                    )
                }
                "publisherGame" -> publisherPreorder?.let { preorder ->
                    val linkedGame = state.games.firstOrNull { it.id == preorder.id }
                    // Preorders are matched against the library by id. Plays are keyed on the id
                    // of whichever game was resolved.
                    val game = linkedGame ?: preorder.toGame()
                    val plays = state.plays.filter { it.gameId == game.id }
                    val hasGame = linkedGame != null
                    val party = state.activeParty
                    GameDetailsScreen(
                        game = game,
                        plays = plays,
                        isLocalGame = hasGame,
                        activeParty = party,
                        onBack = { route = null },
                        onStart = { onStartParty(game) },
                        onFinish = { party, finishedAt, won ->
                            onFinishParty(game, party, finishedAt, won)
                        },
                        onDeletePlay = onDeletePlay,
                        onStatus = { value ->
                            onSetGameStatus(game, value)
                            route = null
                        },
                        onPrice = { rub -> onSetGamePrice(game, rub) },
                        onDeleteGame = {
                            onDeleteGame(game)
                            route = null
                        },
                        onOpenUrl = onOpenUrl,
                        libraryGames = state.games,
                        onOpenGame = openRelatedGame,
                    )
                }
                // With no route, the selected tab decides the content.
                null -> when (selectedTab) {
                    0 -> {
                        // Opening the library from home switches to tab 1 with the given filter
                        // and an empty query, and leaves the route null.
                        HomeActivityScreen(
                            state = state,
                            covers = collectionCovers,
                            onCatalog = { route = "catalog" },
                            onTop = { route = "top" },
                            onOpenDice = { route = "dice" },
                            onAll = { route = "plays" },
                            onFilter = { filter ->
                                libraryFilter = filter
                                query = ""
                                selectedTab = 1
                            },
                            onGame = { game ->
                                libraryGame = game
                                route = "libraryGame"
                            },
                            onSync = onSync,
                        )
                    }
                    1 -> {
                        // The screen gets the filtered list and writes every control change back
                        // here. The next recomposition then refilters the list.
                        LibraryScreen(
                            games = filtered,
                            allGames = state.games,
                            plays = state.plays,
                            loading = state.loading,
                            error = state.error,
                            filter = libraryFilter,
                            onFilter = { libraryFilter = it },
                            expansionFilter = expansionFilter,
                            onExpansionFilter = { expansionFilter = it },
                            query = query,
                            onQuery = { query = it },
                            sort = sort,
                            onSort = { sort = it },
                            gridMode = gridMode,
                            onGridMode = { gridMode = it },
                            onSync = onSync,
                            onFindGames = { route = "catalog" },
                            onOpenGame = {
                                libraryGame = it
                                route = "libraryGame"
                            },
                            listState = mainListState,
                        )
                    }
                    // The preorder is stored before the route changes, so the "publisherGame"
                    // branch finds it.
                    2 -> PublishersScreen(
                        onUrl = onOpenUrl,
                        onGame = { preorder ->
                            publisherPreorder = preorder
                            route = "publisherGame"
                        },
                        listState = publishersListState,
                    )
                    // Tool routes leave selectedTab at 3, so their Back returns to this screen.
                    // The else branch builds the profile's view model: logged-in and error flags
                    // come from null checks on the session and error, and update start and
                    // complete go straight to the bridge.
                    3 -> ToolsHomeScreen(
                        onDice = { route = "dice" },
                        onCounters = { route = "counters" },
                        onTimer = { route = "timer" },
                        onFingerPicker = { route = "finger" },
                        onTournaments = { route = "tournaments" },
                    )
                    else -> ProfileHomeScreen(
                        ui = ProfileUi(
                            loggedIn = state.session != null,
                            displayName = state.session?.name,
                            hasSyncError = state.error != null,
                            lastSyncAt = state.lastSyncAt,
                            syncing = state.loading,
                            version = BuildInfo.VERSION,
                            buildHash = BuildInfo.HASH,
                            appUpdate = updateState,
                        ),
                        onSync = onSync,
                        onImport = { route = "import" },
                        onExport = onExport,
                        onPrivacy = { onOpenUrl("https://app.example/privacy/") },
                        onLogin = onLogin,
                        onLogout = onLogout,
                        onDeleteAccount = onDeleteAccount,
                        onStartUpdate = updateBridge::start,
                        onCompleteUpdate = updateBridge::complete,
                    )
                }
            }
        }

        // Any tap clears the route, so a full-screen destination also closes when the current tab
        // is tapped again. Choosing tab 1 also empties the query but keeps the filter and sort.
        AppBottomNavigation(
            destinations = listOf(
                AppNavDestination("Главная", Icons.Default.Home),
                AppNavDestination("Игры", Icons.Default.SportsEsports),
                AppNavDestination("Анонсы", Icons.Default.Notifications),
                AppNavDestination("Инструменты", Icons.Default.Build),
                AppNavDestination("Профиль", Icons.Default.Person),
            ),
            selected = selectedTab,
            onSelect = { index ->
                route = null
                if (index == 1) query = ""
                selectedTab = index
            },
        )
    }
}

/*
 * Helpers for a screen flow whose current page is a string key held in a MutableState, with
 * further state holders for the selected library game, the selected catalog game and the page to
 * return to from a catalog card. The accessor extensions read those holders. openGame chooses
 * which card to show. The status and price helpers copy a Game with one changed field and pass it
 * to an update callback, and the status helpers also clear the page. ImportLibraryScreen turns
 * pasted JSON into a LibrarySnapshot and either shows an error or hands the snapshot on.
 */
/**
 * Each accessor only reads its holder's value; setMenu is the only one here that writes.
 */
private fun MutableIntState.selectedTabValue(): Int = intValue
private fun MutableState<String?>.page(): String? = value
private fun MutableState<LibraryFilter>.filterValue(): LibraryFilter = value
private fun MutableState<ExpansionFilter>.expansionFilterValue(): ExpansionFilter = value
private fun MutableState<String?>.genreFilterValue(): String? = value
private fun MutableState<LibrarySort>.sortValue(): LibrarySort = value
private fun MutableState<Boolean>.menuValue(): Boolean = value
private fun MutableState<Boolean>.setMenu(value: Boolean) { this.value = value }
private fun MutableState<CatalogGame?>.catalogGameValue(): CatalogGame? = value
private fun MutableState<Game?>.libraryGameValue(): Game? = value
private fun MutableState<PublisherPreorder>.preorderValue(): PublisherPreorder = value
private fun MutableState<String?>.catalogReturnValue(): String? = value
private fun MutableState<AppUpdateState>.appUpdateValue(): AppUpdateState = value
private fun MutableState<String?>.setPage(value: String?) { this.value = value }
private fun MutableState<Game?>.setLibraryGame(value: Game?) { this.value = value }
private fun MutableState<CatalogGame?>.setCatalogGame(value: CatalogGame?) { this.value = value }
private fun MutableState<String?>.setCatalogReturn(value: String?) { this.value = value }

// Opens the library card when the game is owned, otherwise the catalog card,
// remembering the page to return to.
private fun openGame(
    state: UiState,
    page: MutableState<String?>,
    libraryGame: MutableState<Game?>,
    catalogGame: MutableState<CatalogGame?>,
    catalogReturn: MutableState<String?>,
    target: Game,
) {
    // The page is read before any write, so the remembered return target is the page that was open
    // when the game was chosen.
    val current = page.page()
    // Ownership is matched by id against state.games, and the owned entry is shown rather than
    // target, so the library card gets the library's own copy of the game.
    val owned = state.games.firstOrNull { it.id == target.id }
    if (owned != null) {
        libraryGame.setLibraryGame(owned)
        page.setPage("libraryGame")
    } else {
        catalogGame.setCatalogGame(target.toCatalogGame())
        // The return page is kept when one catalog card opens another. For example, library →
        // catalog card A → catalog card B still returns to library. A null page falls back to
        // "catalog".
        if (current != "catalogGame") {
            catalogReturn.setCatalogReturn(current ?: "catalog")
        }
        page.setPage("catalogGame")
    }
}

private fun setStatusAndClose(
    onUpdate: (Game, String) -> Unit,
    game: Game,
    page: MutableState<String?>,
    status: String,
) {
    // The callback receives both the updated copy and the new status. Clearing the page to null
    // afterwards closes the card.
    onUpdate(game.copy(status = status), status)
    page.setPage(null)
}

private fun setPrice(onUpdate: (Game, Int?) -> Unit, game: Game, price: Int?) {
    // A null price is passed through unchanged, and the page stays open.
    onUpdate(game.copy(my_price = price), price)
}

private fun setStatusAndCloseSecond(
    onUpdate: (Game, String) -> Unit,
    game: Game,
    page: MutableState<String?>,
    status: String,
) {
    // Same steps as setStatusAndClose: update through the callback, then close the card.
    onUpdate(game.copy(status = status), status)
    page.setPage(null)
}

private fun setPriceSecond(onUpdate: (Game, Int?) -> Unit, game: Game, price: Int?) {
    onUpdate(game.copy(my_price = price), price)
}

private fun setLibraryGameStatusAndClose(
    onUpdate: (Game, String) -> Unit,
    game: Game,
    page: MutableState<String?>,
    status: String,
) {
    // Same steps as setStatusAndClose: update through the callback, then close the card.
    onUpdate(game.copy(status = status), status)
    page.setPage(null)
}

// Also refreshes the opened library card with the new price.
private fun setLibraryGamePrice(
    game: Game,
    onUpdate: (Game, Int?) -> Unit,
    libraryGame: MutableState<Game?>,
    price: Int?,
) {
    val updated = game.copy(my_price = price)
    // The open card's state is replaced before the callback runs, so the card shows the new price
    // at once.
    libraryGame.setLibraryGame(updated)
    onUpdate(updated, price)
}

@Composable
private fun ImportLibraryScreen(
    onBack: () -> Unit,
    onImport: (LibrarySnapshot) -> Unit,
) {
    // The text and the error survive recomposition. Any edit clears the error so a stale message
    // doesn't linger.
    var json by remember { mutableStateOf("") }
    var error by remember { mutableStateOf<String?>(null) }

    AppScreenLazyColumn {
        item {
            AppTopBar(
                title = "Импорт JSON",
                navigation = {
                    AppIconButton(
                        Icons.AutoMirrored.Filled.ArrowBack,
                        "Назад",
                        onClick = onBack,
                    )
                },
            )
        }
        item {
            AppTextField(
                value = json,
                onValueChange = {
                    json = it
                    error = null
                },
                label = "JSON библиотеки",
                hint = "Вставьте экспортированный JSON",
                error = error,
            )
        }
        item {
            AppButton(
                text = "Импортировать",
                onClick = {
                    val snapshot = decodeLibrarySnapshot(json)
                    if (snapshot == null) {
                        // A null result from decodeLibrarySnapshot counts as unreadable input. The
                        // message stays until the text is edited.
                        error = "Не удалось прочитать JSON библиотеки"
                    } else {
                        // onImport only ever receives a successfully decoded snapshot.
                        onImport(snapshot)
                    }
                },
            )
        }
    }
}

/*
 * Builds the home activity screen from a UiState as a fixed header above a scrolling list of
 * collection summary, actions, play statistics, recent plays and top games. Only games whose
 * status is "collection" count as the collection, while the wishlist and preorder counts come from
 * every game. Taps on games arrive as ids and are looked up again in state.games before onGame is
 * called; every other callback is passed straight through.
 */
@Composable
private fun HomeActivityScreen(
    state: UiState,
    covers: List<GameCoverUi>,
    onCatalog: () -> Unit,
    onTop: () -> Unit,
    onOpenDice: () -> Unit,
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
            onSearch = onCatalog,
            onTop = onTop,
        )
        AppScreenLazyColumn(
            modifier = Modifier.weight(1f),
            horizontalPadding = Insets.lg,
        ) {
            item {
                // The collection is split by is_expansion, so 5 collection games with 2 expansions
                // show 3 owned and 2 expansions.
                CollectionSummaryCard(
                    games = collection.count { !it.is_expansion },
                    expansions = collection.count { it.is_expansion },
                    wishlist = state.games.count { it.status == "wishlist" },
                    preorders = state.games.count { it.status == "preorder" },
                    value = collectionValueLabel(collection),
                    covers = covers,
                    onFindFirstGame = onCatalog,
                    onWishlistClick = { onFilter(LibraryFilter.Wishlist) },
                    onPreordersClick = { onFilter(LibraryFilter.Preorder) },
                )
            }
            item {
                HomeActions(onOpenDice, onCatalog)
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
                    recent = activity.recent,
                    active = null,
                    onGame = { id -> state.games.firstOrNull { it.id == id }?.let(onGame) },
                )
            }
            if (activity.top.isNotEmpty()) {
                item {
                    TopGamesSection(
                        top = activity.top,
                        onGame = { id -> state.games.firstOrNull { it.id == id }?.let(onGame) },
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

/*
 * Turns game and play lists into home-screen activity data, converts between game models, maps tab
 * and route pairs to screen paths, and draws a placeholder screen. rememberActivity groups plays
 * by game to build both the single latest-played entry and the top-ten list. It also counts plays
 * over the last twelve months, which shiftMonth derives from the current UTC month.
 */
/**
 * Shows the title in the top bar and the subtitle inside one card, both aligned to the top start.
 */
@Composable
private fun MigrationPlaceholder(title: String, subtitle: String) {
    Column(
        modifier = Modifier.fillMaxSize().padding(Insets.md),
        horizontalAlignment = Alignment.Start,
        verticalArrangement = Arrangement.Top,
    ) {
        AppTopBar(title)
        AppCard {
            Text(subtitle, style = MaterialTheme.typography.bodyMedium)
        }
    }
}

fun rememberActivity(games: List<Game>, plays: List<Play>): HomeActivity {
    val gameById = games.associateBy { it.id }
    // A play counts toward a month only when its playedAt starts with the same seven-character
    // year-month prefix.
    val currentMonth = kotlin.time.Clock.System.now().toString().take(7) // "yyyy-MM" UTC
    // Runs oldest to newest: offset -11 comes first and the current month comes last.
    val activeMonths = (-11..0).map { shiftMonth(currentMonth, it) }
    val playCountByMonth = plays.groupingBy { it.playedAt.take(7) }.eachCount()

    // Plays whose gameId is missing from games are dropped. Sorting runs on the raw playedAt
    // strings before relativePlayDate rewrites them, and only the single latest game is kept.
    val last = plays
        .groupBy { it.gameId }
        .mapNotNull { (gameId, rows) ->
            val game = gameById[gameId] ?: return@mapNotNull null
            val latest = rows.maxByOrNull { it.playedAt } ?: return@mapNotNull null
            RecentPlayUi(
                gameId,
                game.displayName,
                latest.playedAt,
                rows.size,
                game.image_url,
            )
        }
        .sortedByDescending { it.lastPlayedAt }
        .take(1)
        .map { it.copy(lastPlayedAt = relativePlayDate(it.lastPlayedAt)) }

    // sortedByDescending is stable, so games with equal play counts keep their first-appearance
    // order from groupBy.
    val top = plays
        .groupBy { it.gameId }
        .mapNotNull { (gameId, rows) ->
            val game = gameById[gameId] ?: return@mapNotNull null
            val latest = rows.maxByOrNull { it.playedAt } ?: return@mapNotNull null
            TopGameUi(
                gameId,
                game.displayName,
                latest.playedAt,
                rows.size,
                game.image_url,
            )
        }
        .sortedByDescending { it.playCount }
        .take(10)
        .map { it.copy(lastPlayedAt = relativePlayDate(it.lastPlayedAt)) }

    // Yields twelve counts in activeMonths order, with zero for months that have no plays.
    return HomeActivity(
        activeMonths.map { playCountByMonth[it] ?: 0 },
        last,
        top,
    )
}

private fun shiftMonth(yearMonth: String, delta: Int): String {
    val year = yearMonth.substringBefore('-').toInt()
    val month = yearMonth.substringAfter('-').toInt()
    // Flattens year and month into one month index so that a delta can cross year boundaries. For
    // example, month 1 with delta -1 becomes year*12-1; floorDiv then gives year-1 and mod gives
    // 11, which is month 12.
    val index = year * 12 + (month - 1) + delta
    val shiftedYear = index.floorDiv(12)
    val shiftedMonth = index.mod(12) + 1
    return "$shiftedYear-${shiftedMonth.toString().padStart(2, '0')}"
}

/**
 * A blank name_en becomes null in the catalog form.
 */
private fun Game.toCatalogGame(): CatalogGame = CatalogGame(
    id = id,
    name_en = name_en.ifBlank { null },
    name_ru = name_ru,
    year_published = year_published,
    image_url = image_url,
    bgg_rating = bgg_rating,
    bgg_rank = bgg_rank,
    is_expansion = is_expansion,
    description = description,
    players = players,
    play_time = play_time,
    age = age,
    bgg_weight = bgg_weight,
    price = price,
    base_game_id = base_game_id,
    release_date = release_date,
    url = url,
)

/**
 * A null name_en becomes an empty string, and the eighth positional argument is always null.
 */
private fun PublisherPreorder.toGame(): Game = Game(
    id,
    name_en.orEmpty(),
    name_ru,
    year_published,
    bgg_rating,
    bgg_rank,
    image_url,
    null,
    price = price,
    description = description,
    players = players,
    play_time = play_time,
    age = age,
    is_expansion = is_expansion,
    release_date = release_date,
    url = url,
)

/**
 * A non-null route takes precedence over tab. Unknown routes and tabs outside 0 to 4 give null,
 * and all three game-detail routes map to "/game".
 */
fun screenNameFor(tab: Int, route: String?): String? = when (route) {
    null -> when (tab) {
        0 -> "/home"
        1 -> "/games"
        2 -> "/announcements"
        3 -> "/tools"
        4 -> "/profile"
        else -> null
    }
    "top" -> "/top"
    "plays" -> "/plays"
    "catalog" -> "/catalog"
    "import" -> "/import"
    "timer" -> "/tools/timer"
    "dice" -> "/tools/dice"
    "finger" -> "/tools/finger"
    "counters" -> "/tools/counters"
    "tournaments" -> "/tools/tournaments"
    "catalogGame", "publisherGame", "libraryGame" -> "/game"
    else -> null
}
