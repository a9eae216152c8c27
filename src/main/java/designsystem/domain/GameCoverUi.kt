/*
 * Pairs a game's name with a cover image URL that may be null.
 */
package designsystem.domain

data class GameCoverUi(
    val name: String,
    val imageUrl: String?,
)
