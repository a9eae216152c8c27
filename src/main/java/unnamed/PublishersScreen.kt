/*
 * Shows publisher preorders on a screen with two tabs, a publisher filter and a pull-to-refresh
 * list. PublishersScreen loads all preorders again each time a reload counter changes. On every
 * recomposition it builds the publisher list from the loaded games, applies the chosen publisher,
 * and splits the games by comparing their date strings with today's date through
 * activePublisherPreorders and expectedPublisherPreorders. The tab chips and PublisherFilter only
 * change screen state, so changing a filter never starts a new load. The smaller helpers draw
 * filter options and date rows, map a preorder to GameItemUi and turn a date string into a month
 * and year label.
 */
package unnamed

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.LocalShipping
import androidx.compose.material.icons.outlined.ShoppingBag
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.pulltorefresh.PullToRefreshBox
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow

import designsystem.components.AppEmptyState
import designsystem.components.AppCard
import designsystem.components.AppChoiceChip
import designsystem.components.AppErrorState
import designsystem.components.AppLoadingState
import designsystem.components.AppScreenLazyColumn
import designsystem.components.AppTopBar
import designsystem.components.appClickable
import designsystem.domain.GameItemUi
import designsystem.foundation.AppPalette
import designsystem.foundation.Insets
import designsystem.foundation.Radii

import java.util.concurrent.CancellationException

import kotlin.time.Clock
import kotlinx.datetime.TimeZone
import kotlinx.datetime.toLocalDateTime

/**
 * Serves as the chip label, as the first menu option and as the value meaning that no publisher
 * filter applies.
 */
private const val AllPublishers = "Все издатели"

/** Предел высоты раскрывающегося списка издателей. */
private val PublisherMenuMaxHeight = Insets.xl * 10

/**
 * Owns all screen state. Callers can pass their own listState so the scroll position outlives this
 * composable.
 */
@Composable
fun PublishersScreen(
    onUrl: (String) -> Unit,
    onGame: (PublisherPreorder) -> Unit,
    modifier: Modifier = Modifier,
    listState: LazyListState = rememberLazyListState(),
) {
    var games by remember { mutableStateOf<List<PublisherPreorder>>(emptyList()) }
    var loading by remember { mutableStateOf(true) }
    var error by remember { mutableStateOf<String?>(null) }
    // Bumping this counter restarts the LaunchedEffect below, which loads again. The pull gesture,
    // the retry button and the empty-state button all trigger a reload this way.
    var reload by remember { mutableStateOf(0) }
    var tab by remember { mutableStateOf(PublishersTab.Companies) }
    // Holds the raw choice. The value actually applied is selectedPublisher, so a publisher that
    // disappears after a reload falls back to all publishers without this state being rewritten.
    var publisher by remember { mutableStateOf(AllPublishers) }

    // Keyed on reload, so a new counter value cancels any load still running and starts a fresh
    // one.
    LaunchedEffect(reload) {
        loading = true
        error = null
        try {
            games = loadPreorders()
        } catch (e: CancellationException) {
            // Rethrown so that cancelling the effect, by a newer reload or by leaving the
            // composition, stops the coroutine instead of showing the network error.
            throw e
        } catch (_: Throwable) {
            // On failure the earlier games stay in memory, but the list shows the error because
            // the error branch is checked before the games are shown.
            error = "Не удалось загрузить предзаказы. Проверьте подключение к интернету."
        }
        loading = false
    }

    // LocalDate.toString gives a zero-padded year-month-day string in the system time zone. The
    // filters compare this string directly with the preorder date strings.
    val today = Clock.System.now().toLocalDateTime(TimeZone.currentSystemDefault()).date.toString()
    // Trimmed names that are empty are dropped, duplicates left after trimming merge, and the sort
    // ignores case, so "b" and "B" stay next to each other.
    val publishers = games.mapNotNull { it.publisher?.trim()?.takeIf(String::isNotEmpty) }
        .distinct()
        .sortedBy { it.lowercase() }
    val selectedPublisher = if (publisher in publishers) publisher else AllPublishers
    val publisherGames = if (selectedPublisher == AllPublishers) {
        games
    } else {
        // Trims each game's publisher so it matches the trimmed names offered in the menu.
        games.filter { it.publisher?.trim() == selectedPublisher }
    }
    val visibleGames = when (tab) {
        PublishersTab.Companies -> activePublisherPreorders(publisherGames, today)
        PublishersTab.Soon -> expectedPublisherPreorders(publisherGames, today)
    }

    Column(
        modifier
            .fillMaxSize()
            .background(AppPalette.background),
    ) {
        AppTopBar("Компании")

        Row(
            Modifier.padding(horizontal = Insets.md),
            horizontalArrangement = Arrangement.spacedBy(Insets.xs),
        ) {
            PublishersTab.entries.forEach { item ->
                AppChoiceChip(item.label, tab == item, { tab = item }, Modifier.weight(1f))
            }
        }

        PublisherFilter(
            value = selectedPublisher,
            publishers = publishers,
            onSelect = { publisher = it },
        )

        // isRefreshing follows loading, so the indicator also shows during the first load, not
        // only after a pull.
        PullToRefreshBox(
            isRefreshing = loading,
            onRefresh = { reload++ },
            modifier = Modifier
                .fillMaxWidth()
                .weight(1f),
        ) {
            AppScreenLazyColumn(
                modifier = Modifier.fillMaxSize(),
                Insets.md,
                listState = listState,
            ) {
                // The order matters: loading hides stale games during a reload, and an error takes
                // priority over an empty list.
                when {
                    loading -> item { GameListShimmer() }
                    error != null -> item { AppErrorState(error.orEmpty(), onRetry = { reload++ }) }
                    visibleGames.isEmpty() -> item {
                        // When a publisher filter causes the empty result, the action clears the
                        // filter. Otherwise it reloads.
                        val filtered = selectedPublisher != AllPublishers
                        AppEmptyState(
                            title = if (filtered) "У издателя нет игр в этой вкладке" else "Сейчас здесь пусто",
                            message = if (tab == PublishersTab.Companies) {
                                "Здесь появятся игры с уже начавшимся предзаказом."
                            } else {
                                "Здесь появятся игры с будущей датой предзаказа."
                            },
                            actionLabel = if (filtered) "Показать всех" else "Обновить",
                            onAction = { if (filtered) publisher = AllPublishers else reload++ },
                        )
                    }
                    else -> items(
                        count = visibleGames.size,
                        key = { visibleGames[it].id },
                    ) { index ->
                        PublisherPreorderItem(
                            games = visibleGames,
                            index = index,
                            onGame = onGame,
                            kind = tab,
                        )
                    }
                }
            }
        }
    }
}

