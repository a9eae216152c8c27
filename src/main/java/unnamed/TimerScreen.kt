/*
 * Shows a countdown timer screen and formats its time display. Three remembered state values hold
 * the chosen length, the time left and whether the timer runs. A LaunchedEffect keyed on the
 * running flag counts the time left down while the flag is true. The duration chips, the
 * Start/Pause button and the Reset button only change these values, and the ring, the text and the
 * enabled states are recomputed from them on each recomposition.
 */
package unnamed

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Pause
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material.icons.filled.RestartAlt
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp

import designsystem.components.AppButton
import designsystem.components.AppButtonVariant
import designsystem.components.AppChoiceChip
import designsystem.components.AppIconButton
import designsystem.components.AppScreenLazyColumn
import designsystem.components.AppTopBar
import designsystem.foundation.AppPalette
import designsystem.foundation.Insets

import kotlinx.coroutines.delay

/**
 * Used both as the delay between ticks and as the amount taken off per tick, so a timer started
 * from a whole number of minutes only ever shows multiples of 100 ms.
 */
private const val TimerTickMillis = 100L

@Composable
fun TimerScreen(
    onBack: () -> Unit
) {
    val totalMillis = remember { mutableLongStateOf(60_000L) }
    val remainingMillis = remember { mutableLongStateOf(60_000L) }
    val running = remember { mutableStateOf(false) }

    // Keying on the flag cancels the running coroutine whenever the flag flips, so pausing stops
    // the loop during its delay and leaves the time left where it was; restarting launches a fresh
    // loop from that value.
    LaunchedEffect(running.value) {
        if (!running.value) return@LaunchedEffect
        while (remainingMillis.longValue > 0L) {
            delay(TimerTickMillis)
            // Each tick subtracts a fixed step rather than reading a clock, for example 60000
            // becomes 59900; the clamp keeps the value from going below zero.
            remainingMillis.longValue = (remainingMillis.longValue - TimerTickMillis).coerceAtLeast(0L)
        }
        // Clearing the flag once time runs out relaunches the effect, which then returns at once
        // because the flag is false.
        running.value = false
    }

    // Goes from 1 at the start to 0 at the end; the total is 60000 at first and chips only set it
    // to whole minutes, so it is never zero here.
    val progress = remainingMillis.longValue.toFloat() / totalMillis.longValue.toFloat()

    AppScreenLazyColumn(
        modifier = Modifier
            .fillMaxSize()
            .background(AppPalette.background),
        horizontalPadding = Insets.md,
    ) {
        item {
            AppTopBar(
                title = "Таймер",
                navigation = {
                    AppIconButton(
                        icon = Icons.AutoMirrored.Filled.ArrowBack,
                        contentDescription = "Назад",
                        onClick = onBack
                    )
                }
            )
        }

        item {
            Box(
                modifier = Modifier.fillMaxWidth(),
                contentAlignment = Alignment.Center
            ) {
                Box(
                    modifier = Modifier.size(220.dp),
                    contentAlignment = Alignment.Center
                ) {
                    CircularProgressIndicator(
                        progress = { progress },
                        modifier = Modifier.fillMaxSize(),
                        strokeWidth = 10.dp,
                        color = AppPalette.accent,
                        trackColor = AppPalette.elevated
                    )
                    Text(
                        text = formatTimerMillis(remainingMillis.longValue),
                        textAlign = TextAlign.Center,
                        style = MaterialTheme.typography.displaySmall
                    )
                }
            }
        }

        item {
            BoxWithConstraints(modifier = Modifier.fillMaxWidth()) {
                // At 360 dp or wider, chunked yields one row [1, 3, 5, 10]; otherwise it yields
                // two rows, [1, 3] and [5, 10].
                val chipsPerRow = if (maxWidth >= 360.dp) 4 else 2
                Column(
                    verticalArrangement = Arrangement.spacedBy(Insets.xs)
                ) {
                    listOf(1, 3, 5, 10).chunked(chipsPerRow).forEach { row ->
                        Row(
                            modifier = Modifier.fillMaxWidth(),
                            horizontalArrangement = Arrangement.spacedBy(Insets.xs),
                            verticalAlignment = Alignment.Top
                        ) {
                            row.forEach { minutes ->
                                AppChoiceChip(
                                    text = "$minutes мин",
                                    selected = totalMillis.longValue == minutes * 60_000L,
                                    onClick = {
                                        if (!running.value) {
                                            // Ignored while running, but allowed when paused, so
                                            // picking a chip then discards the paused time and
                                            // refills the timer to the new full length.
                                            totalMillis.longValue = minutes * 60_000L
                                            remainingMillis.longValue = totalMillis.longValue
                                        }
                                    },
                                    modifier = Modifier.weight(1f)
                                )
                            }
                        }
                    }
                }
            }
        }

        item {
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(Insets.sm),
                verticalAlignment = Alignment.Top
            ) {
                // Start is disabled once the time left is zero and the timer is stopped, until
                // Reset or a chip refills it.
                AppButton(
                    text = if (running.value) "Пауза" else "Старт",
                    onClick = { running.value = !running.value },
                    icon = if (running.value) Icons.Filled.Pause else Icons.Filled.PlayArrow,
                    modifier = Modifier.weight(1f),
                    enabled = running.value || remainingMillis.longValue > 0L,
                )
                // Enabled only while running or when the time left differs from the chosen total,
                // so it is disabled at a fresh full timer.
                AppButton(
                    text = "Сброс",
                    onClick = {
                        running.value = false
                        remainingMillis.longValue = totalMillis.longValue
                    },
                    icon = Icons.Filled.RestartAlt,
                    modifier = Modifier.weight(1f),
                    variant = AppButtonVariant.Outlined,
                    enabled = running.value || remainingMillis.longValue != totalMillis.longValue,
                )
            }
        }
    }
}

/**
 * Example: 61234 gives 61 total seconds, 1 minute and 234 ms, so "01:01.234". Minutes do not wrap
 * into hours, so 3600000 gives "60:00.000". Negative input is clamped and shows "00:00.000".
 */
fun formatTimerMillis(value: Long): String {
    val safe = value.coerceAtLeast(0L)
    val totalSeconds = safe / 1000L
    val minutes = totalSeconds / 60L
    val millis = safe % 1000L
    return "${minutes.toString().padStart(2, '0')}:" +
        "${(totalSeconds % 60L).toString().padStart(2, '0')}." +
        millis.toString().padStart(3, '0')
}
