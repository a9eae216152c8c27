/*
 * Draws a bottom navigation bar and a top app bar in Compose, both styled with AppPalette colors
 * and Insets spacing. The bottom bar renders one tab per AppNavDestination and reports taps by
 * list index, so the caller owns the selected index and must pass it back in. The top bar lays out
 * an optional leading slot, a title and optional trailing actions in one row.
 */
package designsystem.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import designsystem.foundation.AppPalette
import designsystem.foundation.Insets

@Composable
fun AppBottomNavigation(
    destinations: List<AppNavDestination>,
    selected: Int,
    onSelect: (Int) -> Unit,
    modifier: Modifier = Modifier,
) {
    Surface(modifier = modifier.fillMaxWidth(), color = AppPalette.navigation) {
        Row(modifier = Modifier.padding(vertical = Insets.xs)) {
            destinations.forEachIndexed { index, destination ->
                val isSelected = selected == index
                val label = destination.label
                // The same tint colors both icon and label, so a selected tab switches both to the
                // accent color together.
                val tint = if (isSelected) AppPalette.accent else AppPalette.textSecondary
                // Each column takes weight 1f, so tabs share the width equally; with four
                // destinations each gets a quarter.
                Column(
                    modifier = Modifier
                        .weight(1f)
                        .appClickable(label = label, role = Role.Tab, onClick = { onSelect(index) })
                        .padding(vertical = Insets.xs),
                    horizontalAlignment = Alignment.CenterHorizontally,
                    verticalArrangement = Arrangement.spacedBy(2.dp)
                ) {
                    Icon(
                        imageVector = destination.icon,
                        contentDescription = label,
                        tint = tint,
                        modifier = Modifier.padding(2.dp)
                    )
                    Text(text = label, color = tint, fontSize = 11.sp)
                }
            }
        }
    }
}

@Composable
fun AppTopBar(
    title: String,
    modifier: Modifier = Modifier,
    navigation: (@Composable () -> Unit)? = null,
    actions: (@Composable () -> Unit)? = null,
) {
    Surface(modifier = modifier.fillMaxWidth(), color = AppPalette.background) {
        Row(
            modifier = Modifier.padding(horizontal = Insets.xs, vertical = Insets.xs),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // A null navigation slot emits nothing, and the title then starts at the row's leading
            // padding.
            navigation?.invoke()
            // Weight 1f lets the title fill the leftover width, which pushes any actions to the
            // trailing edge.
            Text(
                text = title,
                style = MaterialTheme.typography.headlineSmall,
                modifier = Modifier
                    .weight(1f)
                    .padding(horizontal = Insets.sm)
            )
            if (actions != null) actions()
        }
    }
}

/** One bottom-bar destination. */
data class AppNavDestination(val label: String, val icon: ImageVector)
