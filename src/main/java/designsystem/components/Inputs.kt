/*
 * Themed input widgets built on Material 3: a labelled single-line text field that can show an
 * error, a search field with a clear icon, and a dropdown selector. Each one leaves its value with
 * the caller, who must feed changes from the callback back in as the new value before anything
 * changes on screen. Only the dropdown holds state of its own, namely whether its menu is open.
 * Shapes, padding and colors come from the shared Radii, Insets and AppPalette tokens.
 */
package designsystem.components

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.KeyboardArrowDown
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import designsystem.foundation.AppPalette
import designsystem.foundation.Insets
import designsystem.foundation.Radii

@Composable
fun AppTextField(
    value: String,
    onValueChange: (String) -> Unit,
    label: String,
    modifier: Modifier = Modifier,
    hint: String = "",
    error: String? = null,
) {
    OutlinedTextField(
        value = value,
        onValueChange = onValueChange,
        label = { Text(label) },
        placeholder = { Text(hint) },
        supportingText = error?.let { { Text(it) } },
        isError = error != null,
        singleLine = true,
        shape = RoundedCornerShape(Radii.md),
        modifier = modifier.fillMaxWidth(),
    )
}

@Composable
fun AppSearchField(
    value: String,
    onValueChange: (String) -> Unit,
    modifier: Modifier = Modifier,
    hint: String = "Поиск",
) {
    OutlinedTextField(
        value = value,
        onValueChange = onValueChange,
        placeholder = { Text(hint) },
        trailingIcon = {
            if (value.isNotEmpty()) {
                Icon(
                    imageVector = Icons.Default.Close,
                    contentDescription = "Очистить поиск",
                    modifier = Modifier
                        .padding(Insets.xs)
                        .appClickable(label = "Очистить поиск") { onValueChange("") },
                )
            }
        },
        singleLine = true,
        shape = RoundedCornerShape(Radii.md),
        modifier = modifier.fillMaxWidth(),
    )
}

@Composable
fun AppDropdown(
    value: String,
    options: List<String>,
    onSelect: (String) -> Unit,
    label: String,
    modifier: Modifier = Modifier,
) {
    // Remembered across recompositions and starting closed, this flag is set by tapping the
    // surface and cleared on dismiss or selection.
    var expanded by remember { mutableStateOf(false) }

    Box(modifier = modifier) {
        Surface(
            modifier = Modifier
                .fillMaxWidth()
                .appClickable(label = label) { expanded = true },
            shape = RoundedCornerShape(Radii.md),
            color = AppPalette.card,
        ) {
            Box(modifier = Modifier.padding(Insets.md)) {
                // End padding keeps long text from running under the arrow icon, which is aligned
                // to the right edge.
                Text(
                    text = "$label: $value",
                    modifier = Modifier.padding(end = Insets.lg),
                    style = MaterialTheme.typography.bodyMedium,
                )
                Icon(
                    imageVector = Icons.Default.KeyboardArrowDown,
                    contentDescription = null,
                    modifier = Modifier.align(Alignment.CenterEnd),
                    tint = AppPalette.textSecondary,
                )
            }
        }

        // Dismissing the menu, for example by tapping outside it, closes it without calling
        // onSelect.
        DropdownMenu(
            expanded = expanded,
            onDismissRequest = { expanded = false },
        ) {
            // Picking an option reports it and then closes the menu, and the label shows the new
            // value only after the caller passes it back.
            options.forEach { option ->
                AppActionTile(
                    title = option,
                    icon = Icons.Default.KeyboardArrowDown,
                    onClick = {
                        onSelect(option)
                        expanded = false
                    },
                    modifier = Modifier.width(240.dp),
                )
            }
        }
    }
}
