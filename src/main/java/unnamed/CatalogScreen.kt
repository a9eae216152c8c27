/*
 * Shows two screens, a debounced catalog search and a top-ranked game list, which share one
 * content composable and one CatalogContentState holder. Each screen gets its own composition
 * coroutine scope and its own event handlers. The private extension functions on the state set
 * loading and error at once, then launch a coroutine that later writes games, error and loading
 * back into the holder. CatalogContent reads those fields on each recomposition and renders
 * exactly one body branch, picked in a fixed priority order. A null query is the only thing that
 * tells the top-list mode apart from search mode.
 */
package unnamed

import androidx.compose.foundation.background
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.rememberScrollState
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.GridView
import androidx.compose.material.icons.filled.ViewList
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier

import designsystem.components.AppEmptyState
import designsystem.components.AppErrorState
import designsystem.components.AppIconButton
import designsystem.components.AppLoadingState
import designsystem.components.AppScreenLazyColumn
import designsystem.components.AppSearchField
import designsystem.components.AppTopBar
import designsystem.domain.GameGridCard
import designsystem.domain.GameItemTile
import designsystem.domain.GameItemUi
import designsystem.foundation.AppPalette
import designsystem.foundation.Insets

import java.util.concurrent.CancellationException

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * A trimmed query shorter than this never starts a request, and CatalogContent uses it to pick its
 * hint state; for example "  ab " trims to "ab" (2 characters), so the results are cleared
 * instead.
 */
private const val MinCatalogQueryLength = 3

/**
 * Time a typed query must stay unchanged before its request runs; a retry passes immediate = true
 * and skips this wait.
 */
private const val CatalogSearchDelayMillis = 400L

@Composable
fun CatalogScreen(
    onBack: () -> Unit,
    onGame: (CatalogGame) -> Unit,
    statusByGameId: Map<Int, String>,
    contentState: CatalogContentState = remember { CatalogContentState() },
) {
    val scope = rememberCoroutineScope()
    // Kept across recompositions so each keystroke can cancel the search launched by the previous
    // one; it lives outside contentState, so a new job slot starts whenever the screen re-enters
    // composition.
    val searchJob = remember { mutableStateOf<Job?>(null) }
    CatalogContent(
        title = "Каталог",
        state = contentState,
        onQueryChange = { query ->
            contentState.query = query
            contentState.search(scope, searchJob)
        },
        onRetry = { contentState.search(scope, searchJob, immediate = true) },
        onBack = onBack,
        onGame = onGame,
        statusByGameId = statusByGameId,
    )
}

@Composable
fun TopBggScreen(
    onBack: () -> Unit,
    onGame: (CatalogGame) -> Unit,
    statusByGameId: Map<Int, String>,
    contentState: CatalogContentState = remember { CatalogContentState() },
) {
    val scope = rememberCoroutineScope()
    // Runs once each time the screen enters composition; the emptiness check stops a
    // caller-supplied contentState that already holds games from loading again.
    LaunchedEffect(Unit) {
        if (contentState.games.isEmpty()) contentState.loadTopBgg(scope)
    }
    CatalogContent(
        title = "ТОП 100",
        state = contentState,
        onQueryChange = null,
        onRetry = { contentState.loadTopBgg(scope) },
        onBack = onBack,
        onGame = onGame,
        statusByGameId = statusByGameId,
    )
}

/**
 * Only the most recent call can write results, because the previous job is cancelled first. A
 * short query clears the state synchronously. A long one sets loading right away, so the spinner
 * also covers the debounce wait.
 */
private fun CatalogContentState.search(
    scope: CoroutineScope,
    searchJob: MutableState<Job?>,
    immediate: Boolean = false,
) {
    val normalizedQuery = query.trim()
    // If the old job is still in its delay it is cancelled before any request is made; loading
    // stays true because the newer call has just set it.
    searchJob.value?.cancel()
    if (normalizedQuery.length < MinCatalogQueryLength) {
        games = emptyList()
        loading = false
        error = null
    } else {
        loading = true
        error = null
        searchJob.value = scope.launch {
            if (!immediate) delay(CatalogSearchDelayMillis)
            try {
                games = searchCatalog(normalizedQuery)
            } catch (cause: CancellationException) {
                throw cause
            } catch (_: Throwable) {
                games = emptyList()
                error = "Не удалось выполнить поиск. Проверьте подключение к интернету."
            }
            // Reached after a success or a non-cancellation failure, so the spinner clears in both
            // cases.
            loading = false
        }
    }
}

/**
 * Unlike search, this keeps no job handle and has no delay; each call launches a fresh load on the
 * given scope.
 */
private fun CatalogContentState.loadTopBgg(scope: CoroutineScope) {
    loading = true
    error = null
    scope.launch {
        try {
            games = topBgg()
        } catch (cause: CancellationException) {
            throw cause
        } catch (_: Throwable) {
            games = emptyList()
            error = "Не удалось загрузить ТОП BGG. Проверьте подключение к интернету."
        }
        loading = false
    }
}

