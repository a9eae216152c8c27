/*
 * Exposes startParty as a function of Game, forwarding the held bridge and UI state first.
 */
package unnamed

import androidx.compose.runtime.MutableState

internal class StartPartyAction(
    private val bridge: PlatformBridge,
    private val state: MutableState<UiState>,
) : (Game) -> Unit {
    override fun invoke(game: Game) {
        startParty(bridge, state, game)
    }
}
