/*
 * Runs a random draw among fingers held on the screen: each finger gets a colored glow that
 * follows it, and once at least two fingers stay put in number for three seconds, one is picked at
 * random. A pointer loop keeps an id-to-position map and an id-to-color map, which a keyed effect
 * watches to pick the winner and which the composition reads to draw the glows. Once a winner
 * exists, input is ignored until replay clears the state.
 */
package unnamed

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Replay
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp

import designsystem.components.AppButton
import designsystem.components.AppIconButton
import designsystem.components.AppTopBar
import designsystem.foundation.AppPalette
import designsystem.foundation.Insets

import kotlinx.coroutines.delay

/**
 * Colors go out in touch order, modulo the list size, so with eight entries the ninth finger
 * shares the first finger's color.
 */
private val GlowPalette = listOf(
    Color(0xFFEF5350), Color(0xFFAB47BC), Color(0xFF5C6BC0), Color(0xFF29B6F6),
    Color(0xFF26A69A), Color(0xFF9CCC65), Color(0xFFFFCA28), Color(0xFFFF7043),
)

private val FingerRadius = 48.dp

/**
 * How long the finger count must stay unchanged, with no winner, before the pick.
 */
private const val PickDelayMillis = 3000L

private const val MinFingerPickers = 2

@Composable
fun FingerPickerScreen(
    onBack: () -> Unit,
) {
    // Pixel positions of fingers currently down, keyed by pointer id; moving a finger replaces its
    // entry without changing the size, so the countdown keeps running.
    val activePointers = remember { mutableStateOf<Map<Long, Offset>>(emptyMap()) }
    // Entries are added on first touch and never removed on lift, only by replay.
    val pointerColors = remember { mutableStateOf<Map<Long, Int>>(emptyMap()) }
    // Replay does not reset this counter, so colors keep rotating across rounds.
    val nextColorIndex = remember { mutableIntStateOf(0) }
    // Null while the draw is open; it gates input handling, the hint and the result panel.
    val winnerPointerId = remember { mutableStateOf<Long?>(null) }

    // Restarts whenever the finger count changes, so a winner is only picked once the count stays put for the delay
    LaunchedEffect(activePointers.value.size, winnerPointerId.value) {
        // Since a change in count cancels the effect during the delay, the map still holds at
        // least two ids when the random pick runs.
        if (winnerPointerId.value == null && activePointers.value.size >= MinFingerPickers) {
            delay(PickDelayMillis)
            winnerPointerId.value = activePointers.value.keys.randomOrNull()
        }
    }

    Column(modifier = Modifier.fillMaxSize().background(AppPalette.background)) {
        AppTopBar(
            title = "Жеребьёвка",
            navigation = {
                AppIconButton(
                    icon = Icons.AutoMirrored.Filled.ArrowBack,
                    contentDescription = "Назад",
                    onClick = onBack,
                )
            },
        )

        Box(
            modifier = Modifier
                .fillMaxSize()
                .pointerInput(winnerPointerId.value) {
                    while (true) {
                        awaitPointerEventScope {
                            val event = awaitPointerEvent()
                            event.changes.forEach { change ->
                                val pointerId = change.id.value
                                val alreadyTracked = pointerId in activePointers.value
                                // A new press gets the next color and a position, a held finger
                                // updates its position, a tracked release is removed, and an
                                // untracked release is dropped. While a winner is set, every
                                // change is ignored, so lifted fingers keep their glows; a finger
                                // still down after replay is added again on its next event, since
                                // it is no longer tracked.
                                when {
                                    winnerPointerId.value != null -> Unit
                                    change.pressed && !alreadyTracked -> {
                                        pointerColors.value = pointerColors.value + (pointerId to nextColorIndex.intValue)
                                        nextColorIndex.intValue += 1
                                        activePointers.value = activePointers.value + (pointerId to change.position)
                                    }
                                    change.pressed && alreadyTracked -> {
                                        activePointers.value = activePointers.value + (pointerId to change.position)
                                    }
                                    alreadyTracked -> {
                                        activePointers.value = activePointers.value - pointerId
                                    }
                                }
                            }
                        }
                    }
                },
        ) {
            if (winnerPointerId.value == null) {
                Text(
                    text = if (activePointers.value.size < MinFingerPickers) {
                        "Приложите минимум 2 пальца к экрану"
                    } else {
                        "Жеребьёмся… не отрывайте пальцы"
                    },
                    modifier = Modifier
                        .align(Alignment.TopCenter)
                        .padding(Insets.lg),
                    style = MaterialTheme.typography.bodyLarge,
                    textAlign = TextAlign.Center,
                )
            }

            // The map keeps insertion order, so later fingers' glows are drawn on top of earlier
            // ones.
            activePointers.value.forEach { (pointerId, position) ->
                val colorIndex = pointerColors.value[pointerId] ?: 0
                GlowFinger(
                    color = GlowPalette[colorIndex % GlowPalette.size],
                    position = position,
                    isWinner = winnerPointerId.value == pointerId,
                    isFaded = winnerPointerId.value != null && winnerPointerId.value != pointerId,
                )
            }

            // Replay empties both maps and the winner, which reopens input and lets the effect run
            // again once two fingers are down.
            winnerPointerId.value?.let {
                Column(modifier = Modifier.align(Alignment.Center)) {
                    Text(
                        "Первым ходит!",
                        style = MaterialTheme.typography.headlineMedium,
                        color = AppPalette.accent,
                    )
                    AppButton(
                        text = "Ещё раз",
                        modifier = Modifier.padding(top = Insets.lg),
                        icon = Icons.Default.Replay,
                        onClick = {
                            activePointers.value = emptyMap()
                            pointerColors.value = emptyMap()
                            winnerPointerId.value = null
                        },
                    )
                }
            }
        }
    }
}

@Composable
private fun GlowFinger(
    color: Color,
    position: Offset,
    isWinner: Boolean,
    isFaded: Boolean,
) {
    // With the 48 dp base, the winner's circle is 115.2 dp across instead of 96 dp.
    val radiusDp = if (isWinner) FingerRadius * 1.2f else FingerRadius

    val density = LocalDensity.current
    // The pixel position is converted to dp and shifted back by the radius to center the circle on
    // the finger; faded glows get zero alpha at every stop, hiding them while they stay in the
    // layout.
    Box(
        modifier = Modifier
            .offset(
                x = with(density) { position.x.toDp() } - radiusDp,
                y = with(density) { position.y.toDp() } - radiusDp,
            )
            .size(radiusDp * 2f)
            .background(
                brush = Brush.radialGradient(
                    colors = listOf(
                        color.copy(alpha = if (isFaded) 0f else if (isWinner) 1f else 0.85f),
                        color.copy(alpha = if (isFaded) 0f else if (isWinner) 0.55f else 0.4f),
                        Color.Transparent,
                    ),
                ),
                shape = CircleShape,
            ),
    )
}
