package designsystem.foundation

import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

/** Spacing scale: compact 4dp/xs8dp/sm12dp, relaxed md16dp/lg24dp/xl32dp. */
object Insets {
    /**
     * The scale steps by 4dp up to 16dp, then by 8dp.
     */
    val xxs: Dp = 4.dp
    val xs: Dp = 8.dp
    val sm: Dp = 12.dp   // единый «плотный» шаг
    val md: Dp = 16.dp   // единый «просторный» шаг
    val lg: Dp = 24.dp
    val xl: Dp = 32.dp
}
