/*
 * Renders game UI from GameItemUi, FactChipUi and PlayItemUi models: a full-width list tile and a
 * fixed-width grid card that show the same fields in two layouts, a scrolling row of fact chips, a
 * collapsible log of plays, and a start/finish button. The tile and card share GameItemBadges,
 * BggMetadataRow and playsWord. Both pass no rank to the metadata row whenever trailingRank is
 * set, so a rank is shown only once, as the large accent number. PlaysLog keeps its own expanded
 * flag; the other composables hold no state and report clicks through callbacks.
 */
package designsystem.domain

import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.defaultMinSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.outlined.Undo
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material.icons.filled.Stop
import androidx.compose.material.icons.outlined.Close
import androidx.compose.material.icons.outlined.EmojiEvents
import androidx.compose.material.icons.outlined.ExpandLess
import androidx.compose.material.icons.outlined.ExpandMore
import androidx.compose.material.icons.outlined.PlayCircleOutline
import androidx.compose.material.icons.outlined.Schedule
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import designsystem.components.AppBadge
import designsystem.components.AppButton
import designsystem.components.AppButtonVariant
import designsystem.components.AppCover
import designsystem.components.AppIconButton
import designsystem.components.appClickable
import designsystem.foundation.AppPalette
import designsystem.foundation.Insets
import designsystem.foundation.Radii

// ── Game cards & shared components ──

@Composable
fun GameItemTile(
    game: GameItemUi,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    trailing: @Composable (() -> Unit)? = null,
) {
    // The whole surface is the click target, with the game name passed to appClickable as its
    // label.
    Surface(
        modifier = modifier
            .fillMaxWidth()
            .appClickable(label = game.name, onClick = onClick),
        shape = RoundedCornerShape(Radii.md),
        color = AppPalette.card,
    ) {
        Row(
            modifier = Modifier.padding(Insets.sm),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            AppCover(game.name, game.imageUrl)
            // weight(1f) gives the text column whatever width the cover and the end items leave,
            // so a long name wraps or ellipsizes instead of pushing the rank, plays count or
            // trailing slot out of the row.
            Column(modifier = Modifier.weight(1f).padding(start = Insets.sm)) {
                Text(
                    game.name,
                    style = MaterialTheme.typography.titleMedium,
                    maxLines = 2,
                    overflow = TextOverflow.Ellipsis,
                )
                // With trailingRank set, the metadata row gets a null rank because a rank is
                // already shown large at the end of the row; with trailingRank null, bggRank is
                // passed through unchanged.
                BggMetadataRow(
                    year = game.yearPublished,
                    rating = game.bggRating,
                    rank = if (game.trailingRank != null) null else game.bggRank,
                )
                // Only an empty string is skipped; a string of spaces still renders as a line.
                if (game.metadata.isNotEmpty()) {
                    Text(
                        game.metadata,
                        style = MaterialTheme.typography.bodySmall,
                    )
                }
                // Emits nothing when the game has neither a badge nor the expansion flag.
                GameItemBadges(game)
                if (game.price != null) {
                    Text(
                        game.price,
                        style = MaterialTheme.typography.bodySmall,
                    )
                }
            }
            // trailingRank, the plays column and the trailing slot are independent checks, so all
            // three can appear side by side in this order.
            if (game.trailingRank != null) {
                Text(
                    "${game.trailingRank}",
                    style = MaterialTheme.typography.titleLarge,
                    fontWeight = FontWeight.Bold,
                    color = AppPalette.accent,
                )
            }
            if (game.plays != null) {
                Column(horizontalAlignment = Alignment.End) {
                    Text("${game.plays}", style = MaterialTheme.typography.titleLarge, fontWeight = FontWeight.Bold)
                    // The word below the number is chosen from the count, so it agrees with the
                    // figure shown above it.
                    Text(playsWord(game.plays), style = MaterialTheme.typography.bodySmall)
                }
            }
            trailing?.invoke()
        }
    }
}

