/*
 * Builds the tools home screen as a lazy column: two section headers, the four tool cards laid out
 * two per row, and a separate tournaments card. Each tool card takes its title, description, icon
 * and click callback from a ToolCardData entry, and ToolPreview picks a decorative illustration by
 * matching that title text. The previews are static drawings (dice, a counter pair, a timer ring
 * at a fixed fraction, glowing circles), and the only remembered value is the timer's progress
 * lambda.
 */
package unnamed

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.outlined.Casino
import androidx.compose.material.icons.outlined.FrontHand
import androidx.compose.material.icons.outlined.Groups
import androidx.compose.material.icons.outlined.Timer
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.rotate
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import designsystem.components.AppCard
import designsystem.components.AppScreenLazyColumn
import designsystem.components.AppWarmCard
import designsystem.foundation.AppPalette
import designsystem.foundation.Insets
import designsystem.foundation.Radii

@Composable
fun ToolsHomeScreen(
    onDice: () -> Unit,
    onCounters: () -> Unit,
    onTimer: () -> Unit,
    onFingerPicker: () -> Unit,
    onTournaments: () -> Unit
) {
    // The list is rebuilt on every recomposition, and its order sets grid position: chunked(2)
    // turns these four entries into rows [dice, counters] and [timer, finger picker]. Titles must
    // match the strings in ToolPreview exactly, otherwise the card shows its fallback icon.
    val tools = listOf(
        ToolCardData("Кубики", "Бросок одного или нескольких кубиков", Icons.Outlined.Casino, onDice),
        ToolCardData("Счётчики", "Очки, жизни и ресурсы игроков", Icons.Default.Add, onCounters),
        ToolCardData("Таймер", "Обратный отсчёт для хода или партии", Icons.Outlined.Timer, onTimer),
        ToolCardData("Жеребьёвка", "Случайный выбор первого игрока", Icons.Outlined.Groups, onFingerPicker)
    )

    AppScreenLazyColumn(Modifier.fillMaxSize().background(AppPalette.background), Insets.md) {
        item { SectionHeader("Инструменты") }
        item { SectionHeader("Ещё", style = AppSectionHeaderStyle.Compact) }
        // Two tool cards per row
        tools.chunked(2).let { rows ->
            items(rows.size) { index -> Row { rows[index].forEach { ToolCard(it, Modifier.weight(1f)) } } }
        }
        // Tournaments sits outside the tools list, so it is not chunked and always spans the full
        // width below the grid, with no preview.
        item { AppWarmCard(onClick = onTournaments) { Text("Турниры", style = MaterialTheme.typography.titleLarge) } }
    }
}

/**
 * The caller's weight(1f) splits a row equally between its cards. With an odd count, such as five
 * tools giving rows of 2, 2 and 1, the lone last card fills its whole row.
 */
@Composable
private fun ToolCard(data: ToolCardData, modifier: Modifier = Modifier) {
    AppCard(modifier, data.onClick) {
        // The 220dp minimum gives cards in a row a common floor height when their descriptions
        // wrap to different lengths.
        Column(Modifier.fillMaxWidth().heightIn(min = 220.dp), verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
            ToolPreview(data.title, data.icon)
            Text(data.title, modifier = Modifier.padding(top = Insets.sm), style = MaterialTheme.typography.titleMedium)
            Text(
                data.description,
                modifier = Modifier.padding(top = Insets.xs),
                color = AppPalette.textSecondary,
                style = MaterialTheme.typography.bodySmall
            )
        }
    }
}

@Composable
private fun ToolPreview(title: String, fallbackIcon: ImageVector) {
    // The fixed 96dp box gives every preview the same area, and previews using fillMaxSize fill
    // exactly this box.
    Box(Modifier.fillMaxWidth().height(96.dp), contentAlignment = Alignment.Center) {
        // Matching on the displayed label ties illustrations to the text. Renaming a title in the
        // list without updating it here silently switches that card to the plain icon.
        when (title) {
            "Кубики" -> DicePreview()
            "Счётчики" -> CountersPreview()
            "Таймер" -> TimerPreview()
            "Жеребьёвка" -> FingerPreview()
            else -> Icon(fallbackIcon, null, tint = AppPalette.accent)
        }
    }
}

