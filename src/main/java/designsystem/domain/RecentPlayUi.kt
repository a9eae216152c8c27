/*
 * Immutable per-game play summary with count, last-played text and optional image.
 */
package designsystem.domain

data class RecentPlayUi(
    val gameId: Int,
    val gameName: String,
    val lastPlayedAt: String,
    val playCount: Int,
    val imageUrl: String? = null,
)
