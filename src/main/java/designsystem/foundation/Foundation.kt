/*
 * Builds the app's Material 3 dark theme from the palette roles and a custom type scale, and
 * exposes a composable that installs both. The color scheme maps most Material roles onto
 * AppPalette entries, with fixed colors only for the primary container, inverse primary, error and
 * outline roles. Every text style comes from one helper that turns on tabular figures and derives
 * line height from font size. Content placed inside TorlevelTheme reads these values through
 * MaterialTheme.
 */
package designsystem.foundation

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Typography
import androidx.compose.material3.darkColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/** Fixed floor for touch targets. */
val touchTarget: Dp = 48.dp

/**
 * Several roles share a value: surface, surfaceContainer and surfaceContainerLow are all the card
 * color, and surfaceContainerHigh and surfaceContainerHighest are both elevated, so those tiers
 * render alike. Editing an AppPalette entry changes every role mapped to it.
 */
private val AppColorScheme = darkColorScheme(
    primary = AppPalette.accent,
    onPrimary = AppPalette.background,
    primaryContainer = Color(0xFF4B351B),
    onPrimaryContainer = Color(0xFFFFE3B3),
    inversePrimary = Color(0xFF7A531C),
    secondary = AppPalette.textSecondary,
    onSecondary = AppPalette.background,
    secondaryContainer = AppPalette.elevated,
    onSecondaryContainer = AppPalette.textPrimary,
    tertiary = AppPalette.accent,
    onTertiary = AppPalette.background,
    background = AppPalette.background,
    onBackground = AppPalette.textPrimary,
    surface = AppPalette.card,
    onSurface = AppPalette.textPrimary,
    surfaceVariant = AppPalette.elevated,
    onSurfaceVariant = AppPalette.textSecondary,
    surfaceTint = AppPalette.accent,
    inverseSurface = AppPalette.textPrimary,
    inverseOnSurface = AppPalette.background,
    error = Color(0xFFFFB4AB),
    onError = AppPalette.background,
    errorContainer = Color(0xFF781F19),
    onErrorContainer = Color(0xFFFFDAD6),
    outline = Color(0xFF8B8174),
    outlineVariant = Color(0xFF443F38),
    scrim = Color.Black,
    surfaceContainer = AppPalette.card,
    surfaceContainerHigh = AppPalette.elevated,
    surfaceContainerHighest = AppPalette.elevated,
    surfaceContainerLow = AppPalette.card,
    surfaceContainerLowest = AppPalette.background,
)

/** Text style with tabular figures; line height is [height] times the font size. */
private fun style(
    size: Int,
    weight: FontWeight,
    height: Float,
    color: Color = AppPalette.textPrimary,
): TextStyle = TextStyle(
    color = color,
    fontSize = size.sp,
    fontWeight = weight,
    fontFeatureSettings = "tnum",
    lineHeight = (size * height).sp,
)

/**
 * Line height is the size times the factor; for example, titleLarge gets 20 × 1.3 = 26sp.
 * bodyLarge and bodyMedium are identical. Styles given no color use textPrimary, while bodySmall,
 * labelMedium and labelSmall use textSecondary.
 */
val AppTypography = Typography(
    displayLarge = style(68, FontWeight.Bold, 1.0f),
    displayMedium = style(56, FontWeight.Bold, 1.05f),
    displaySmall = style(43, FontWeight.Medium, 1.1f),
    headlineLarge = style(28, FontWeight.Bold, 1.2f),
    headlineMedium = style(26, FontWeight.Bold, 1.2f),
    headlineSmall = style(24, FontWeight.Bold, 1.25f),
    titleLarge = style(20, FontWeight.SemiBold, 1.3f),
    titleMedium = style(18, FontWeight.SemiBold, 1.35f),
    titleSmall = style(16, FontWeight.SemiBold, 1.35f),
    bodyLarge = style(16, FontWeight.Normal, 1.45f),
    bodyMedium = style(16, FontWeight.Normal, 1.45f),
    bodySmall = style(14, FontWeight.Normal, 1.4f, AppPalette.textSecondary),
    labelLarge = style(16, FontWeight.SemiBold, 1.25f),
    labelMedium = style(14, FontWeight.Medium, 1.3f, AppPalette.textSecondary),
    labelSmall = style(13, FontWeight.Medium, 1.3f, AppPalette.textSecondary),
)

/**
 * Overrides only colors and typography, so shapes keep the Material defaults.
 */
@Composable
fun TorlevelTheme(content: @Composable () -> Unit) {
    MaterialTheme(colorScheme = AppColorScheme, typography = AppTypography, content = content)
}
