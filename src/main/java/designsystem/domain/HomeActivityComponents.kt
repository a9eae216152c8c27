/*
 * Builds the home screen's activity blocks as stateless Compose functions: a header with a search
 * field and a top-list button, two action buttons, a card that sums up plays with a twelve-bar
 * monthly chart, a section with the running and recent plays, and a section of most-played games.
 * Each public function draws only the data it receives and passes taps out through its lambda
 * parameters, so navigation and data loading stay with the caller. Game rows send their gameId to
 * onGame. PlaysSummaryCard requires exactly twelve monthly values before it draws anything.
 */
package designsystem.domain

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Add
import androidx.compose.material.icons.outlined.Casino
import androidx.compose.material.icons.outlined.EmojiEvents
import androidx.compose.material.icons.outlined.ChevronRight
import androidx.compose.material.icons.outlined.Leaderboard
import androidx.compose.material.icons.outlined.PlayCircle
import androidx.compose.material.icons.outlined.Schedule
import androidx.compose.material.icons.outlined.Search
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp

import designsystem.components.AppButtonVariant
import designsystem.components.AppButton
import designsystem.components.AppBadge
import designsystem.components.AppCard
import designsystem.components.AppCover
import designsystem.components.appClickable
import designsystem.foundation.AppPalette
import designsystem.foundation.Insets
import designsystem.foundation.Radii
import designsystem.foundation.touchTarget

/** Верхняя панель: строка поиска и кнопка «ТОП BGG» справа. */
@Composable
fun HomeHeader(
    onSearch: () -> Unit,
    onTop: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // The outer Surface paints the header background across the full width; the caller's modifier
    // applies here, not to the inner row.
    Surface(modifier = modifier.fillMaxWidth(), color = AppPalette.background) {
        Row(
            modifier = Modifier.padding(horizontal = Insets.lg, vertical = Insets.xs),
            horizontalArrangement = Arrangement.spacedBy(Insets.xs),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // weight(1f) lets the search field take whatever width the square button leaves, and
            // height(touchTarget) gives it the same height as that button so both line up in the
            // row.
            Surface(
                modifier = Modifier
                    .weight(1f)
                    .height(touchTarget)
                    .appClickable(label = "Найти игру", onClick = onSearch),
                shape = RoundedCornerShape(Radii.xl),
                color = AppPalette.card,
                border = androidx.compose.foundation.BorderStroke(1.dp, AppPalette.border),
            ) {
                Row(Modifier.padding(horizontal = Insets.md), verticalAlignment = Alignment.CenterVertically) {
                    // The icon has no description because the text beside it already names the
                    // field.
                    Icon(Icons.Outlined.Search, contentDescription = null, tint = AppPalette.textSecondary)
                    Text("Найти игру", Modifier.padding(start = Insets.xs), color = AppPalette.textSecondary)
                }
            }
            // Square button, touchTarget on each side; the icon inside carries the same text as
            // the click label.
            Surface(
                modifier = Modifier
                    .size(touchTarget)
                    .appClickable(label = "ТОП BGG", onClick = onTop),
                shape = RoundedCornerShape(Radii.xl),
                color = AppPalette.accentMuted,
                border = androidx.compose.foundation.BorderStroke(1.dp, AppPalette.border),
            ) {
                Box(contentAlignment = Alignment.Center) {
                    Icon(Icons.Outlined.EmojiEvents, contentDescription = "ТОП BGG", tint = AppPalette.accent)
                }
            }
        }
    }
}

/** Две равные кнопки: «Играть» и «Добавить игру». */
@Composable
fun HomeActions(
    onOpenDice: () -> Unit,
    onAdd: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // Top alignment keeps both buttons flush at the top when one label wraps to two lines and
    // grows taller than the other.
    Row(
        modifier = modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.spacedBy(Insets.xs),
        verticalAlignment = Alignment.Top,
    ) {
        // Both buttons get weight(1f), so they split the width equally whatever their label
        // lengths; singleLine = false lets a long label wrap instead of being cut.
        AppButton(
            text = "Играть",
            onClick = onOpenDice,
            modifier = Modifier.weight(1f),
            variant = AppButtonVariant.Primary,
            icon = Icons.Outlined.Casino,
            textStyle = MaterialTheme.typography.labelMedium.copy(fontWeight = FontWeight.Bold),
            singleLine = false,
        )
        AppButton(
            text = "Добавить игру",
            onClick = onAdd,
            modifier = Modifier.weight(1f),
            variant = AppButtonVariant.Tonal,
            icon = Icons.Outlined.Add,
            textStyle = MaterialTheme.typography.labelMedium.copy(fontWeight = FontWeight.Bold),
            singleLine = false,
        )
    }
}