/** Фильтр издателей: сворачиваемая строка выбора и список с ограниченной высотой. */
@Composable
private fun PublisherFilter(
    value: String,
    publishers: List<String>,
    onSelect: (String) -> Unit,
) {
    // Menu open state stays local to the filter. Choosing an option closes the menu before the
    // choice is reported.
    var expanded by remember { mutableStateOf(false) }

    Column(Modifier.padding(horizontal = Insets.md, vertical = Insets.xs)) {
        // The chip looks selected while the menu is open or while a publisher other than all
        // publishers is chosen.
        AppChoiceChip(
            text = if (value == AllPublishers) value else "Издатель: $value",
            selected = expanded || value != AllPublishers,
            onClick = { expanded = !expanded },
            modifier = Modifier.fillMaxWidth(),
        )

        if (expanded) {
            AppCard(Modifier.padding(top = Insets.xs)) {
                // heightIn caps the menu at PublisherMenuMaxHeight, and verticalScroll lets a
                // longer publisher list scroll inside that cap.
                Column(
                    Modifier
                        .heightIn(max = PublisherMenuMaxHeight)
                        .verticalScroll(rememberScrollState()),
                ) {
                    (listOf(AllPublishers) + publishers).forEach { publisher ->
                        PublisherFilterOption(
                            publisher = publisher,
                            selected = publisher == value,
                            onClick = {
                                expanded = false
                                onSelect(publisher)
                            },
                        )
                    }
                }
            }
        }
    }
}

/**
 * Highlights the current choice with the muted accent background and accent text, and cuts long
 * names to a single line.
 */
@Composable
private fun PublisherFilterOption(
    publisher: String,
    selected: Boolean,
    onClick: () -> Unit,
) {
    Surface(
        modifier = Modifier
            .fillMaxWidth()
            .appClickable(label = publisher, onClick = onClick),
        shape = RoundedCornerShape(Radii.xs),
        color = if (selected) AppPalette.accentMuted else AppPalette.card,
    ) {
        Text(
            text = publisher,
            modifier = Modifier.padding(horizontal = Insets.md, vertical = Insets.sm),
            color = if (selected) AppPalette.accent else AppPalette.textPrimary,
            style = MaterialTheme.typography.labelLarge,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis,
        )
    }
}

