/*
 * Renders the row of games at a lazy-list index as equal-weight grid cards spaced by Insets.sm,
 * and each card shows its play count looked up by game id. A card click opens the game through the
 * callback, or, when there is no callback, writes it into the shared selectedGame state.
 */
package unnamed

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import designsystem.domain.GameGridCard
import designsystem.foundation.Insets

internal class LibraryRowContent(
    private val items: List<List<Game>>,
    private val playCounts: Map<Int, Int>,
    private val onOpenGame: ((Game) -> Unit)?,
    private val selectedGame: MutableState<Game?>,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        val row = items[index]
        Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(Insets.sm)) {
            // Each handler is remembered per callback and game, and it receives this Row's scope,
            // not the lazy item scope.
            row.forEach { spec ->
                GameGridCard(
                    game = spec.uiModel(plays = playCounts[spec.id]),
                    onClick = remember(onOpenGame, spec) { LibraryRowGameClick(onOpenGame, spec, this, selectedGame) },
                    modifier = Modifier.weight(1f),
                )
            }
            // Keeps a lone card at half width
            if (row.size == 1) Spacer(Modifier.weight(1f))
        }
    }
}
