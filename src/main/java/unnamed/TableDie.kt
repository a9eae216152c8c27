/*
 * Holds one die's type, pose, optional values, roll ids and roll timing in milliseconds.
 */
package unnamed

internal data class TableDie(
    val id: Int,
    val type: DiceType,
    val pose: DiePose,
    val value: Int? = null,
    val settledValue: Int? = null,
    val settledRollId: Int = 0,
    val rollId: Int = 0,
    val rollDurationMillis: Int = 900,
    val rollDelayMillis: Int = 0
)
