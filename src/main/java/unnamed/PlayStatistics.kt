package unnamed

import kotlin.math.roundToInt

/** Партии без указанного результата в процент побед не входят. */
fun winPercentage(plays: List<Play>): Int {
    val scored = plays.filter { it.won != null }
    // With no scored plays the result is 0, which avoids dividing by zero.
    if (scored.isEmpty()) return 0
    val wins = scored.count { it.won == true }
    // 2 wins of 3 gives 66.67, which rounds to 67.
    return (wins * 100.0 / scored.size.toDouble()).roundToInt()
}
