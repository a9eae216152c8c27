/*
 * Renders the library game at a lazy-list index as a tile with its play count, which is looked up
 * in playCounts by game id and is null when missing.
 */
package unnamed

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import designsystem.domain.GameItemTile

internal class LibraryGameContent(
    private val items: List<Game>,
    private val playCounts: Map<Int, Int>,
    private val onOpenGame: ((Game) -> Unit)?,
    private val selectedGame: MutableState<Game?>,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        val spec = items[index]
        // The click handler is rebuilt only when the callback, game or item scope changes.
        GameItemTile(
            game = spec.uiModel(plays = playCounts[spec.id]),
            onClick = remember(onOpenGame, spec, scope) { LibraryScreenGameClick(onOpenGame, spec, scope, selectedGame) },
        )
    }
}
