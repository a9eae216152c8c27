package unnamed

/**
 * Подсчёт общей стоимости в рублях. Считаем только игры со статусом "collection".
 *
 * Цена: предпочитаем `my_price`, падаем к `price` (дробную часть отбрасываем).
 * Если ни одна не задана — 0.
 */
fun collectionValue(games: List<Game>): Long =
    games
        .filter { it.status == "collection" }
        .sumOf { (it.my_price ?: it.price?.toInt() ?: 0).toLong() }

/**
 * Удобное представление стоимости для UI. Возвращает null, когда сумма не больше нуля.
 */
fun collectionValueLabel(games: List<Game>): String? =
    collectionValue(games).takeIf { it > 0 }?.let(::formatRoubles)

fun formatRoubles(value: Long): String {
    val sign = if (value < 0) "-" else ""
    // The minus is stripped so it never lands inside a digit group.
    val digits = value.toString().removePrefix("-")
    // Разделитель тысяч — обычный пробел.
    val grouped = digits.reversed().chunked(3).joinToString(" ").reversed()
    return "$sign$grouped ₽"
}
