/*
 * Holds one board game entry decoded by kotlinx.serialization, with bgg_rating, price and
 * bgg_weight going through FlexiblePriceSerializer rather than the default Double handling;
 * displayName picks which name to show.
 */
package unnamed

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Only id lacks a default, so decoding fails without it while every other key may be absent; the
 * serial name stays "Game" whatever the package.
 */
@Serializable
@SerialName("Game")
data class Game(
    val id: Int,
    val name_en: String = "",
    val name_ru: String? = null,
    val year_published: Int? = null,
    @Serializable(with = FlexiblePriceSerializer::class) val bgg_rating: Double? = null,
    val bgg_rank: Int? = null,
    val image_url: String? = null,
    val status: String? = null,
    val my_price: Int? = null,
    @Serializable(with = FlexiblePriceSerializer::class) val price: Double? = null,
    val description: String? = null,
    val players: String? = null,
    val play_time: String? = null,
    val age: String? = null,
    @Serializable(with = FlexiblePriceSerializer::class) val bgg_weight: Double? = null,
    val is_expansion: Boolean = false,
    val base_game_id: Int? = null,
    val release_date: String? = null,
    val url: String? = null,
) {
    // Russian name when present and not blank, otherwise the English one
    val displayName: String
        get() = name_ru?.takeIf { it.isNotBlank() } ?: name_en
}
