package designsystem.foundation

import androidx.compose.ui.graphics.Color

/**
 * Semantic color roles — the single source of truth for the app palette.
 *
 * Role names let screens read intent ("card background") instead of raw values.
 */
object AppPalette {
    // Surfaces
    val background = Color(0xFF121110)
    /**
     * Surfaces grow lighter from Background through Elevated. The theme maps Card and Elevated
     * onto Material surface container levels.
     */
    val card = Color(0xFF1D1C1A)
    val cardWarm = Color(0xFF252119)
    val elevated = Color(0xFF282521)

    // Text
    val textPrimary = Color(0xFFF4F0E8)
    val textSecondary = Color(0xFFB8B0A4)

    // Accent
    val accent = Color(0xFFF3B75F)
    val accentMuted = Color(0xFF3A2D17)

    // Chrome
    val navigation = Color(0xFF191816)
    val border = Color(0xFF2B2925)

    // Status
    val success = Color(0xFF81C784)
    val warning = Color(0xFFFBBF24)
}
