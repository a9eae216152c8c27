/*
 * Same fields as RecentPlayUi, but a distinct type, so one cannot pass for the other.
 */
package designsystem.domain

data class TopGameUi(
    val gameId: Int,
    val gameName: String,
    val lastPlayedAt: String,
    val playCount: Int,
    val imageUrl: String? = null,
)
