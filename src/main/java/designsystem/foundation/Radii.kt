/*
 * Corner radius scale from 4dp to 28dp; md and lg differ by 2dp.
 */
package designsystem.foundation

import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

/** Corner radii. */
object Radii {
    val xxs: Dp = 4.dp
    val xs: Dp = 8.dp
    val md: Dp = 14.dp
    val lg: Dp = 16.dp
    val xl: Dp = 28.dp
}