@Composable
private fun DicePreview() {
    // Each die sets its own align, which overrides the box's TopStart default.
    Box(Modifier.fillMaxSize(), contentAlignment = Alignment.TopStart) {
        PreviewDie("6", -8f, AppPalette.textPrimary, Modifier.align(Alignment.CenterStart).padding(start = Insets.lg))
        // The text colour is overridden to white because the default text colour is the background
        // colour.
        PreviewDie("20", 9f, Color(0xFFC4534E), Modifier.align(Alignment.CenterEnd).padding(end = Insets.lg), Color.White)
    }
}

@Composable
private fun PreviewDie(value: String, angle: Float, color: Color, modifier: Modifier, textColor: Color = AppPalette.background) {
    // rotate only changes drawing, not layout, so the 42dp slot and the caller's padding stay
    // unrotated. Angles are degrees, so -8 tilts counterclockwise and 9 tilts clockwise.
    Surface(modifier = modifier.rotate(angle).size(42.dp), shape = RoundedCornerShape(Radii.xs), color = color, shadowElevation = 8.dp) {
        Box(contentAlignment = Alignment.Center) { Text(value, color = textColor, style = MaterialTheme.typography.labelLarge) }
    }
}

@Composable
private fun CountersPreview() {
    Surface(shape = RoundedCornerShape(Radii.lg), color = AppPalette.elevated) {
        Row(Modifier.padding(Insets.sm), verticalAlignment = Alignment.CenterVertically) {
            Text("18", style = MaterialTheme.typography.titleLarge)
            Icon(Icons.Default.Add, null, modifier = Modifier.padding(horizontal = Insets.md).size(22.dp))
            Text("20", style = MaterialTheme.typography.titleLarge)
        }
    }
}

@Composable
private fun TimerPreview() {
    Box(Modifier.size(80.dp), contentAlignment = Alignment.Center) {
        // The lambda overload of the indicator is used, and remember keeps the same lambda across
        // recompositions, so the ring stays 72% filled.
        val progress = remember { { 0.72f } }
        CircularProgressIndicator(progress = progress, modifier = Modifier.fillMaxSize(), color = AppPalette.accent, strokeWidth = 6.dp, trackColor = AppPalette.elevated)
        Text("05:00", style = MaterialTheme.typography.labelLarge)
    }
}

@Composable
private fun FingerPreview() {
    Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
        // The circles are drawn in call order, so the larger centre circle covers the sides and
        // the hand icon is drawn last, on top.
        GlowCircle(Color(0xFF4C7EC4), 72.dp, Modifier.align(Alignment.CenterStart))
        GlowCircle(AppPalette.accent, 88.dp, Modifier.align(Alignment.Center))
        GlowCircle(Color(0xFF4E9E6A), 72.dp, Modifier.align(Alignment.CenterEnd))
        Icon(Icons.Outlined.FrontHand, null, tint = AppPalette.textPrimary)
    }
}

@Composable
private fun GlowCircle(color: Color, size: Dp, modifier: Modifier) {
    // The radial gradient fades from the colour at 60% alpha in the centre to transparent at the
    // edge, and it is clipped to a circle.
    Box(
        modifier = modifier.size(size).background(Brush.radialGradient(listOf(color.copy(alpha = 0.6f), Color.Transparent)), CircleShape)
    )
}

private enum class AppSectionHeaderStyle { Regular, Compact }

@Composable
private fun SectionHeader(title: String, style: AppSectionHeaderStyle = AppSectionHeaderStyle.Regular) {
    // Compact pairs the smaller titleSmall with the secondary colour, and Regular uses
    // headlineSmall in the primary colour.
    Text(
        title,
        style = if (style == AppSectionHeaderStyle.Compact) MaterialTheme.typography.titleSmall else MaterialTheme.typography.headlineSmall,
        color = if (style == AppSectionHeaderStyle.Compact) AppPalette.textSecondary else AppPalette.textPrimary,
    )
}