/**
 * Shows the total number of plays with its word, the win percentage, and a monthly chart captioned
 * from a year ago on the left to now on the right, so sparkline is read oldest first and its last
 * item is the current month. The list must hold exactly twelve values: any other size makes
 * require throw IllegalArgumentException during composition, before anything is drawn. total and
 * winPercent are printed as given with no clamping, so a winPercent of 130 shows as 130%.
 */
@Composable
fun PlaysSummaryCard(
    total: Int,
    winPercent: Int,
    sparkline: List<Int>,
    modifier: Modifier = Modifier,
) {
    require(sparkline.size == 12) { "Для графика нужны значения за 12 месяцев" }

    AppCard(modifier = modifier) {
        Column(modifier = Modifier.fillMaxWidth()) {
            Row(
                modifier = Modifier.fillMaxWidth(),
                verticalAlignment = Alignment.Bottom,
                horizontalArrangement = Arrangement.SpaceBetween,
            ) {
                Row(verticalAlignment = Alignment.Bottom) {
                    // При нуле партий число приглушаем до secondary.
                    val hasData = total != 0
                    Text(
                        total.toString(),
                        style = MaterialTheme.typography.headlineMedium,
                        color = if (hasData) AppPalette.textPrimary else AppPalette.textSecondary,
                    )
                    // playsWord receives the same total, so the word printed after the number
                    // matches the count shown.
                    Text(
                        playsWord(total),
                        modifier = Modifier.padding(start = Insets.xs, bottom = Insets.xxs),
                        style = MaterialTheme.typography.bodySmall,
                    )
                }
                Row(verticalAlignment = Alignment.Bottom) {
                    // Zero wins is dimmed to the secondary colour, the same rule the play total
                    // follows.
                    Text(
                        "$winPercent%",
                        style = MaterialTheme.typography.titleLarge,
                        fontWeight = FontWeight.Bold,
                        color = if (winPercent != 0) AppPalette.accent else AppPalette.textSecondary,
                    )
                    Text(
                        "побед",
                        modifier = Modifier.padding(start = Insets.xs, bottom = Insets.xxs),
                        style = MaterialTheme.typography.bodySmall,
                    )
                }
            }
            PlaysSparkline(values = sparkline, modifier = Modifier.padding(top = Insets.sm))
            // The two captions mark the chart's ends: the first bar is the oldest month and the
            // last bar the most recent.
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(top = Insets.xxs),
                verticalAlignment = Alignment.Top,
                horizontalArrangement = Arrangement.SpaceBetween,
            ) {
                Text(
                    "год назад",
                    style = MaterialTheme.typography.labelSmall,
                )
                Text(
                    "сейчас",
                    style = MaterialTheme.typography.labelSmall,
                )
            }
        }
    }
}

/**
 * Draws one bar per value with its number beneath, in equal-width columns, each bar scaled against
 * the largest value. Negative inputs count as zero, both in bar height and in the printed digit.
 */
