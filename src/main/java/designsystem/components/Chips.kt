/*
 * Draws three small rounded pill shapes from the shared palette, radius and inset tokens: a choice
 * chip that can be selected, a counter chip that shows a label and a number, and a badge that only
 * displays text. Both chips wrap their Surface in a Box with a 44dp minimum height, so the
 * clickable area can be taller than the drawn pill. Clicks go through appClickable, with the
 * visible text as its label. The caller passes in the selected and accent flags, and none of these
 * composables keep state of their own.
 */
package designsystem.components

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.defaultMinSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import designsystem.foundation.AppPalette
import designsystem.foundation.Insets
import designsystem.foundation.Radii

@Composable
fun AppChoiceChip(
    text: String,
    selected: Boolean,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // Click handling sits on the outer Box rather than on the Surface, so the whole 44dp-high area
    // responds, not only the pill.
    Box(
        modifier = modifier
            .defaultMinSize(minHeight = 44.dp)
            .appClickable(label = text, onClick = onClick),
        contentAlignment = Alignment.Center,
    ) {
        Surface(
            shape = RoundedCornerShape(Radii.md),
            color = if (selected) AppPalette.accentMuted else AppPalette.card,
            border = BorderStroke(
                1.dp,
                if (selected) AppPalette.accent else AppPalette.border,
            ),
        ) {
            Text(
                text = text,
                modifier = Modifier.padding(horizontal = Insets.sm, vertical = Insets.xxs),
                style = MaterialTheme.typography.titleSmall,
                color = if (selected) AppPalette.accent else AppPalette.textSecondary,
                fontWeight = if (selected) FontWeight.Bold else FontWeight.Medium,
            )
        }
    }
}

@Composable
fun AppCounterChip(
    label: String,
    count: Int,
    onClick: (() -> Unit)? = null,
    modifier: Modifier = Modifier,
) {
    // Click handling is attached only when a callback is given, so a null onClick leaves the chip
    // as a display that does not respond to clicks.
    val chipModifier = if (onClick != null) {
        modifier.appClickable(label = label, onClick = onClick)
    } else {
        modifier
    }
    Box(
        modifier = chipModifier.defaultMinSize(minHeight = 44.dp),
        contentAlignment = Alignment.Center,
    ) {
        Surface(
            shape = RoundedCornerShape(Radii.md),
            color = AppPalette.elevated,
        ) {
            Row(
                modifier = Modifier.padding(horizontal = Insets.xs, vertical = Insets.xxs),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Text(
                    text = "$label ",
                    style = MaterialTheme.typography.bodySmall,
                    softWrap = false,
                    maxLines = 1,
                )
                // softWrap false with maxLines 1 keeps the number on one line next to the label,
                // even when space is tight.
                Text(
                    text = count.toString(),
                    style = MaterialTheme.typography.bodySmall,
                    fontWeight = FontWeight.SemiBold,
                    color = AppPalette.accent,
                    softWrap = false,
                    maxLines = 1,
                )
            }
        }
    }
}

@Composable
fun AppBadge(
    text: String,
    modifier: Modifier = Modifier,
    accent: Boolean = false,
) {
    // The badge has no click handling and no minimum height. When accent is true it uses an
    // accentMuted fill with accent text, otherwise an elevated fill with textSecondary text.
    Surface(
        modifier = modifier,
        shape = RoundedCornerShape(Radii.md),
        color = if (accent) AppPalette.accentMuted else AppPalette.elevated,
    ) {
        Text(
            text = text,
            modifier = Modifier.padding(horizontal = Insets.xxs, vertical = Insets.xxs),
            style = MaterialTheme.typography.labelSmall,
            color = if (accent) AppPalette.accent else AppPalette.textSecondary,
            fontWeight = FontWeight.SemiBold,
        )
    }
}
