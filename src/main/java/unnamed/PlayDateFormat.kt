/*
 * Formats a play timestamp as "dd.MM.yyyy, HH:mm" in the given zone. A timestamp that carries no
 * zone suffix gets "Z" appended and so is read as UTC.
 */
package unnamed

import kotlin.time.Instant
import kotlinx.datetime.TimeZone
import kotlinx.datetime.number
import kotlinx.datetime.toLocalDateTime

/** Отметки без часового пояса считаются UTC; при ошибке разбора возвращается исходная строка. */
fun formatLocalPlayDate(
    value: String,
    timeZone: TimeZone = TimeZone.currentSystemDefault(),
): String = try {
    // A space separator is turned into the ISO "T"; the regex looks only at the string's end.
    val normalized = value.trim().replace(' ', 'T')
        .let { text -> if (TimeZoneSuffix.containsMatchIn(text)) text else "${text}Z" }
    val date = Instant.parse(normalized).toLocalDateTime(timeZone)
    "${date.day.twoDateDigits()}.${date.month.number.twoDateDigits()}." +
        "${date.year}, ${date.hour.twoDateDigits()}:${date.minute.twoDateDigits()}"
} catch (_: Throwable) {
    value
}

private fun Int.twoDateDigits(): String = toString().padStart(2, '0')

private val TimeZoneSuffix = Regex("(?:[zZ]|[+-]\\d{2}:\\d{2})$")