@Composable
internal fun PublisherDates(preorder: String?, arrival: String?) {
    // When both dates are missing, nothing is drawn, so no fixed-width column takes up space.
    if (preorder == null && arrival == null) return

    // The width stays fixed at four xl insets, so date columns line up from row to row.
    Column(Modifier.width(Insets.xl * 4)) {
        preorder?.let {
            PublisherDate(Icons.Outlined.ShoppingBag, it)
        }
        arrival?.let {
            PublisherDate(Icons.Outlined.LocalShipping, it)
        }
    }
}

@Composable
private fun PublisherDate(
    icon: ImageVector,
    text: String,
) {
    // The text takes the leftover width and can wrap to two lines, while the small icon stays at
    // the end.
    Row(verticalAlignment = Alignment.CenterVertically) {
        Text(
            text = text,
            modifier = Modifier.weight(1f),
            color = AppPalette.textSecondary,
            style = MaterialTheme.typography.labelSmall,
            textAlign = TextAlign.Start,
            maxLines = 2,
            overflow = TextOverflow.Ellipsis,
        )
        Icon(
            imageVector = icon,
            contentDescription = null,
            modifier = Modifier
                .padding(start = Insets.xxs)
                .width(Insets.sm),
            tint = AppPalette.textSecondary,
        )
    }
}

/**
 * A game counts as active when its preorder has started and its sale has not. A preorder_start
 * equal to today qualifies, but a sale_start equal to today excludes the game, because sale_start
 * must be later than today. Games without preorder_start are left out. The newest preorder starts
 * come first. String comparison only orders correctly when every date uses the same zero-padded
 * year-month-day form.
 */
fun activePublisherPreorders(
    games: List<PublisherPreorder>,
    today: String,
): List<PublisherPreorder> =
    games
        .filter { game ->
            val preorderStart = game.preorder_start
                ?: return@filter false
            val saleStart = game.sale_start

            preorderStart <= today && (saleStart == null || saleStart > today)
        }
        .sortedByDescending { it.preorder_start.orEmpty() }

/**
 * Keeps only preorders that start strictly after today, so a game whose start equals today appears
 * only in the active list. A null start makes the check false, and the soonest starts come first.
 */
fun expectedPublisherPreorders(
    games: List<PublisherPreorder>,
    today: String,
): List<PublisherPreorder> =
    games
        .filter { game ->
            game.preorder_start?.let { it > today } == true
        }
        .sortedBy { it.preorder_start.orEmpty() }

/**
 * metadata becomes the trimmed publisher name, or an empty string when there is none.
 */
internal fun PublisherPreorder.toGameItemUi() = GameItemUi(
    name = getDisplayName(),
    metadata = publisher?.trim().orEmpty(),
    imageUrl = image_url,
    yearPublished = year_published,
    bggRating = bgg_rating,
    bggRank = bgg_rank,
    isExpansion = is_expansion,
)

/** Даты формата YYYY-MM-DD показываем только месяцем и годом. */
fun formatPublisherMonthYear(value: String?): String? {
    // take(10) keeps only the date portion, so anything after the date, such as a time, is
    // ignored. A null input returns null.
    val datePart = value?.take(10) ?: return null
    val parts = datePart.split('-')

    // A value with only a year and a month splits into two parts, so it returns null.
    if (parts.size != 3) {
        return null
    }

    val month = parts[1].toIntOrNull()
    // The month must parse to a number from 1 to 12. The year part is passed through unchecked.
    if (month == null || month !in 1..12) {
        return null
    }

    val monthNames = listOf(
        "январь",
        "февраль",
        "март",
        "апрель",
        "май",
        "июнь",
        "июль",
        "август",
        "сентябрь",
        "октябрь",
        "ноябрь",
        "декабрь",
    )
    // A month part of "03" gives index 2, which is "март", followed by the year part as written.
    return "${monthNames[month - 1]} ${parts[0]}"
}

/** One preorder tile of the list, drawn by [PublishersItemContent]. */
@Composable
private fun LazyItemScope.PublisherPreorderItem(
    games: List<PublisherPreorder>,
    index: Int,
    onGame: (PublisherPreorder) -> Unit,
    kind: PublishersTab,
) = PublishersItemContent(games, onGame, remember(kind) { mutableStateOf(kind) })(this, index)

/** Placeholder shown while the preorders load. */
@Composable
private fun GameListShimmer() = AppLoadingState("Загружаем анонсы…")
