/*
 * Converts a catalog entry into a library game by copying fields one to one; a null English name
 * is replaced via orEmpty, and status defaults to null.
 */
package unnamed

fun CatalogGame.toLibraryGame(status: String? = null): Game = Game(
    id = id,
    name_en = name_en.orEmpty(),
    name_ru = name_ru,
    year_published = year_published,
    bgg_rating = bgg_rating,
    bgg_rank = bgg_rank,
    image_url = image_url,
    status = status,
    price = price,
    description = description,
    players = players,
    play_time = play_time,
    age = age,
    bgg_weight = bgg_weight,
    is_expansion = is_expansion,
    base_game_id = base_game_id,
    release_date = release_date,
    url = url
)
