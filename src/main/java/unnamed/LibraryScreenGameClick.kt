package unnamed

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.MutableState

/**
 * Opens the game through the callback, or selects it when there is no callback.
 */
internal class LibraryScreenGameClick(
    private val onOpenGame: ((Game) -> Unit)?,
    private val game: Game,
    private val scope: LazyItemScope,
    private val selectedGame: MutableState<Game?>,
) : () -> Unit {
    override fun invoke() {
        // A set callback returns Unit, never null, so the game is selected only when onOpenGame is
        // null.
        onOpenGame?.invoke(game) ?: run { selectedGame.value = game }
    }
}
