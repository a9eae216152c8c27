/*
 * Shared Compose building blocks: cards, a status row, a tappable tile, empty, error and loading
 * states, and a confirmation dialog, all drawn with the app's palette, insets and radii. AppCard
 * is the base that the other card composables build on: it supplies the rounded bordered surface,
 * the inner padding and, optionally, the click handling. The empty, error and loading states are
 * plain centred columns without a card, and AppErrorState is AppEmptyState with a fixed title and
 * button label. Every callback passes straight through, so the caller owns all state, including
 * whether a dialog is still shown.
 */
package designsystem.components

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import designsystem.foundation.AppPalette
import designsystem.foundation.Insets
import designsystem.foundation.Radii

/** Card surface; with [onClick] the whole card is one tap target. */
@Composable
fun AppCard(
    modifier: Modifier = Modifier,
    onClick: (() -> Unit)? = null,
    color: Color = AppPalette.card,
    content: @Composable ColumnScope.() -> Unit,
) {
    // The click modifier is added only when onClick is non-null, so a plain card gets no click
    // handling and no Button role; appClickable gives a clickable card Role.Button by default.
    Surface(
        modifier = if (onClick != null) modifier.appClickable(onClick = onClick) else modifier,
        shape = RoundedCornerShape(Radii.md),
        color = color,
        border = BorderStroke(1.dp, AppPalette.border),
    ) {
        // Padding sits on the inner Column, so the caller's modifier sizes the outer surface and
        // the border while the content stays inset by Insets.md.
        Column(Modifier.padding(Insets.md), content = content)
    }
}

/** AppCard on the warm surface, for highlighted blocks. */
@Composable
fun AppWarmCard(
    modifier: Modifier = Modifier,
    onClick: (() -> Unit)? = null,
    content: @Composable ColumnScope.() -> Unit,
) = AppCard(modifier, onClick, AppPalette.cardWarm, content)

/** A status line: icon in [color], title, message and an optional trailing action. */
@Composable
fun AppStatusCard(
    title: String,
    message: String,
    color: Color,
    icon: ImageVector,
    action: (@Composable () -> Unit)? = null,
) {
    // No onClick is passed, so the card itself never takes taps; any interaction belongs to the
    // trailing action.
    AppCard(Modifier.fillMaxWidth()) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            // The icon has no content description, so the coloured title carries the meaning for
            // accessibility services.
            Icon(icon, contentDescription = null, tint = color, modifier = Modifier.size(24.dp))
            Spacer(Modifier.width(Insets.sm))
            // The weighted column is measured after the icon, spacer and action, so long text
            // wraps inside the leftover width and the action keeps its size at the end.
            Column(Modifier.weight(1f)) {
                Text(title, style = MaterialTheme.typography.titleSmall, color = color)
                Text(message, style = MaterialTheme.typography.bodySmall)
            }
            // A null action draws nothing, leaving the text column to take the full remaining
            // width.
            action?.invoke()
        }
    }
}

/** A full-width tappable row with an icon and a title. */
@Composable
fun AppActionTile(
    title: String,
    icon: ImageVector,
    onClick: () -> Unit,
    modifier: Modifier = Modifier.fillMaxWidth(),
) {
    // The default modifier already fills the width, so a caller who passes its own modifier loses
    // full width unless it adds fillMaxWidth itself.
    AppCard(modifier, onClick) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Icon(icon, contentDescription = null, tint = AppPalette.accent, modifier = Modifier.size(22.dp))
            Spacer(Modifier.width(Insets.sm))
            Text(title, style = MaterialTheme.typography.titleSmall)
        }
    }
}

/** Centered message for an empty list, with one action button. */
@Composable
fun AppEmptyState(
    title: String,
    message: String,
    actionLabel: String,
    onAction: () -> Unit,
) {
    // AppErrorState reuses this layout, so any change here also changes how errors look.
    Column(
        Modifier.fillMaxWidth().padding(Insets.lg),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Text(title, style = MaterialTheme.typography.titleMedium, textAlign = TextAlign.Center)
        // Modifier.size inside a Column gives a square gap, so only its height shows between the
        // lines: xs under the title and md above the button.
        Spacer(Modifier.size(Insets.xs))
        Text(message, style = MaterialTheme.typography.bodySmall, textAlign = TextAlign.Center)
        Spacer(Modifier.size(Insets.md))
        AppButton(text = actionLabel, onClick = onAction, variant = AppButtonVariant.Tonal)
    }
}

/** The error text with a retry button. */
@Composable
fun AppErrorState(message: String, onRetry: () -> Unit) =
    AppEmptyState("Ошибка", message, "Повторить", onRetry)

/** A spinner with an optional message. */
@Composable
fun AppLoadingState(message: String? = null) {
    // The spinner always shows; a null message adds neither a spacer nor text.
    Column(
        Modifier.fillMaxWidth().padding(Insets.lg),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        CircularProgressIndicator(color = AppPalette.accent)
        // The spacer is inside the let block, so no gap is left below the spinner when there is no
        // message.
        message?.let {
            Spacer(Modifier.size(Insets.sm))
            Text(it, style = MaterialTheme.typography.bodySmall)
        }
    }
}

/** Confirmation dialog: [confirmText] runs [onConfirm], "Отмена" and outside taps dismiss. */
@Composable
fun AppDialog(
    title: String,
    message: String,
    confirmText: String,
    onConfirm: () -> Unit,
    onDismiss: () -> Unit,
) {
    // onDismiss serves both an outside tap and the cancel button. onConfirm is only called; the
    // dialog stays visible until the caller stops composing it.
    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text(title) },
        text = { Text(message) },
        confirmButton = { AppButton(text = confirmText, onClick = onConfirm, variant = AppButtonVariant.Text) },
        dismissButton = { AppButton(text = "Отмена", onClick = onDismiss, variant = AppButtonVariant.Text) },
        containerColor = AppPalette.elevated,
    )
}
