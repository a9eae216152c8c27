/*
 * Draws one horizontally scrolling row with a game's BGG year, rating and rank. Only positive
 * values are shown, and a dot separator goes between each pair of items next to each other. The
 * rating text comes from formatBggRating, a plain function that is not composable.
 */
package designsystem.domain

import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.EmojiEvents
import androidx.compose.material.icons.outlined.Star
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import designsystem.foundation.AppPalette
import designsystem.foundation.Insets
import kotlin.math.roundToInt

@Composable
fun BggMetadataRow(
    year: Int?,
    rating: Double?,
    rank: Int?,
    modifier: Modifier = Modifier,
) {
    // Emits nothing, not even an empty Row, when all three values are null or not positive, so
    // callers need no check of their own.
    if ((year == null || year <= 0) && (rating == null || rating <= 0.0) && (rank == null || rank <= 0)) {
        return
    }

    Row(
        modifier = modifier.horizontalScroll(rememberScrollState()),
        horizontalArrangement = Arrangement.spacedBy(Insets.xxs),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        if (year != null && year > 0) {
            Text(
                text = "$year г.",
                style = MaterialTheme.typography.bodySmall,
            )
            // A dot follows the year only if a later item will be drawn, so no dot trails the row:
            // year 2017 with rating null and rank 0 shows the year alone.
            if ((rating != null && rating > 0.0) || (rank != null && rank > 0)) {
                MetadataSeparator()
            }
        }

        if (rating != null && rating > 0.0) {
            Icon(
                imageVector = Icons.Outlined.Star,
                contentDescription = "Рейтинг BGG",
                modifier = Modifier.size(Insets.sm),
                tint = AppPalette.textSecondary,
            )
            Text(
                text = formatBggRating(rating),
                style = MaterialTheme.typography.bodySmall,
            )
            // Same rule as after the year: the dot appears only when a rank will follow.
            if (rank != null && rank > 0) {
                MetadataSeparator()
            }
        }

        if (rank != null && rank > 0) {
            Icon(
                imageVector = Icons.Outlined.EmojiEvents,
                contentDescription = "Позиция BGG",
                modifier = Modifier.size(Insets.sm),
                tint = AppPalette.textSecondary,
            )
            Text(
                text = rank.toString(),
                style = MaterialTheme.typography.bodySmall,
            )
        }
    }
}

@Composable
private fun MetadataSeparator() {
    Text(
        text = "·",
        color = AppPalette.textSecondary,
        style = MaterialTheme.typography.bodySmall,
    )
}

/**
 * Rounds to one decimal with integer maths: 7.46 becomes 75 and prints as 7.5, and 8.0 becomes 80
 * and prints as 8.0.
 */
fun formatBggRating(value: Double): String {
    val rounded = (value * 10).roundToInt()
    return "${rounded / 10}.${rounded % 10}"
}