@Composable
private fun GameItemBadges(game: GameItemUi) {
    // Returning early avoids emitting an empty Row that would still take part in the column
    // layout.
    if (game.badge == null && !game.isExpansion) return
    Row(
        horizontalArrangement = Arrangement.spacedBy(Insets.xxs),
        verticalAlignment = Alignment.Top,
    ) {
        // A game can carry both badges; the accent badge always comes before the fixed expansion
        // label.
        if (game.badge != null) {
            AppBadge(game.badge, accent = true)
        }
        if (game.isExpansion) {
            AppBadge("Дополнение")
        }
    }
}

@Composable
fun GameGridCard(
    game: GameItemUi,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    width: Dp? = 176.dp,
) {
    // A null width adds no width modifier, leaving the size to the caller's modifier and parent
    // constraints; the default is 176.dp.
    Surface(
        modifier = modifier
            .then(if (width != null) Modifier.width(width) else Modifier)
            .appClickable(label = game.name, onClick = onClick),
        shape = RoundedCornerShape(Radii.md),
        color = AppPalette.card,
    ) {
        Column(horizontalAlignment = Alignment.Start) {
            // BoxWithConstraints exposes maxWidth, so the cover spans the card's full width at a
            // fixed 136.dp height, whether the width came from the parameter or from the parent.
            BoxWithConstraints {
                AppCover(game.name, game.imageUrl, width = this.maxWidth, height = 136.dp)
            }
            Column(modifier = Modifier.padding(Insets.xs), verticalArrangement = Arrangement.spacedBy(Insets.xxs)) {
                Row(verticalAlignment = Alignment.Top) {
                    // The fixed 44.dp height keeps one-line and two-line names the same height, so
                    // cards placed side by side line up below the title.
                    Text(
                        game.name,
                        style = MaterialTheme.typography.titleSmall,
                        maxLines = 2,
                        overflow = TextOverflow.Ellipsis,
                        modifier = Modifier.weight(1f).height(44.dp),
                    )
                    if (game.trailingRank != null) {
                        Text(
                            "${game.trailingRank}",
                            style = MaterialTheme.typography.titleLarge,
                            fontWeight = FontWeight.Bold,
                            color = AppPalette.accent,
                        )
                    }
                }
                // Same rule as in GameItemTile: a trailingRank suppresses the rank in the metadata
                // row.
                BggMetadataRow(
                    year = game.yearPublished,
                    rating = game.bggRating,
                    rank = if (game.trailingRank != null) null else game.bggRank,
                )
                if (game.metadata.isNotEmpty()) {
                    Text(
                        game.metadata,
                        style = MaterialTheme.typography.bodySmall,
                    )
                }
                GameItemBadges(game)
                // Unlike the tile, the card puts the count and word on one accent line; for plays
                // = 5 the text is "5 " followed by playsWord(5).
                if (game.plays != null) {
                    Text(
                        "${game.plays} ${playsWord(game.plays)}",
                        style = MaterialTheme.typography.bodySmall,
                        color = AppPalette.accent,
                    )
                }
            }
        }
    }
}

/** Horizontally scrollable row of compact fact chips. */
@Composable
fun FactChips(facts: List<FactChipUi>, modifier: Modifier = Modifier) {
    // horizontalScroll lets a long list of chips scroll sideways instead of being squeezed into
    // the available width.
    Row(
        modifier = modifier.horizontalScroll(rememberScrollState()),
        horizontalArrangement = Arrangement.spacedBy(Insets.xs),
        verticalAlignment = Alignment.Top,
    ) {
        facts.forEach { fact ->
            Surface(shape = RoundedCornerShape(Radii.md), color = AppPalette.card) {
                // The 44.dp minimum height keeps each chip at least that tall even when its icon
                // and text are smaller.
                Row(
                    modifier = Modifier
                        .defaultMinSize(minHeight = 44.dp)
                        .padding(horizontal = Insets.xs),
                    horizontalArrangement = Arrangement.spacedBy(Insets.xxs),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    // The label is not drawn; it is only the icon's content description, while
                    // value is the visible text.
                    Icon(
                        fact.icon,
                        contentDescription = fact.label,
                        modifier = Modifier.size(Insets.sm),
                        tint = AppPalette.textSecondary,
                    )
                    Text(fact.value, style = MaterialTheme.typography.labelMedium, color = AppPalette.textPrimary)
                }
            }
        }
    }
}

