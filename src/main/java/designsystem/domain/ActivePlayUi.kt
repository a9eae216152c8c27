/*
 * Value-compared holder for a game's id, name and start time, with the start time stored as a
 * string.
 */
package designsystem.domain

data class ActivePlayUi(
    val gameId: Int,
    val gameName: String,
    val startedAt: String,
)
