/*
 * Holds one preorder game record for kotlinx.serialization, with each property bound to the
 * snake_case key in its SerialName. Only id must be present; when its key is absent, every other
 * field falls back to null, or to false for is_expansion. getDisplayName chooses the label to show
 * from the two name fields.
 */
package unnamed

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * The rating and price are handled by PreorderDoubleSerializer instead of the default Double
 * serializer. Blank names count as missing: with name_ru "  ", name_en null and id 42,
 * getDisplayName returns "Игра 42".
 */
@Serializable
@SerialName("PublisherPreorder")
data class PublisherPreorder(
    @SerialName("id") val id: Int,
    @SerialName("bgg_id") val bgg_id: Int? = null,
    @SerialName("name_en") val name_en: String? = null,
    @SerialName("name_ru") val name_ru: String? = null,
    @SerialName("description") val description: String? = null,
    @SerialName("image_url") val image_url: String? = null,
    @SerialName("players") val players: String? = null,
    @SerialName("play_time") val play_time: String? = null,
    @SerialName("age") val age: String? = null,
    @SerialName("year_published") val year_published: Int? = null,
    @SerialName("bgg_rating") @Serializable(with = PreorderDoubleSerializer::class) val bgg_rating: Double? = null,
    @SerialName("bgg_rank") val bgg_rank: Int? = null,
    @SerialName("is_expansion") val is_expansion: Boolean = false,
    @SerialName("price") @Serializable(with = PreorderDoubleSerializer::class) val price: Double? = null,
    @SerialName("status") val status: String? = null,
    @SerialName("preorder_start") val preorder_start: String? = null,
    @SerialName("sale_start") val sale_start: String? = null,
    @SerialName("release_date") val release_date: String? = null,
    @SerialName("publisher") val publisher: String? = null,
    @SerialName("url") val url: String? = null,
) {
    // Russian name first, then English, then a generic label with the id
    fun getDisplayName() = name_ru?.takeIf { it.isNotBlank() }
        ?: name_en?.takeIf { it.isNotBlank() }
        ?: "Игра $id"
}
