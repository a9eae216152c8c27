/*
 * Exposes enterGuestMode as a no-argument function that forwards the held bridge and UI state.
 */
package unnamed

import androidx.compose.runtime.MutableState

internal class EnterGuestModeAction(
    private val bridge: PlatformBridge,
    private val state: MutableState<UiState>,
) : () -> Unit {
    override fun invoke() {
        enterGuestMode(bridge, state)
    }
}
