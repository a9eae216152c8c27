/*
 * Holds the value, label and icon that one fact chip shows.
 */
package designsystem.domain

import androidx.compose.ui.graphics.vector.ImageVector

data class FactChipUi(
    val value: String,
    val label: String,
    val icon: ImageVector,
)
