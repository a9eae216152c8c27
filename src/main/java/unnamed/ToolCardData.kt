/*
 * Bundles a card's title, description, vector icon and click callback for display.
 */
package unnamed

import androidx.compose.ui.graphics.vector.ImageVector

internal data class ToolCardData(
    val title: String,
    val description: String,
    val icon: ImageVector,
    val onClick: () -> Unit
)
