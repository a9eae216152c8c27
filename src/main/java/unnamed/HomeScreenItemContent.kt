/*
 * Renders the game at a lazy-list index as a tile, and every tile's click runs the same
 * no-argument callback.
 */
package unnamed

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import designsystem.domain.GameItemTile

internal class HomeScreenItemContent(
    private val items: List<Game>,
    private val onGames: () -> Unit,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        GameItemTile(game = items[index].uiModel(), onClick = onGames)
    }
}