@Composable
private fun CatalogContent(
    title: String,
    state: CatalogContentState,
    onQueryChange: ((String) -> Unit)?,
    onRetry: () -> Unit,
    onBack: () -> Unit,
    onGame: (CatalogGame) -> Unit,
    statusByGameId: Map<Int, String>,
) {
    // A null query means the screen has no search field (top list mode).
    val query = if (onQueryChange != null) state.query else null
    // Reading the state fields here subscribes this composable to them, so any write from a
    // launched coroutine recomposes the list.
    val games = state.games
    val loading = state.loading
    val error = state.error
    val gridMode = state.gridMode
    val listState = state.listState
    AppScreenLazyColumn(
        Modifier.fillMaxSize().background(AppPalette.background),
        Insets.md,
        listState = listState,
    ) {
        item {
            AppTopBar(
                title,
                navigation = { AppIconButton(Icons.AutoMirrored.Filled.ArrowBack, "Назад", onBack) },
                actions = {
                    AppIconButton(
                        if (gridMode) {
                            Icons.Filled.ViewList
                        } else {
                            Icons.Filled.GridView
                        },
                        if (gridMode) "Показать список" else "Показать плитку",
                        { state.gridMode = !state.gridMode },
                    )
                },
            )
        }
        // The search field appears only in search mode; the top list has no query input.
        if (query != null && onQueryChange != null) {
            item {
                AppSearchField(
                    query,
                    onQueryChange,
                    hint = "Название игры — минимум 3 символа"
                )
            }
        }
        when {
            // Branch order sets priority: loading hides everything else, then an error, then the
            // empty states, and only then the results.
            loading -> item {
                AppLoadingState(message = if (query == null) "Загружаем ТОП BGG…" else "Ищем в каталоге…")
            }
            error != null -> item {
                AppErrorState(error, onRetry)
            }
            // Top mode with nothing loaded offers a retry button wired to onRetry.
            games.isEmpty() && query == null -> item {
                AppEmptyState("ТОП BGG пуст", "Попробуйте загрузить список ещё раз.", "Обновить", onRetry)
            }
            // Query is non-null here because the branch above caught null. With "ab", hasQuery is
            // true, so the button calls onQueryChange(""), which re-runs search on the empty query
            // and keeps the list empty.
            games.isEmpty() && query.orEmpty().trim().length < MinCatalogQueryLength -> item {
                val hasQuery = query.orEmpty().isNotEmpty()
                AppEmptyState(
                    "Найдите игру в каталоге",
                    "Введите минимум 3 символа — по-русски или по-английски.",
                    if (hasQuery) {
                        "Очистить поиск"
                    } else {
                        "Назад"
                    },
                    if (hasQuery) { { onQueryChange?.invoke(""); Unit } } else onBack,
                )
            }
            // The query was long enough, but the search returned no games.
            games.isEmpty() -> item {
                AppEmptyState(
                    "Ничего не найдено",
                    "Попробуйте другой вариант названия.",
                    "Очистить поиск",
                    { onQueryChange?.invoke("") },
                )
            }
            gridMode -> {
                // Pairs games into rows of two, and the last row holds one card when the count is
                // odd; 5 games give rows [0,1], [2,3], [4]. Row keys join ids with "-", such as
                // "12-34", so they stay unique only while game ids are unique.
                val gameRows = games.chunked(2)
                items(
                    gameRows.size,
                    key = { index -> gameRows[index].joinToString("-") { game -> game.id.toString() } },
                ) { rowIndex ->
                    Row(
                        Modifier.fillMaxWidth().horizontalScroll(rememberScrollState()),
                        horizontalArrangement = Arrangement.spacedBy(Insets.sm),
                    ) {
                        gameRows[rowIndex].forEach { game ->
                            GameGridCard(
                                game.uiModel(statusByGameId[game.id], query == null),
                                { onGame(game) }
                            )
                        }
                    }
                }
            }
            else -> items(games.size, key = { index -> games[index].id }) { index ->
                val game = games[index]
                // List mode keys each tile by game id, so game ids must not repeat.
                GameItemTile(
                    game.uiModel(statusByGameId[game.id], query == null),
                    { onGame(game) }
                )
            }
        }
    }
}

/**
 * Maps the library status strings "collection", "wishlist" and "preorder" to badge labels; null or
 * any other value gives no badge. bggRank is always passed, but trailingRank carries the rank only
 * in top mode and is null during search.
 */
private fun CatalogGame.uiModel(libraryStatus: String?, topMode: Boolean): GameItemUi {
    val status = when (libraryStatus) {
        "collection" -> "Владею"
        "wishlist" -> "Вишлист"
        "preorder" -> "Предзаказ"
        else -> null
    }
    val rank = bgg_rank
    return GameItemUi(
        name = displayName,
        metadata = "",
        badge = status,
        imageUrl = image_url,
        yearPublished = year_published,
        bggRating = bgg_rating,
        bggRank = rank,
        isExpansion = is_expansion,
        trailingRank = if (topMode) {
            rank
        } else {
            null
        },
    )
}
