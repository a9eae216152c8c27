/*
 * Formats how long a party has been running and rounds a finished party's length to whole minutes.
 * Both parse ISO-8601 instants and treat negative spans as zero.
 */
package unnamed

import kotlin.time.Clock
import kotlin.time.Instant

fun elapsedPartyLabel(startedAt: String, now: Instant = Clock.System.now()): String {
    val total = (now - Instant.parse(startedAt)).inWholeSeconds.coerceAtLeast(0)
    val hours = total / 3600
    val minutes = (total / 60) % 60
    val seconds = total % 60
    return if (hours > 0) "$hours:${minutes.twoDigits()}:${seconds.twoDigits()}"
    else "${minutes.twoDigits()}:${seconds.twoDigits()}"
}

fun finishedPartyDurationMinutes(startedAt: String, finishedAt: String): Int {
    val seconds = (Instant.parse(finishedAt) - Instant.parse(startedAt))
        .inWholeSeconds
        .coerceAtLeast(0)
    // Rounds up, then clamps: 61 s gives (61+59)/60 = 2, while 0 s still gives 1.
    return ((seconds + 59) / 60).coerceIn(1, 1_440).toInt()
}

private fun Long.twoDigits() = toString().padStart(2, '0')
