/*
 * Orderings for the played-games list, each with a Russian display label.
 */
package unnamed

internal enum class PlayedGameSort(val label: String) {
    Count("По числу партий"),
    Recent("По дате последней"),
}
