/*
 * Immutable holder for one game entry; only name and metadata are required, and every other field
 * defaults to null or false.
 */
package designsystem.domain

data class GameItemUi(
    val name: String,
    val metadata: String,
    val badge: String? = null,
    val plays: Int? = null,
    val price: String? = null,
    val imageUrl: String? = null,
    val yearPublished: Int? = null,
    val bggRating: Double? = null,
    val bggRank: Int? = null,
    val isExpansion: Boolean = false,
    val trailingRank: Int? = null,
)
