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
    onSetGamePrice: (Game, Int) -> Unit,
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
    var route by remember { mutableStateOf<String?>(null) }
    // The library filter, query and sort are kept here rather than inside LibraryScreen, so they
    // survive switching away from tab 1 and back. Only the query is cleared when the Games tab is
    // chosen.
    var libraryFilter by remember { mutableStateOf(LibraryFilter.All) }
    var expansionFilter by remember { mutableStateOf(ExpansionFilter.All) }
    var query by remember { mutableStateOf("") }
    var sort by remember { mutableStateOf(LibrarySort.Name) }
    var showFilters by remember { mutableStateOf(false) }
    // Each of these three must be set before the route is set to the matching value. If it is
    // still null, that branch's let renders nothing.
    var catalogGame by remember { mutableStateOf<CatalogGame?>(null) }
    var libraryGame by remember { mutableStateOf<Game?>(null) }
    var publisherPreorder by remember { mutableStateOf<PublisherPreorder?>(null) }
    // Records whether catalog details were opened from "catalog" or "top", so Back from
    // "catalogGame" returns to the list the user came from.
    var lastCatalogRoute by remember { mutableStateOf("catalog") }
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
    // Opens another game picked on a details screen.
    val openRelatedGame: (Game) -> Unit = remember(state) {
        { game ->
            val linkedGame = state.games.firstOrNull { it.id == game.id }
            // Only games already in state.games open. Clearing catalogGame and resetting
            // lastCatalogRoute ensures the library copy is what "libraryGame" shows. The lambda is
            // remembered per state, so it always searches the current game list.
            if (linkedGame != null) {
                libraryGame = linkedGame
                catalogGame = null
                lastCatalogRoute = "catalog"
                route = "libraryGame"
            }
        }
    }
    // Derives a screen name from tab and route. A null result logs nothing.
    val activeScreen = screenNameFor(selectedTab, route)
    val analyticsScope = rememberCoroutineScope()
    // Runs once each time the screen name changes. The log call is launched in a scope owned by
    // MainNavigation, so a quick second change does not cancel an earlier log, which a call inside
    // the effect's own coroutine would suffer.
    LaunchedEffect(activeScreen) {
        activeScreen?.let { screen ->
            analyticsScope.launch { logScreenView(screen, state) }
        }
    }

    // Games with a null status are never listed. A filter whose status is null keeps every status,
    // and a non-null one keeps only equal statuses. Expansion and query filters follow, and the
    // sort may use plays. For example, three games with statuses collection, wishlist and null
    // under a collection filter yield one game. The list is recomputed on every recomposition.
    val filtered = state.games
        .filter { it.status != null }
        .filter { libraryFilter.status == null || it.status == libraryFilter.status }
        .filter { matchesExpansionFilter(it, expansionFilter) }
        .filter { matchesLibraryQuery(it.displayName, query) }
        .sortLibraryGames(state.plays, sort)

    // The weighted box takes all height left after the bottom bar has been measured.
    Column(Modifier.fillMaxSize().background(AppPalette.background)) {
        Box(modifier = Modifier.weight(1f), contentAlignment = Alignment.TopStart) {
            when (route) {
                "catalog" -> CatalogScreen(onBack = { route = null }, onSelect = { catalog ->
                    catalogGame = catalog
                    lastCatalogRoute = "catalog"
                    route = "catalogGame"
                }, gameStatuses = gameStatuses, listState = catalogContentState)
                "top" -> TopBggScreen(
                    onBack = { route = null },
                    onSelect = { catalog ->
                        catalogGame = catalog
                        lastCatalogRoute = "top"
                        route = "catalogGame"
                    },
                    gameStatuses = gameStatuses,
                    listState = topContentState,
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
                        hasGame = hasGame,
                        activeParty = party,
                        onBack = { route = lastCatalogRoute },
                        onStartParty = { onStartParty(game) },
                        onFinishParty = { party, finishedAt, lostWin ->
                            onFinishParty(game, party, finishedAt, lostWin)
                        },
                        onDeletePlay = onDeletePlay,
                        onStatusChange = { value ->
                            onSetGameStatus(game, value)
                            route = null
                        },
                        onPriceChange = { rub -> onSetGamePrice(game, rub) },
                        onDeleteGame = {
                            onDeleteGame(game)
                            route = null
                        },
                        onOpenUrl = onOpenUrl,
                        allGames = state.games,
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
                    onAdd = { route = "catalog" },
                    onSelect = { id ->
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
                        hasGame = true,
                        activeParty = party,
                        onBack = { route = null },
                        onStartParty = { onStartParty(game) },
                        onFinishParty = { party, finishedAt, lostWin ->
                            onFinishParty(game, party, finishedAt, lostWin)
                        },
                        onDeletePlay = onDeletePlay,
                        onStatusChange = { value ->
                            onSetGameStatus(game, value)
                            route = null
                        },
                        onPriceChange = { rub ->
                            onSetGamePrice(game, rub)
                            libraryGame = game.copy(price = rub)
                        },
                        onDeleteGame = {
                            onDeleteGame(game)
                            route = null
                        },
                        onOpenUrl = onOpenUrl,
                        allGames = state.games,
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
                        hasGame = hasGame,
                        activeParty = party,
                        onBack = { route = null },
                        onStartParty = { onStartParty(game) },
                        onFinishParty = { party, finishedAt, lostWin ->
                            onFinishParty(game, party, finishedAt, lostWin)
                        },
                        onDeletePlay = onDeletePlay,
                        onStatusChange = { value ->
                            onSetGameStatus(game, value)
                            route = null
                        },
                        onPriceChange = { rub -> onSetGamePrice(game, rub) },
                        onDeleteGame = {
                            onDeleteGame(game)
                            route = null
                        },
                        onOpenUrl = onOpenUrl,
                        allGames = state.games,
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
                            gameCovers = collectionCovers,
                            onOpenCatalog = { route = "catalog" },
                            onOpenTop = { route = "top" },
                            onOpenDice = { route = "catalog" },
                            onOpenPlays = { route = "plays" },
                            onOpenLibrary = { filter ->
                                libraryFilter = filter
                                query = ""
                                selectedTab = 1
                            },
                            onOpenGame = { game ->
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
                            libraryFilter = libraryFilter,
                            onFilter = { libraryFilter = it },
                            expansionFilter = expansionFilter,
                            onExpansion = { expansionFilter = it },
                            query = query,
                            onQuery = { query = it },
                            sort = sort,
                            onSort = { sort = it },
                            showFilters = showFilters,
                            onShowFiltersChange = { showFilters = it },
                            onSync = onSync,
                            onOpenCatalog = { route = "catalog" },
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
                        onOpenUrl = onOpenUrl,
                        onOpenGame = { preorder ->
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
                        onOpenDice = { route = "dice" },
                        onOpenCounters = { route = "counters" },
                        onOpenTimer = { route = "timer" },
                        onOpenFinger = { route = "finger" },
                        onOpenTournaments = { route = "tournaments" },
                    )
                    else -> ProfileHomeScreen(
                        profile = ProfileUi(
                            isLoggedIn = state.session != null,
                            login = state.session?.name,
                            hasError = state.error != null,
                            lastSyncAt = state.lastSyncAt,
                            isSyncing = state.loading,
                            versionName = "1.17.2",
                            buildKey = "bc1abde",
                            update = updateState,
                        ),
                        onSync = onSync,
                        onImportLibrary = { route = "import" },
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
            items = listOf(
                AppNavDestination("Главная", Icons.Default.Home),
                AppNavDestination("Игры", Icons.Default.SportsEsports),
                AppNavDestination("Анонсы", Icons.Default.Notifications),
                AppNavDestination("Инструменты", Icons.Default.Build),
                AppNavDestination("Профиль", Icons.Default.Person),
            ),
            selectedIndex = selectedTab,
            onSelect = { index ->
                route = null
                if (index == 1) query = ""
                selectedTab = index
            },
        )
    }
}
