/*
 * Shows the app-update control that matches the current AppUpdateStage: a button to start or
 * install, a status card while downloading or installing, and nothing otherwise. Clicks go to the
 * caller's callbacks, and byte counts are shown as megabytes by formatUpdateBytes.
 */
package unnamed

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Download
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import designsystem.components.AppButton
import designsystem.components.AppStatusCard
import designsystem.foundation.AppPalette

/**
 * Bytes per megabyte (1024 × 1024), used as the divisor in formatUpdateBytes.
 */
private const val MB_IN_BYTES = 1_048_576L

@Composable
internal fun ProfileUpdate(
    state: AppUpdateState,
    onStart: () -> Unit,
    onComplete: () -> Unit,
) {
    when (state.stage) {
        AppUpdateStage.Available -> {
            AppButton(
                text = "Обновить приложение",
                onClick = onStart,
                modifier = Modifier.fillMaxWidth(),
                icon = Icons.Outlined.Download,
            )
        }
        AppUpdateStage.Downloading -> {
            // The percent appears in the title only when progressPercent is non-null; sizes appear
            // only when totalBytes is positive, so an unknown total shows a generic message
            // instead.
            AppStatusCard(
                title = state.progressPercent?.let { "Скачивание обновления · $it%" }
                    ?: "Скачивание обновления",
                message = if (state.totalBytes > 0L) {
                    "${formatUpdateBytes(state.downloadedBytes)} из ${formatUpdateBytes(state.totalBytes)}"
                } else {
                    "Загрузка файла обновления"
                },
                color = AppPalette.accent,
                icon = Icons.Outlined.Download,
            )
        }
        AppUpdateStage.Downloaded -> {
            AppButton(
                text = "Установить обновление",
                onClick = onComplete,
                modifier = Modifier.fillMaxWidth(),
                icon = Icons.Outlined.Download,
            )
        }
        AppUpdateStage.Installing -> {
            AppStatusCard(
                title = "Установка обновления",
                message = "Приложение перезапустится после установки",
                color = AppPalette.accent,
                icon = Icons.Outlined.Download,
            )
        }
        // Nothing is drawn while no update exists or a check is still running.
        AppUpdateStage.Unavailable,
        AppUpdateStage.Checking -> Unit
    }
}

// Formats a byte count as megabytes with at most one decimal digit after a comma.
private fun formatUpdateBytes(value: Long): String {
    // Negative input is clamped to zero, so the result is at least "0 МБ".
    val mb = value.coerceAtLeast(0L)
    // Integer division truncates rather than rounds: 1_572_864 bytes gives 15 tenths, so 1,5 МБ;
    // 1_048_576 gives 10 tenths, so 1 МБ.
    val tenths = mb * 10L / MB_IN_BYTES
    val whole = tenths / 10L
    val fraction = tenths % 10L
    return "${if (fraction == 0L) whole.toString() else "$whole,$fraction"} МБ"
}
