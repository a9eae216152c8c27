/*
 * Immutable record of one play; won is nullable, so it has three states.
 */
package designsystem.domain

data class PlayItemUi(
    val id: Int,
    val date: String,
    val won: Boolean?,
)
