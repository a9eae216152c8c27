package unnamed

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope

internal class FinishPartyAction(
    private val bridge: PlatformBridge,
    private val scope: CoroutineScope,
    private val state: MutableState<UiState>,
    private val api: ApiClient,
) : (Game, ActiveParty, String, Boolean) -> Unit {
    /**
     * finishedAt and won go unchanged to finishParty, after the game and the active party.
     */
    override fun invoke(game: Game, party: ActiveParty, finishedAt: String, won: Boolean) {
        finishParty(bridge, scope, state, api, game, party, finishedAt, won)
    }
}
