/*
 * Turns drag gestures on one die into callbacks keyed by that die's id: a start, a stream of
 * movement offsets, then a drop. Ending and cancelling a drag both report a drop, so callers
 * always get the same closing call.
 */
package unnamed

import androidx.compose.foundation.gestures.detectDragGestures
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.pointer.PointerInputChange
import androidx.compose.ui.input.pointer.PointerInputEventHandler
import androidx.compose.ui.input.pointer.PointerInputScope

internal class DiceDragHandler(
    private val onDragStart: (Int) -> Unit,
    private val die: TableDie,
    private val onDrop: (Int) -> Unit,
    private val onMove: (Int, Offset) -> Unit
) : PointerInputEventHandler {
    override suspend fun PointerInputScope.invoke() {
        detectDragGestures(
            onDragStart = { onDragStart(die.id) },
            onDragEnd = { onDrop(die.id) },
            onDragCancel = { onDrop(die.id) },
            onDrag = { change: PointerInputChange, amount ->
                change.consume()
                onMove(die.id, amount)
            }
        )
    }
}
