package unnamed

import kotlinx.serialization.Serializable

/**
 * Сыгранная партия. `won == null` — результат партии не указан.
 */
@Serializable
data class Play(
    val id: String,
    val gameId: Int,
    val playedAt: String,
    val durationMinutes: Int,
    val won: Boolean?,
)
