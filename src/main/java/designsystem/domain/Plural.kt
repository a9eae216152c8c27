package designsystem.domain

/** Russian noun form for [count]: 1 партия, 2 партии, 5 партий, 21 партия, 11 партий. */
fun russianPlural(count: Int, one: String, few: String, many: String): String {
    val n = kotlin.math.abs(count) % 100
    return when {
        n in 11..14 -> many
        n % 10 == 1 -> one
        n % 10 in 2..4 -> few
        else -> many
    }
}
