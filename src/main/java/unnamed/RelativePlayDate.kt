/*
 * Turns an ISO-8601 timestamp into a Russian phrase saying how long ago it was. It compares
 * calendar dates in the given time zone, not elapsed hours. The day count is grouped into days,
 * weeks, months or years, and russianPlural picks the word form.
 */
package unnamed

import designsystem.domain.russianPlural
import kotlin.time.Clock
import kotlin.time.Instant
import kotlinx.datetime.TimeZone
import kotlinx.datetime.daysUntil
import kotlinx.datetime.toLocalDateTime

internal fun relativePlayDate(
    playedAt: String,
    now: Instant = Clock.System.now(),
    timeZone: TimeZone = TimeZone.currentSystemDefault(),
): String {
    val playedDate = Instant.parse(playedAt).toLocalDateTime(timeZone).date
    val today = now.toLocalDateTime(timeZone).date
    // A future date gives a negative count and falls into the first branch.
    val days = playedDate.daysUntil(today)
    return when {
        days <= 0 -> "сегодня"
        days == 1 -> "вчера"
        days < 7 -> days.ago("день", "дня", "дней")
        days < 30 -> (days / 7).ago("неделя", "недели", "недель")
        // Months and years use fixed lengths of 30 and 365 days, so 45 days gives 1 month and 400
        // days gives 1 year.
        days < 365 -> (days / 30).ago("месяц", "месяца", "месяцев")
        else -> (days / 365).ago("год", "года", "лет")
    }
}

private fun Int.ago(one: String, few: String, many: String): String =
    "$this ${russianPlural(this, one, few, many)} назад"
