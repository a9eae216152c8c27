/*
 * Bundles sparkline values with recent-play and top-game UI items.
 */
package unnamed

import designsystem.domain.RecentPlayUi
import designsystem.domain.TopGameUi

data class HomeActivity(
    val sparkline: List<Int>,
    val recent: List<RecentPlayUi>,
    val top: List<TopGameUi>,
)
