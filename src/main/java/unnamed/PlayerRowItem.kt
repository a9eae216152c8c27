/*
 * Draws one player row in a lazy list, with a name field and a delete button. Both controls copy
 * players.value, change the copy at this row's index and assign the copy back to players.
 */
package unnamed

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Delete
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import designsystem.components.AppIconButton
import designsystem.components.AppTextField
import designsystem.foundation.Insets

private class PlayerRowItem(
    private val items: List<String>,
    private val players: MutableState<List<String>>,
) {
    @Composable
    fun invoke(scope: LazyItemScope, index: Int) {
        val name = items[index]
        Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(Insets.xs), verticalAlignment = Alignment.CenterVertically) {
            // Input is cut to 60 characters, so a 75-character entry stores only its first 60.
            AppTextField(name, { value -> val updated = players.value.toMutableList(); updated[index] = value.take(60); players.value = updated }, "Игрок ${index + 1}", modifier = Modifier.weight(1f))
            // The button is enabled only while more than two players remain, so this button can
            // never bring the list below two.
            AppIconButton(Icons.Default.Delete, "Удалить игрока ${index + 1}", onClick = { val updated = players.value.toMutableList(); updated.removeAt(index); players.value = updated }, enabled = players.value.size > 2)
        }
    }
}
