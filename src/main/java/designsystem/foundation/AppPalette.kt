package designsystem.foundation

import androidx.compose.ui.graphics.Color

/**
 * Semantic color roles — the single source of truth for the app palette.
 *
 * Role names let screens read intent ("card background") instead of raw values.
 */
object AppPalette {
    // Surfaces
    val Background = Color(0xFF121110)
    /**
     * Surfaces grow lighter from Background through Elevated. The theme maps Card and Elevated
     * onto Material surface container levels.
     */
    val Card = Color(0xFF1D1C1A)
    val CardWarm = Color(0xFF252119)
    val Elevated = Color(0xFF282521)

    // Text
    val TextPrimary = Color(0xFFF4F0E8)
    val TextSecondary = Color(0xFFB8B0A4)

    // Accent
    val Accent = Color(0xFFF3B75F)
    val AccentMuted = Color(0xFF3A2D17)

    // Chrome
    val Navigation = Color(0xFF191816)
    val Border = Color(0xFF2B2925)

    // Status
    val Success = Color(0xFF81C784)
    val Warning = Color(0xFFFBBF24)
}
