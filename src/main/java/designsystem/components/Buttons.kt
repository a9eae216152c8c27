/*
 * Provides two themed Compose buttons: a labelled button whose container, content colour and
 * border come from an AppButtonVariant and the Material colour scheme, and an icon-only button in
 * a rounded or circular shape. Both use touchTarget for their height and pass clicks through
 * appClickable, using the visible text or content description as the label. A disabled state is
 * shown by lowering alpha on the existing colours, not by switching to other colours.
 */
package designsystem.components

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.defaultMinSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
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
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.unit.dp

import designsystem.foundation.AppPalette
import designsystem.foundation.Insets
import designsystem.foundation.Radii
import designsystem.foundation.touchTarget

/**
 * App button. All variants meet the [touchTarget] minimum height.
 * Clicks are disabled while [loading]; a disabled button fades its container and content.
 */
@Composable
fun AppButton(
    text: String,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    variant: AppButtonVariant = AppButtonVariant.Primary,
    icon: ImageVector? = null,
    enabled: Boolean = true,
    loading: Boolean = false,
    textStyle: TextStyle? = null,
    singleLine: Boolean = false,
) {
    val colorScheme = MaterialTheme.colorScheme
    // Outlined and Text both get a transparent container and differ only in the border chosen
    // below. Fading a transparent colour leaves it transparent, so for these two variants only the
    // content visibly dims when disabled.
    val container = when (variant) {
        AppButtonVariant.Primary -> colorScheme.primary
        AppButtonVariant.Tonal -> colorScheme.secondaryContainer
        AppButtonVariant.Outlined -> Color.Transparent
        AppButtonVariant.Text -> Color.Transparent
        AppButtonVariant.Destructive -> colorScheme.errorContainer
    }
    // Tonal, Outlined and Text all fall through to primary for their content colour.
    val contentColor = when (variant) {
        AppButtonVariant.Primary -> colorScheme.onPrimary
        AppButtonVariant.Destructive -> colorScheme.onErrorContainer
        else -> colorScheme.primary
    }
    val border = if (variant == AppButtonVariant.Outlined) {
        BorderStroke(1.dp, AppPalette.border)
    } else {
        null
    }

    // defaultMinSize lets multi-line text make the button taller than touchTarget but never
    // shorter. Clicks are blocked when disabled or loading, but only enabled drives the fade. An
    // enabled button that is loading keeps full colour while ignoring taps. For example, a
    // disabled Primary button draws primary at 0.35 alpha and onPrimary at 0.45.
    Surface(
        modifier = modifier
            .defaultMinSize(minHeight = touchTarget)
            .appClickable(enabled = enabled && !loading, label = text, onClick = onClick),
        shape = RoundedCornerShape(Radii.md),
        color = if (enabled) container else container.copy(alpha = 0.35f),
        contentColor = if (enabled) contentColor else contentColor.copy(alpha = 0.45f),
        border = border,
    ) {
        Row(
            modifier = Modifier.padding(horizontal = Insets.md, vertical = Insets.sm),
            horizontalArrangement = Arrangement.Center,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // Loading takes precedence over the icon. When both are set, only the spinner is
            // drawn, in the same 18dp slot.
            if (loading) {
                CircularProgressIndicator(
                    modifier = Modifier.size(18.dp),
                    strokeWidth = 2.dp,
                    color = if (enabled) contentColor else contentColor.copy(alpha = 0.45f),
                )
            } else if (icon != null) {
                Icon(
                    imageVector = icon,
                    contentDescription = null,
                    modifier = Modifier.size(18.dp),
                    tint = if (enabled) contentColor else contentColor.copy(alpha = 0.45f),
                )
            }
            // The gap is added only when a spinner or icon precedes the text, so a text-only
            // button has no leading space that would push its label off centre.
            if (loading || icon != null) Box(Modifier.size(Insets.xs))
            // When singleLine is false, Int.MAX_VALUE leaves the line count effectively unlimited.
            Text(
                text = text,
                style = textStyle ?: MaterialTheme.typography.labelLarge,
                maxLines = if (singleLine) 1 else Int.MAX_VALUE,
                color = if (enabled) contentColor else contentColor.copy(alpha = 0.45f),
            )
        }
    }
}

/** Icon-only button with a mandatory content description (accessibility). */
@Composable
fun AppIconButton(
    icon: ImageVector,
    contentDescription: String,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
    circular: Boolean = false,
    containerColor: Color = AppPalette.card,
    contentColor: Color = AppPalette.accent,
) {
    // When disabled, the tint switches to textSecondary at 0.45 alpha and ignores the caller's
    // contentColor. Unlike AppButton, the container colour is left unfaded.
    val contentTint = if (enabled) contentColor else AppPalette.textSecondary.copy(alpha = 0.45f)
    // size fixes both width and height to touchTarget, so the icon area cannot grow. A circular
    // button drops the border, and the rounded one keeps it.
    Surface(
        modifier = modifier
            .size(touchTarget)
            .appClickable(enabled = enabled, label = contentDescription, onClick = onClick),
        shape = if (circular) CircleShape else RoundedCornerShape(Radii.md),
        color = containerColor,
        contentColor = contentTint,
        border = if (circular) null else BorderStroke(1.dp, AppPalette.border),
    ) {
        Box(contentAlignment = Alignment.Center) {
            // The same description serves both as the icon's accessibility text and as the click
            // label above.
            Icon(
                imageVector = icon,
                contentDescription = contentDescription,
                modifier = Modifier.size(22.dp),
                tint = contentTint,
            )
        }
    }
}

/**
 * AppButton uses this to choose container, content colour and border, and only Outlined adds a
 * border.
 */
enum class AppButtonVariant { Primary, Tonal, Outlined, Text, Destructive }
