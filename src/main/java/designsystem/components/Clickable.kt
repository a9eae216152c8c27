package designsystem.components

import androidx.compose.foundation.clickable
import androidx.compose.ui.Modifier
import androidx.compose.ui.semantics.Role

/** The app's click modifier: [label] names the action for accessibility services. */
fun Modifier.appClickable(
    enabled: Boolean = true,
    label: String? = null,
    role: Role? = Role.Button,
    onClick: () -> Unit,
): Modifier = clickable(enabled = enabled, onClickLabel = label, role = role, onClick = onClick)
