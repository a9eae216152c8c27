/*
 * Turns taps and long presses on one die into callbacks that receive the die's id, so a single
 * handler type can serve every die on the table.
 */
package unnamed

import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.ui.input.pointer.PointerInputEventHandler
import androidx.compose.ui.input.pointer.PointerInputScope

internal class DiceTapHandler(
    private val onLongPress: (Int) -> Unit,
    private val die: TableDie,
    private val onTap: (Int) -> Unit
) : PointerInputEventHandler {
    override suspend fun PointerInputScope.invoke() {
        detectTapGestures(
            onLongPress = { onLongPress(die.id) },
            onTap = { onTap(die.id) }
        )
    }
}
