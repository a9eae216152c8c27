/*
 * Renders a home-screen summary of the user's game collection, choosing between an empty-state
 * prompt and a card with counts. CollectionSummaryCard picks the branch from the game and
 * expansion counts. In the full card it composes the large game count, an optional value line,
 * scrollable counter chips, and a fanned stack of covers that CollectionCovers pins to the
 * top-right corner. gamesWord supplies the noun that follows the count, and all clicks go out
 * through callbacks passed in by the caller.
 */
package designsystem.domain

import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Casino
import androidx.compose.material.icons.outlined.Search
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.zIndex
import designsystem.components.AppButton
import designsystem.components.AppButtonVariant
import designsystem.components.AppCounterChip
import designsystem.components.AppCover
import designsystem.components.AppWarmCard
import designsystem.foundation.AppPalette
import designsystem.foundation.Insets
import designsystem.foundation.Radii

/**
 * The empty state appears only when games and expansions are both zero. With games=0 and
 * expansions=2, the full card still renders, showing "0" and the expansions chip. Wishlist and
 * preorder counts play no part in choosing the branch.
 */
@Composable
fun CollectionSummaryCard(
    games: Int,
    expansions: Int,
    wishlist: Int,
    preorders: Int,
    value: String?,
    covers: List<GameCoverUi>,
    onFindFirstGame: () -> Unit,
    onWishlistClick: () -> Unit,
    onPreordersClick: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // Empty collection: show a call to action instead of the summary card
    if (games == 0 && expansions == 0) {
        // The caller's modifier is applied here instead of to the card, so outer layout settings
        // affect whichever branch is shown.
        Column(
            modifier = modifier
                .fillMaxWidth()
                .padding(vertical = Insets.lg),
            verticalArrangement = Arrangement.spacedBy(Insets.sm),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            Icon(Icons.Outlined.Casino, contentDescription = null, modifier = Modifier.size(48.dp), tint = AppPalette.textSecondary)
            Text("В коллекции пусто", style = MaterialTheme.typography.titleMedium)
            Text("Добавь первую игру", color = AppPalette.textSecondary, textAlign = TextAlign.Center, style = MaterialTheme.typography.bodyMedium)
            AppButton("Найти первую игру", onFindFirstGame, variant = AppButtonVariant.Tonal, icon = Icons.Outlined.Search)
        }
        // The early return keeps the summary card below from also composing in the empty state.
        return
    }

    AppWarmCard(modifier = modifier) {
        // Inside this TopStart Box the text column and the cover stack overlap, and the covers are
        // aligned to TopEnd rather than laid out beside the column.
        Box(modifier = Modifier.fillMaxWidth(), contentAlignment = Alignment.TopStart) {
            Column(horizontalAlignment = Alignment.Start) {
                Text(
                    "Коллекция",
                    style = MaterialTheme.typography.labelMedium,
                    fontWeight = FontWeight.SemiBold,
                    modifier = Modifier.padding(bottom = Insets.xs),
                )
                Row(verticalAlignment = Alignment.Bottom, horizontalArrangement = Arrangement.Start) {
                    Text(
                        "$games",
                        style = MaterialTheme.typography.displayLarge,
                    )
                    Text(
                        gamesWord(games),
                        style = MaterialTheme.typography.titleMedium,
                        modifier = Modifier
                            .padding(start = Insets.xs, bottom = Insets.sm),
                    )
                }
                // A null value leaves the line out entirely, while an empty string still adds a
                // Text along with its top padding.
                value?.let {
                    Text(
                        text = it,
                        style = MaterialTheme.typography.bodySmall,
                        modifier = Modifier.padding(top = Insets.xxs),
                    )
                }
                // Horizontal scrolling keeps every chip reachable when the row is wider than the
                // card, and the chips are not wrapped.
                Row(
                    modifier = Modifier
                        .padding(top = Insets.sm)
                        .horizontalScroll(rememberScrollState()),
                    horizontalArrangement = Arrangement.spacedBy(Insets.xs),
                    verticalAlignment = Alignment.Top,
                ) {
                    AppCounterChip("Вишлист", wishlist, onWishlistClick)
                    AppCounterChip("Предзаказы", preorders, onPreordersClick)
                    // The expansions chip appears only for a positive count and gets no click
                    // handler, while the wishlist and preorder chips show even at zero.
                    if (expansions > 0) {
                        AppCounterChip("Дополнения", expansions, onClick = null)
                    }
                }
            }
            // An empty list skips the cover Box, so no 116 dp area is reserved in the corner.
            if (covers.isNotEmpty()) {
                CollectionCovers(covers, modifier = Modifier.align(Alignment.TopEnd))
            }
        }
    }
}

/**
 * Passes the count and three word forms to russianPlural, which chooses the one shown after the
 * number.
 */
fun gamesWord(count: Int): String =
    russianPlural(count, "игра", "игры", "игр")

@Composable
private fun CollectionCovers(
    covers: List<GameCoverUi>,
    modifier: Modifier = Modifier,
) {
    // The fixed 116 dp width fits the fan exactly: the third cover's offset of 2*24 = 48 dp plus
    // its 68 dp width gives 116 dp.
    Box(
        modifier = modifier.size(width = 116.dp, height = 116.dp),
        contentAlignment = Alignment.TopStart,
    ) {
        // Up to three covers fanned out, the first one drawn on top
        val rotations = listOf(-8f, 2f, 10f)
        // Three rotations match take(3), so index never passes 2. Each cover shifts 24 dp right
        // per index, and only the first drops 4 dp. Later children normally draw over earlier
        // ones, so zIndex 3, 2 and 1 reverses that order. The shadow uses the cover's corner
        // radius with clip off, so it shapes the shadow without cutting the cover.
        covers.take(3).forEachIndexed { index, cover ->
            AppCover(
                seed = cover.name,
                imageUrl = cover.imageUrl,
                width = 68.dp,
                height = 92.dp,
                rotation = rotations[index],
                modifier = Modifier
                    .align(Alignment.TopStart)
                    .offset(x = (index * 24).dp, y = if (index == 0) 4.dp else 0.dp)
                    .shadow(
                        elevation = 20.dp,
                        shape = RoundedCornerShape(Radii.xs),
                        clip = false,
                        ambientColor = Color.Black.copy(alpha = 0.78f),
                        spotColor = Color.Black.copy(alpha = 0.78f),
                    )
                    .zIndex((3 - index).toFloat()),
            )
        }
    }
}