@Composable
fun PlaysLog(
    plays: List<PlayItemUi>,
    onDelete: (Int) -> Unit,
    modifier: Modifier = Modifier,
) {
    // The flag lives only while PlaysLog stays in composition and is not keyed to the list, so it
    // keeps its value when the plays list changes.
    var expanded by remember { mutableStateOf(false) }
    // When collapsed, only the first three plays are shown; with 5 plays there are 3 rows plus a
    // button reading "Все партии (5)".
    val visible = if (expanded) plays else plays.take(3)
    Column(
        modifier = modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.spacedBy(Insets.xxs),
    ) {
        visible.forEach { play ->
            Row(verticalAlignment = Alignment.CenterVertically) {
                // won is a nullable Boolean: true shows a trophy, false a cross, and null a clock.
                // Only true gets the success tint.
                Icon(
                    when (play.won) {
                        true -> Icons.Outlined.EmojiEvents
                        false -> Icons.Outlined.Close
                        null -> Icons.Outlined.Schedule
                    },
                    contentDescription = null,
                    modifier = Modifier.size(Insets.sm),
                    tint = if (play.won == true) AppPalette.success else AppPalette.textSecondary,
                )
                Text(
                    play.date,
                    modifier = Modifier.weight(1f).padding(start = Insets.xs),
                    style = MaterialTheme.typography.bodySmall,
                )
                // The button calls onDelete with the play's id, not its position in the list, so
                // deleting stays correct while the list is collapsed.
                AppIconButton(
                    icon = Icons.AutoMirrored.Outlined.Undo,
                    contentDescription = "Удалить партию от ${play.date}",
                    onClick = { onDelete(play.id) },
                    contentColor = AppPalette.textSecondary,
                )
            }
        }
        // The toggle appears only for more than three plays; with three or fewer, every play is
        // already visible and the expanded flag has no effect.
        if (plays.size > 3) {
            AppButton(
                text = if (expanded) "Свернуть до трёх" else "Все партии (${plays.size})",
                onClick = { expanded = !expanded },
                variant = AppButtonVariant.Text,
                icon = if (expanded) Icons.Outlined.ExpandLess else Icons.Outlined.ExpandMore,
            )
        }
    }
}

/** Button that starts or finishes a party. */
@Composable
fun PartyControls(
    active: Boolean,
    elapsed: String,
    onToggle: () -> Unit,
    modifier: Modifier = Modifier,
    blocked: Boolean = false,
) {
    // blocked takes priority over active for both the text and the icon and disables the button.
    // The variant depends only on active, so a blocked but active call still uses Primary.
    AppButton(
        text = when {
            blocked -> "Идёт другая партия"
            // elapsed is inserted as given, with no formatting, after the finish label.
            active -> "Завершить · $elapsed"
            else -> "Начать партию"
        },
        onClick = onToggle,
        modifier = modifier,
        variant = if (active) AppButtonVariant.Primary else AppButtonVariant.Tonal,
        icon = when {
            blocked -> Icons.Outlined.PlayCircleOutline
            active -> Icons.Filled.Stop
            else -> Icons.Filled.PlayArrow
        },
        enabled = !blocked,
    )
}

/**
 * Passes the count and three Russian word forms to russianPlural, which returns the form used next
 * to play counts in the tile and the card.
 */
fun playsWord(count: Int): String = russianPlural(count, "партия", "партии", "партий")