@Composable
private fun PlaysSparkline(values: List<Int>, modifier: Modifier = Modifier) {
    // Largest value, floored at 0; an empty list also gives 0, so the ratio below never divides by
    // zero or by a negative max.
    val max = values.maxOrNull()?.coerceAtLeast(0) ?: 0
    Row(
        modifier = modifier
            .fillMaxWidth()
            .semantics(mergeDescendants = true) {
                // Merging descendants makes a screen reader announce the whole chart once with
                // this text instead of each digit separately; the text lists the values as passed,
                // while the digits under the bars show them clamped at zero.
                contentDescription =
                    "Партии по месяцам за последние 12 месяцев: ${values.joinToString(", ")}"
            },
        horizontalArrangement = Arrangement.spacedBy(Insets.xs),
        verticalAlignment = Alignment.Top,
    ) {
        values.forEachIndexed { index, rawValue ->
            val value = rawValue.coerceAtLeast(0)
            // Bar height as a share of the tallest bar, kept between 0.12 and 1 so even an empty
            // month shows a short stub. Example: with max 10, a value of 3 gives 0.3; a value of 1
            // with max 20 gives 0.05, which is raised to 0.12; when every month is 0, all bars get
            // 0.12.
            val ratio = if (max == 0) 0.12f else (value.toFloat() / max).coerceIn(0.12f, 1f)
            Column(
                modifier = Modifier.weight(1f),
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                // The fixed-height box with bottom-centre alignment makes every bar grow upward
                // from one shared baseline, so the columns stay level whatever their ratios.
                Box(
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(Insets.xl),
                    contentAlignment = Alignment.BottomCenter,
                ) {
                    Surface(
                        modifier = Modifier
                            .fillMaxWidth()
                            .height(Insets.xl * ratio),
                        shape = RoundedCornerShape(Radii.xxs),
                        color = if (value == 0) {
                            // Zero months get a faint grey, so their 0.12 stub reads as empty
                            // rather than as a small count.
                            AppPalette.textSecondary.copy(alpha = 0.25f)
                        } else {
                            // The last bar, which the captions mark as the current month, is fully
                            // opaque; earlier months use 0.68 alpha.
                            AppPalette.accent.copy(alpha = if (index == values.lastIndex) 1f else 0.68f)
                        },
                    ) {}
                }
                // Цифра всегда в одну строку.
                Text(
                    value.toString(),
                    modifier = Modifier.padding(top = Insets.xxs),
                    style = MaterialTheme.typography.labelSmall,
                    maxLines = 1,
                )
            }
        }
    }
}

/**
 * Lists the play in progress first, then each recent play in the order given, under one header;
 * tapping a row passes that game's gameId to onGame.
 */
@Composable
fun RecentPlaysSection(
    recent: List<RecentPlayUi>,
    active: ActivePlayUi?,
    onGame: (Int) -> Unit,
    modifier: Modifier = Modifier,
) {
    // With no recent plays and no active play, the section emits nothing at all, header included.
    if (recent.isEmpty() && active == null) return
    Column(modifier = modifier.fillMaxWidth(), verticalArrangement = Arrangement.spacedBy(Insets.xs)) {
        HomeSectionHeader(Icons.Outlined.Schedule, "Последняя партия")
        if (active != null) ActivePlayRow(active) { onGame(active.gameId) }
        recent.forEach { recentUi ->
            RecentPlayRow(recentUi) { onGame(recentUi.gameId) }
        }
    }
}

@Composable
private fun RecentPlayRow(ui: RecentPlayUi, onClick: () -> Unit) {
    // Row for a finished play: cover, name, last-played text and the play count at the end, inside
    // a bordered card.
    Surface(
        modifier = Modifier
            .fillMaxWidth()
            .appClickable(label = ui.gameName, onClick = onClick),
        shape = RoundedCornerShape(Radii.md),
        color = AppPalette.card,
        border = androidx.compose.foundation.BorderStroke(1.dp, AppPalette.border),
    ) {
        Row(
            modifier = Modifier.padding(horizontal = Insets.sm, vertical = Insets.xs),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            AppCover(seed = ui.gameName, imageUrl = ui.imageUrl)
            // weight(1f) gives the text column all the width between the cover and the count, so a
            // long name is ellipsized instead of pushing the count off the row.
            Column(modifier = Modifier.weight(1f).padding(horizontal = Insets.sm)) {
                Text(
                    ui.gameName,
                    style = MaterialTheme.typography.titleSmall,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                )
                Text(
                    ui.lastPlayedAt,
                    style = MaterialTheme.typography.bodySmall,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                )
            }
            PlayCount(ui.playCount)
        }
    }
}

