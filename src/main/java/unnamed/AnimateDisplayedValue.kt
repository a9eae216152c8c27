/*
 * Updates the shown die value once half the roll duration has passed.
 */
package unnamed

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.delay

private suspend fun animateDisplayedValue(rollDurationMillis: Int, value: Int?, displayedValue: MutableState<Int?>) {
    // Integer division: a 301 ms roll waits 150 ms.
    delay(rollDurationMillis / 2L)
    displayedValue.value = value
}
