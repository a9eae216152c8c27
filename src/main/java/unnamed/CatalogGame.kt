/*
 * Holds one board-game catalog entry decoded with kotlinx.serialization and derives a display name
 * from its localized names.
 */
package unnamed

import kotlinx.serialization.Serializable

/**
 * Every field except id has a default, so JSON missing those keys still decodes. displayName has
 * no backing field and is not serialized. It picks a non-blank Russian name, then a non-blank
 * English one, else e.g. "Игра 42" for id 42.
 */
@Serializable
data class CatalogGame(
    val id: Int,
    val name_en: String? = null,
    val name_ru: String? = null,
    val year_published: Int? = null,
    val image_url: String? = null,
    @Serializable(with = FlexibleDoubleSerializer::class)
    val bgg_rating: Double? = null,
    val bgg_rank: Int? = null,
    val is_expansion: Boolean = false,
    val description: String? = null,
    val players: String? = null,
    val play_time: String? = null,
    val age: String? = null,
    @Serializable(with = FlexibleDoubleSerializer::class)
    val bgg_weight: Double? = null,
    @Serializable(with = FlexibleDoubleSerializer::class)
    val price: Double? = null,
    val base_game_id: Int? = null,
    val release_date: String? = null,
    val url: String? = null
) {
    // Логика отображения: Русский приоритетнее, если нет - английский
    val displayName: String
        get() = name_ru?.takeIf { it.isNotBlank() }
            ?: name_en?.takeIf { it.isNotBlank() }
            ?: "Игра $id"
}
