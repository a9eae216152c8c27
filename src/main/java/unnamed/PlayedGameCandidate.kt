/*
 * Pairs a top-game UI row with its raw latest play timestamp, used for sorting.
 */
package unnamed

import designsystem.domain.TopGameUi

internal data class PlayedGameCandidate(
    val item: TopGameUi,
    val latestAt: String,
)
