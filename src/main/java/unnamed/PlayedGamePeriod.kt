/*
 * Time windows offered for filtering played games, each with a Russian display label.
 */
package unnamed

internal enum class PlayedGamePeriod(val label: String) {
    Days30("30 дней"),
    Days365("12 месяцев"),
    All("Всё время"),
}
