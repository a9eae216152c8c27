/*
 * Renders one row of a lazy list of publisher preorders as a game tile, and a click on the tile
 * passes the item to onGame. The tile's trailing slot always shows the preorder start month. It
 * also shows the sale start month, but only while the shared selectedTab state holds Companies.
 */
package unnamed

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import designsystem.domain.GameItemTile

internal class PublishersItemContent(
    private val items: List<PublisherPreorder>,
    private val onGame: (PublisherPreorder) -> Unit,
    private val selectedTab: MutableState<PublishersTab>,
) {
    @Composable operator fun invoke(scope: LazyItemScope, index: Int) {
        // index must lie within items, or the lookup throws.
        val item = items[index]
        GameItemTile(
            game = item.toGameItemUi(),
            onClick = { onGame(item) },
            trailing = {
                PublisherDates(
                    formatPublisherMonthYear(item.preorder_start),
                    if (selectedTab.value == PublishersTab.Companies) {
                        formatPublisherMonthYear(item.sale_start)
                    } else {
                        // On the Soon tab the second date is null.
                        null
                    },
                )
            },
        )
    }
}