/** Строка идущей партии. */
@Composable
private fun ActivePlayRow(ui: ActivePlayUi, onClick: () -> Unit) {
    // The elevated colour and missing border set the running play apart from the bordered cards of
    // finished plays.
    Surface(
        modifier = Modifier
            .fillMaxWidth()
            .appClickable(label = ui.gameName, onClick = onClick),
        shape = RoundedCornerShape(Radii.md),
        color = AppPalette.elevated,
    ) {
        Row(
            modifier = Modifier.padding(horizontal = Insets.md, vertical = Insets.sm),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Icon(Icons.Outlined.PlayCircle, null, tint = AppPalette.accent)
            Column(modifier = Modifier.weight(1f).padding(horizontal = Insets.sm)) {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    // The name takes weight(1f) in the inner row, so the badge keeps its room and
                    // the name is cut first.
                    Text(
                        ui.gameName,
                        modifier = Modifier.weight(1f),
                        style = MaterialTheme.typography.titleSmall,
                        maxLines = 1,
                        overflow = TextOverflow.Ellipsis,
                    )
                    AppBadge(
                        text = "Идёт",
                        modifier = Modifier.padding(start = Insets.xs),
                        accent = true,
                    )
                }
                // startedAt is inserted after a fixed prefix exactly as given; its format comes
                // from the caller.
                Text(
                    "начата в ${ui.startedAt}",
                    style = MaterialTheme.typography.bodySmall,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                )
            }
            // Decorative chevron with no description; the row's click label already names the
            // game.
            Icon(Icons.Outlined.ChevronRight, null, tint = AppPalette.textSecondary)
        }
    }
}

/**
 * Shows the most-played header with a button that calls onAll, then one row per entry in list
 * order, or a placeholder when the list is empty. Unlike the recent section, it always draws its
 * header and button, even with no data. Entries are not sorted here, so the caller decides the
 * ranking.
 */
@Composable
fun TopGamesSection(
    top: List<TopGameUi>,
    onGame: (Int) -> Unit,
    onAll: () -> Unit,
    modifier: Modifier = Modifier,
) {
    Column(modifier = modifier.fillMaxWidth()) {
        Row(
            modifier = Modifier.fillMaxWidth(),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.SpaceBetween,
        ) {
            HomeSectionHeader(Icons.Outlined.Leaderboard, "Топ по партиям")
            AppButton(
                text = "Все",
                onClick = onAll,
                variant = AppButtonVariant.Text,
                icon = Icons.Outlined.ChevronRight,
            )
        }
        // An empty list shows a centred message in place of rows, while the header and button
        // above stay.
        if (top.isEmpty()) {
            Text(
                "Партий пока не было.",
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(vertical = Insets.md),
                style = MaterialTheme.typography.bodyMedium,
                color = AppPalette.textSecondary,
                textAlign = TextAlign.Center,
            )
        } else {
            Column(
                modifier = Modifier.padding(top = Insets.xs),
                verticalArrangement = Arrangement.spacedBy(Insets.xs),
            ) {
                top.forEach { ui -> TopGameRow(ui) { onGame(ui.gameId) } }
            }
        }
    }
}

/**
 * Laid out like the recent-play row, but with a square cover of Insets.xl on each side and wider
 * padding.
 */
@Composable
private fun TopGameRow(ui: TopGameUi, onClick: () -> Unit) {
    Surface(
        modifier = Modifier
            .fillMaxWidth()
            .appClickable(label = ui.gameName, onClick = onClick),
        shape = RoundedCornerShape(Radii.md),
        color = AppPalette.card,
        border = androidx.compose.foundation.BorderStroke(1.dp, AppPalette.border),
    ) {
        Row(
            modifier = Modifier.padding(horizontal = Insets.md, vertical = Insets.sm),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            AppCover(seed = ui.gameName, imageUrl = ui.imageUrl, width = Insets.xl, height = Insets.xl)
            Column(modifier = Modifier.weight(1f).padding(horizontal = Insets.sm)) {
                Text(
                    ui.gameName,
                    style = MaterialTheme.typography.titleSmall,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                )
                Text(
                    ui.lastPlayedAt,
                    style = MaterialTheme.typography.bodySmall,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                )
            }
            PlayCount(ui.playCount)
        }
    }
}

/**
 * Icon plus title, used as the heading of both list sections; the icon has no description because
 * the title already says the same.
 */
@Composable
private fun HomeSectionHeader(icon: ImageVector, title: String) {
    Row(
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(Insets.xs),
    ) {
        Icon(icon, null, tint = AppPalette.textSecondary)
        Text(title, style = MaterialTheme.typography.titleMedium)
    }
}

/**
 * Count above its word, aligned to the end edge so it sits flush right at the end of a row;
 * playsWord gets the same number, so the word always matches it.
 */
@Composable
private fun PlayCount(count: Int) {
    Column(horizontalAlignment = Alignment.End) {
        Text(
            count.toString(),
            style = MaterialTheme.typography.titleMedium,
            color = AppPalette.accent,
        )
        Text(
            playsWord(count),
            style = MaterialTheme.typography.labelSmall,
        )
    }
}
