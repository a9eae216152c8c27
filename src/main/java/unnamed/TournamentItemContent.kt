/*
 * Shows the tournament at an index as a TournamentListCard. A click on the card calls onOpen with
 * that tournament's id, not with the index.
 */
package unnamed

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

private class TournamentItemContent(
    private val items: List<Tournament>,
    private val onOpen: (Int) -> Unit,
) {
    @Composable
    fun invoke(scope: LazyItemScope, index: Int) {
        val tournament = items[index]
        TournamentListCard(tournament, { onOpen(tournament.id) })
    }
}
