/*
 * Draws the overlay controls for a cover image: a back button in the top-start corner, a vertical
 * stack of action buttons in the top-end corner, and optional status and price badges in the
 * bottom corners. The back button calls onBack, and each action button reports its own action
 * through onAction. All buttons go through one private helper, so they share the same translucent
 * dark container and white icon. The composable keeps no state of its own; the caller decides
 * which actions, status and price appear.
 */
package unnamed

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.outlined.DeleteOutline
import androidx.compose.material.icons.outlined.Edit
import androidx.compose.material.icons.outlined.FavoriteBorder
import androidx.compose.material.icons.outlined.ShoppingBag
import androidx.compose.material.icons.outlined.SportsEsports
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import designsystem.components.AppBadge
import designsystem.components.AppIconButton
import designsystem.foundation.Insets

@Composable
fun CoverHeaderControls(
    status: String?,
    price: String?,
    actions: List<CoverAction>,
    onBack: () -> Unit,
    onAction: (CoverAction) -> Unit,
    modifier: Modifier,
) {
    Box(modifier, contentAlignment = Alignment.TopStart) {
        CoverIconButton(
            vector = Icons.AutoMirrored.Filled.ArrowBack,
            label = "Назад",
            onClick = onBack,
            modifier = Modifier.align(Alignment.TopStart).padding(Insets.sm),
        )

        Column(
            modifier = Modifier.align(Alignment.TopEnd).padding(Insets.sm),
            verticalArrangement = Arrangement.spacedBy(Insets.xs),
            horizontalAlignment = Alignment.Start,
        ) {
            // Buttons appear in list order from top to bottom, spaced by Insets.xs; an empty list
            // leaves the column empty, and a repeated action gives a repeated button.
            actions.forEach { action ->
                val icon: ImageVector = when (action) {
                    CoverAction.Owned -> Icons.Outlined.SportsEsports
                    CoverAction.Preorder -> Icons.Outlined.ShoppingBag
                    CoverAction.Wishlist -> Icons.Outlined.FavoriteBorder
                    CoverAction.Delete -> Icons.Outlined.DeleteOutline
                    CoverAction.EditPrice -> Icons.Outlined.Edit
                }
                // The label also serves as the accessibility description, and the lambda captures
                // this action, so the callback receives the button that was tapped.
                CoverIconButton(
                    vector = icon,
                    label = action.label,
                    onClick = { onAction(action) },
                )
            }
        }

        // A null status or price leaves out its badge entirely, and the two badges sit in opposite
        // bottom corners.
        if (status != null) {
            AppBadge(
                text = status,
                modifier = Modifier.align(Alignment.BottomStart).padding(Insets.sm),
                accent = true,
            )
        }

        if (price != null) {
            AppBadge(
                text = price,
                modifier = Modifier.align(Alignment.BottomEnd).padding(Insets.sm),
                accent = true,
            )
        }
    }
}

@Composable
private fun CoverIconButton(
    vector: ImageVector,
    label: String,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // The black container at 0.48 alpha sits behind white content, so the icons stand out against
    // the cover underneath.
    AppIconButton(
        icon = vector,
        contentDescription = label,
        onClick = onClick,
        modifier = modifier,
        containerColor = Color.Black.copy(alpha = 0.48f),
        contentColor = Color.White,
    )
}
